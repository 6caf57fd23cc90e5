/*
 * Parses an account profile from JSON text with Gson and turns it back into a JsonObject. The
 * constructor and toJson use the same keys, so a profile survives a round trip.
 */
package com.evsanor.pressreader.android.view.model;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/** An account's profile as the server sends it; an empty text gives an empty profile. */
public class UserInfo {
    public String userName;
    public String firstName;
    public String lastName;
    public String nickname;
    public String email;
    public boolean newsDigest;
    public boolean offersAndPromotions;
    public boolean autoDelivery;

    public UserInfo(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        // Malformed text, or JSON that is not an object, makes Gson throw here, and the
        // constructor doesn't catch it.
        JsonObject o = JsonParser.parseString(json).getAsJsonObject();
        userName = text(o, "userName");
        firstName = text(o, "firstName");
        lastName = text(o, "lastName");
        nickname = text(o, "nickname");
        email = text(o, "email");
        // A missing flag reads as false.
        newsDigest = o.has("newsDigest") && o.get("newsDigest").getAsBoolean();
        offersAndPromotions = o.has("offersAndPromotions") && o.get("offersAndPromotions").getAsBoolean();
        autoDelivery = o.has("autoDelivery") && o.get("autoDelivery").getAsBoolean();
    }

    private static String text(JsonObject o, String key) {
        // A missing key or a JSON null gives null, and a number comes back as its text.
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    public String getFullName() {
        // Absent parts become empty and the joining space is trimmed. A first name alone gives
        // just that name; both null give an empty text and then null.
        String name = ((firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName)).trim();
        return name.isEmpty() ? null : name;
    }

    public JsonObject toJson() {
        JsonObject o = new JsonObject();
        // A null field is written as JSON null, which text reads back as null.
        o.addProperty("userName", userName);
        o.addProperty("firstName", firstName);
        o.addProperty("lastName", lastName);
        o.addProperty("nickname", nickname);
        o.addProperty("email", email);
        o.addProperty("newsDigest", newsDigest);
        o.addProperty("offersAndPromotions", offersAndPromotions);
        o.addProperty("autoDelivery", autoDelivery);
        return o;
    }
}
