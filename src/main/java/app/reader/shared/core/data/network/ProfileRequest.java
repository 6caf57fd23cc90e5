/*
 * Maps a JSON reply to a UserProfile by handing the whole element to UserProfile's constructor,
 * for use as an Rx map step.
 */
package app.reader.shared.core.data.network;

import com.google.gson.JsonElement;

import app.profile.UserProfile;
import io.reactivex.functions.Function;

/** A profile reply of the server as a UserProfile. */
public final class ProfileRequest implements Function<JsonElement, UserProfile> {
    /**
     * Holds no state, so one shared instance serves every stream.
     */
    public static final ProfileRequest INSTANCE = new ProfileRequest();

    @Override
    public UserProfile apply(JsonElement json) {
        return new UserProfile(json);
    }
}
