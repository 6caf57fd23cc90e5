/*
 * Reads a user profile from JSON in one of two key spellings, capitalised or camel-case, and
 * decides whether the profile belongs to the current user. The presence of Nickname selects the
 * spelling used for every other key.
 */
package app.profile;

import com.google.gson.JsonElement;

import app.json.JsonUtils;
import com.evsanor.pressreader.android.di.ServiceLocator;

public class UserProfile {
    public boolean followedByCurrentUser;
    public boolean isCurrentUser;
    public boolean isProfilePrivate;
    public String location;
    public String nickname;
    public String photoUrl;
    public String id;

    /**
     * Leaves every field at its default, for callers that set the fields themselves.
     */
    public UserProfile() {
    }

    public UserProfile(JsonElement jsonElement) {
        // getAsJsonObject throws when the element is not a JSON object, so callers must pass an
        // object.
        if (jsonElement.getAsJsonObject().has("Nickname")) {
            this.isProfilePrivate = JsonUtils.getBoolean(jsonElement, "IsProfilePrivate");
            this.nickname = JsonUtils.getString(jsonElement, "Nickname");
            // ProfileId takes precedence over ProfileName; when neither is present, id stays null.
            if (jsonElement.getAsJsonObject().has("ProfileId")) {
                this.id = JsonUtils.getString(jsonElement, "ProfileId");
            } else if (jsonElement.getAsJsonObject().has("ProfileName")) {
                this.id = JsonUtils.getString(jsonElement, "ProfileName");
            }
            this.photoUrl = JsonUtils.getString(jsonElement, "PhotoUrl");
            this.location = JsonUtils.getString(jsonElement, "Location");
            this.followedByCurrentUser = JsonUtils.getBoolean(jsonElement, "FollowedByCurrentUser");
            // An explicit IsCurrentUser flag is used first. Otherwise AccountNumber is compared
            // with the active service's getLastUpdated value. With neither key, or with no active
            // service, the flag stays false.
            if (jsonElement.getAsJsonObject().has("IsCurrentUser")) {
                this.isCurrentUser = JsonUtils.getBoolean(jsonElement, "IsCurrentUser");
            } else if (jsonElement.getAsJsonObject().has("AccountNumber") && ServiceLocator.instance.getServiceManager().getActiveService() != null) {
                this.isCurrentUser = JsonUtils.getLong(jsonElement, "AccountNumber") == ServiceLocator.instance.getServiceManager().getActiveService().getLastUpdated();
            }
        } else {
            // Mirrors the branch above with camel-case keys, using the same precedence rules and
            // the same current-user comparison.
            this.isProfilePrivate = JsonUtils.getBoolean(jsonElement, "isProfilePrivate");
            this.nickname = JsonUtils.getString(jsonElement, "nickname");
            if (jsonElement.getAsJsonObject().has("profileId")) {
                this.id = JsonUtils.getString(jsonElement, "profileId");
            } else if (jsonElement.getAsJsonObject().has("profileName")) {
                this.id = JsonUtils.getString(jsonElement, "profileName");
            }
            this.photoUrl = JsonUtils.getString(jsonElement, "photoUrl");
            this.location = JsonUtils.getString(jsonElement, "location");
            this.followedByCurrentUser = JsonUtils.getBoolean(jsonElement, "followedByCurrentUser");
            if (jsonElement.getAsJsonObject().has("isCurrentUser")) {
                this.isCurrentUser = JsonUtils.getBoolean(jsonElement, "isCurrentUser");
            } else if (jsonElement.getAsJsonObject().has("accountNumber") && ServiceLocator.instance.getServiceManager().getActiveService() != null) {
                this.isCurrentUser = JsonUtils.getLong(jsonElement, "accountNumber") == ServiceLocator.instance.getServiceManager().getActiveService().getLastUpdated();
            }
        }
    }

    /**
     * Used when only an id and a photo are known; the id also serves as the nickname.
     */
    public UserProfile(String id, String photoUrl) {
        this.id = id;
        this.nickname = id;
        this.photoUrl = photoUrl;
    }
}
