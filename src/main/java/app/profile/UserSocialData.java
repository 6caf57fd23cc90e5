/*
 * Parses a user's social page. The profile is read first because its privacy flag decides whether
 * follower, opinion and trend data are read or replaced with empty lists. Owned publications are
 * read in both cases. parse fills this object and returns it, so calls can be chained.
 */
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
    /**
     * Starts empty and is replaced by every parse.
     */
    public List<String> ownedPublications = new ArrayList();
    public ProfileInfo profileInfo;
    public SocialStats stats;

    public UserSocialData parse(JsonElement jsonElement) {
        this.profileInfo = new ProfileInfo(JsonUtils.getObject(jsonElement, "SocialInfo", "socialInfo"));
        // A private profile gets no following data or stats from the JSON, and
        // followedByCurrentUser is forced to false.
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
            this.followingInfo = FollowingInfo.parse(JsonUtils.getElement(jsonElement, "UserFollowers"));
            // followedByCurrentUser is overwritten with IsFollowing from the following block,
            // replacing any value parsed from the profile itself.
            this.profileInfo.followedByCurrentUser = this.followingInfo.isFollowing;
            JsonArray opinionItems = JsonUtils.getArray(jsonElement, "Opinions.Items");
            // The list is sized by the number of items actually present, and its total comes from
            // OpinionsTotal. A missing Opinions.Items array gives an empty list that still carries
            // that total.
            OpinionList opinions = new OpinionList(opinionItems != null ? opinionItems.size() : 0, JsonUtils.getInt(jsonElement, "OpinionsTotal"));
            if (opinionItems != null) {
                Iterator<JsonElement> opinionIterator = opinionItems.iterator();
                while (opinionIterator.hasNext()) {
                    JsonElement opinion = opinionIterator.next();
                    opinions.add(new Opinion(opinion.getAsJsonObject()));
                }
            }
            JsonArray trendItems = JsonUtils.getArray(jsonElement, "TrendsWhereUserIsLeader.Items");
            // Trends follow the same pattern: each item becomes an OpinionTextData, and a missing
            // array leaves the list empty.
            TrendList trends = new TrendList(trendItems != null ? trendItems.size() : 0, JsonUtils.getInt(jsonElement, "TrendsWhereUserIsLeaderTotal"));
            if (trendItems != null) {
                Iterator<JsonElement> trendIterator = trendItems.iterator();
                while (trendIterator.hasNext()) {
                    JsonElement trend = trendIterator.next();
                    trends.add(new OpinionTextData(trend.getAsJsonObject()));
                }
            }
            this.stats = new SocialStats(opinions, trends);
        }
        JsonArray publications = JsonUtils.getArray(jsonElement, "ownedPublications");
        // A missing array and an empty array both give an empty list. Otherwise each entry is read
        // with getAsString.
        if (publications == null || publications.size() == 0) {
            this.ownedPublications = new ArrayList(0);
        } else {
            this.ownedPublications = new ArrayList(publications.size());
            for (int i = 0; i < publications.size(); i++) {
                this.ownedPublications.add(publications.get(i).getAsString());
            }
        }
        return this;
    }
}
