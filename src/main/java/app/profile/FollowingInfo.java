/*
 * Builds the follower list and the followed-profile list from a JSON element. Each array entry
 * becomes a UserProfile, and the result also records whether the viewer follows the user.
 */
package app.profile;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.Iterator;
import java.util.List;

import app.reader.android.core.data.social.lists.PagedList;
import app.json.JsonUtils;

public class FollowingInfo {
    public PagedList<UserProfile> followers;
    public PagedList<UserProfile> follows;
    public boolean isFollowing;

    public static FollowingInfo parse(JsonElement jsonElement) {
        FollowingInfo followingInfo = new FollowingInfo();
        followingInfo.isFollowing = JsonUtils.getBoolean(jsonElement, "IsFollowing");
        JsonArray followers = JsonUtils.getArray(jsonElement, "Followers");
        // The second argument is the total minus the other-count: FollowersTotal 120 and
        // FollowersOtherCount 20 give 100. size() is called on the array without a null check, so
        // the Followers array must be present.
        followingInfo.followers = new PagedList<>(followers.size(), JsonUtils.getInt(jsonElement, "FollowersTotal") - JsonUtils.getInt(jsonElement, "FollowersOtherCount"));
        addProfiles(followers, followingInfo.followers);
        JsonArray follows = JsonUtils.getArray(jsonElement, "Follows");
        followingInfo.follows = new PagedList<>(follows.size(), JsonUtils.getInt(jsonElement, "FollowsTotal") - JsonUtils.getInt(jsonElement, "FollowsOtherCount"));
        addProfiles(follows, followingInfo.follows);
        return followingInfo;
    }

    /**
     * Appends the entries to the given list in array order; an empty array leaves the list
     * unchanged.
     */
    public static void addProfiles(JsonArray jsonArray, List<UserProfile> profiles) {
        Iterator<JsonElement> it = jsonArray.iterator();
        while (it.hasNext()) {
            profiles.add(new UserProfile(it.next()));
        }
    }
}
