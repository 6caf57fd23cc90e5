/*
 * Turns the JSON text of a library profile reply into a LibraryProfile that holds its externalId.
 */
package app.orders.net;

import org.json.JSONObject;

import io.reactivex.functions.Function;

/** Reads the reply of user/library/profile. */
public final class ProfileMapper implements Function<String, LibraryProfile> {
    public static final ProfileMapper INSTANCE = new ProfileMapper();

    @Override
    public LibraryProfile apply(String json) throws Exception {
        LibraryProfile profile = new LibraryProfile();
        // optString gives an empty string when externalId is absent; JSON that can't be parsed
        // throws.
        profile.externalId = new JSONObject(json).optString("externalId");
        return profile;
    }
}
