package app.profile;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.reader.android.core.data.social.lists.OpinionList;
import app.reader.android.core.data.social.lists.PagedList;
import app.reader.android.core.data.social.lists.SocialStats;
import app.reader.android.core.data.social.lists.TrendList;
import app.json.JsonUtils;
import app.opinion.Opinion;
import app.opinion.OpinionTextData;

public class UserSocialData {
    public FollowingInfo followingInfo;
    public List<String> ownedPublications = new ArrayList();
    public ProfileInfo profileInfo;
    public SocialStats stats;

    /**
     * Fills this instance from the response and returns it, so the call can be chained.
     */
    public UserSocialData parse(JsonElement jsonElement) {
        this.profileInfo = new ProfileInfo(JsonUtils.getObject(jsonElement, "SocialInfo", "socialInfo"));
        // For a private profile no follow data is read. Followers and follows become empty, and
        // the profile is marked as not followed.
        if (this.profileInfo.isProfilePrivate) {
            this.followingInfo = new FollowingInfo();
            FollowingInfo followingInfo = this.followingInfo;
            followingInfo.isFollowing = false;
            followingInfo.followers = new PagedList<>(0, 0);
            this.followingInfo.follows = new PagedList<>(0, 0);
            this.profileInfo.followedByCurrentUser = this.followingInfo.isFollowing;
            OpinionList emptyOpinions = new OpinionList(0, 0);
            TrendList emptyTrends = new TrendList(0, 0);
            this.stats = new SocialStats(emptyOpinions, emptyTrends);
        } else {
            // A public profile reads the UserFollowers element. The profile's followed flag is
            // then copied from it so the two agree.
            this.followingInfo = FollowingInfo.parse(JsonUtils.getElement(jsonElement, "UserFollowers"));
            this.profileInfo.followedByCurrentUser = this.followingInfo.isFollowing;
            JsonArray array = JsonUtils.getArray(jsonElement, "Opinions.Items");
            // A missing Items array gives capacity 0. The total still comes from OpinionsTotal.
            OpinionList opinions = new OpinionList(array != null ? array.size() : 0, JsonUtils.getInt(jsonElement, "OpinionsTotal"));
            if (array != null) {
                Iterator<JsonElement> it = array.iterator();
                while (it.hasNext()) {
                    JsonElement next = it.next();
                    // Every item must be a JSON object.
                    opinions.add(new Opinion(next.getAsJsonObject()));
                }
            }
            JsonArray array2 = JsonUtils.getArray(jsonElement, "TrendsWhereUserIsLeader.Items");
            // Same handling as the opinions: a missing array gives 0, and the total comes from its
            // own count key.
            TrendList trends = new TrendList(array2 != null ? array2.size() : 0, JsonUtils.getInt(jsonElement, "TrendsWhereUserIsLeaderTotal"));
            if (array2 != null) {
                Iterator<JsonElement> it2 = array2.iterator();
                while (it2.hasNext()) {
                    JsonElement next2 = it2.next();
                    trends.add(new OpinionTextData(next2.getAsJsonObject()));
                }
            }
            this.stats = new SocialStats(opinions, trends);
        }
        JsonArray array3 = JsonUtils.getArray(jsonElement, "ownedPublications");
        // A null or empty array replaces the initial list with a new empty one.
        if (array3 == null || array3.size() == 0) {
            this.ownedPublications = new ArrayList(0);
        } else {
            this.ownedPublications = new ArrayList(array3.size());
            for (int i = 0; i < array3.size(); i++) {
                // Every entry must be a JSON primitive readable as a string.
                this.ownedPublications.add(array3.get(i).getAsString());
            }
        }
        return this;
    }
}
