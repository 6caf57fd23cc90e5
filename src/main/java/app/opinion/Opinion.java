/*
 * Holds one opinion as public serializable fields, filled either directly or from a Gson
 * JsonObject whose lower-case keys are read through JsonUtils.
 */
package app.opinion;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Serializable;

import app.json.JsonUtils;

public class Opinion implements Serializable {
    public long opinionId;
    public String text;
    public String webName;
    public int followerCount;
    public int visibleFollowerCount;
    public boolean followedByCurrentUser;

    public Opinion() {
        super();
    }

    public Opinion(final JsonObject json) {
        super();

        final JsonParser parser = new JsonParser();

        // Serializing the input and parsing it again builds a separate JsonObject tree, so the
        // reads below never touch the caller's object.
        final JsonObject object = parser.parse(json.toString()).getAsJsonObject();
        JsonUtils.checkNotNull(object);

        opinionId = JsonUtils.getLong(object, "opinionid");
        text = JsonUtils.getString(object, "text");
        webName = JsonUtils.getString(object, "webname");
        followerCount = JsonUtils.getInt(object, "numberoffollowers");
        visibleFollowerCount = JsonUtils.getInt(object, "numberofvisiblefollowers");
        followedByCurrentUser = JsonUtils.getBoolean(object, "followedbycurrentuser");

    }
}
