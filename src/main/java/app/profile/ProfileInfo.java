/*
 * Extends the basic profile parse with a background image id and an optional block of public
 * contact details, which Gson maps field by field.
 */
package app.profile;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.json.JsonUtils;

public class ProfileInfo extends UserProfile {
    public String backgroundImageId;
    public PublicInfo publicInfo;

    /**
     * Gson fills each field from its serialized key. Keys missing from the JSON leave the field
     * null.
     */
    public static class PublicInfo {
        /**
         * Accepts either Name or name as the key.
         */
        @SerializedName(alternate = {"name"}, value = "Name")
        @Expose
        public String name;
        /**
         * Only the lowercase key title is mapped, unlike the capitalised keys around it.
         */
        @SerializedName("title")
        @Expose
        public String title;
        @SerializedName("Website")
        @Expose
        public String website;
        @SerializedName("Twitter")
        @Expose
        public String twitter = null;
        @SerializedName("TwitterUserName")
        @Expose
        public String twitterUserName = null;
        @SerializedName("TwitterProfileLink")
        @Expose
        public String twitterProfileLink = null;
        @SerializedName("Facebook")
        @Expose
        public String facebook = null;
        @SerializedName("FacebookUserName")
        @Expose
        public String facebookUserName = null;
        @SerializedName("FacebookProfileLink")
        @Expose
        public String facebookProfileLink = null;
        @SerializedName("Google")
        @Expose
        public String google = null;
        @SerializedName("GoogleUserName")
        @Expose
        public String googleUserName = null;
        @SerializedName("GoogleProfileLink")
        @Expose
        public String googleProfileLink = null;
        @SerializedName("Company")
        @Expose
        public String company = null;
        @SerializedName("Email")
        @Expose
        public String email = null;
        @SerializedName("Tel")
        @Expose
        public String tel = null;
    }

    /**
     * Runs the UserProfile parse first, so every base field is set before the extra keys are read.
     */
    public ProfileInfo(JsonElement jsonElement) {
        super(jsonElement);
        this.backgroundImageId = JsonUtils.getString(jsonElement, "BackgroundImageSettings.ImageId");
        JsonObject object = JsonUtils.getObject(jsonElement, "PublicInfo", "publicInfo");
        // publicInfo stays null when neither PublicInfo nor publicInfo gives an object.
        if (object != null) {
            // A plain Gson instance ignores the Expose markers, so every field whose key matches
            // is read.
            this.publicInfo = new Gson().fromJson(object, PublicInfo.class);
        }
    }
}
