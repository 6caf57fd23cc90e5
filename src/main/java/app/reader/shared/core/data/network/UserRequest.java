/*
 * Reads a JSON object with a string id and a cids array of strings into a new UserInfo, appending
 * the cids entries in order.
 */
package app.reader.shared.core.data.network;

import com.google.gson.JsonElement;

import app.reader.shared.core.data.users.UserInfo;
import io.reactivex.functions.Function;

/** A user reply of the server: the user's id and titles. */
public final class UserRequest implements Function<JsonElement, UserInfo> {
    public static final UserRequest INSTANCE = new UserRequest();

    @Override
    public UserInfo apply(JsonElement json) {
        UserInfo info = new UserInfo();
        // The reply must be an object with both keys; a missing id or cids throws instead of
        // giving an empty UserInfo.
        info.id = json.getAsJsonObject().get("id").getAsString();
        for (JsonElement cid : json.getAsJsonObject().getAsJsonArray("cids")) {
            info.cids.add(cid.getAsString());
        }
        return info;
    }
}
