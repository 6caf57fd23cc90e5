/*
 * Checks that UserProfile and UserSocialData read the server's JSON whether its keys begin in
 * upper or lower case, using fixed strings parsed with Gson. The first test covers the profile
 * fields and which key supplies id. The second covers the social page's followers, opinions and
 * publications, and shows that a private profile yields empty lists.
 */
package app.profile;

import com.google.gson.JsonParser;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The server's profile JSON in both key styles, and the social page around it. */
public class UserProfileTest {
    @Test
    public void bothKeyStylesAreReadAndProfileIdWinsOverTheName() {
        UserProfile pascal = new UserProfile(JsonParser.parseString(
                "{\"Nickname\":\"lars\",\"ProfileName\":\"lars-l\",\"ProfileId\":\"p7\",\"IsProfilePrivate\":true,\"FollowedByCurrentUser\":true,\"IsCurrentUser\":false}"));
        // ProfileId and ProfileName are both present, and id takes ProfileId.
        assertEquals("p7", pascal.id);
        assertEquals("lars", pascal.nickname);
        assertTrue(pascal.isProfilePrivate && pascal.followedByCurrentUser);
        assertFalse(pascal.isCurrentUser);

        UserProfile camel = new UserProfile(JsonParser.parseString("{\"nickname\":\"sam\",\"profileName\":\"sam-s\",\"isCurrentUser\":true}"));
        // With no profile id present, id falls back to the profile name.
        assertEquals("sam-s", camel.id);
        assertTrue(camel.isCurrentUser);
        // A flag missing from the JSON reads as false.
        assertFalse(camel.isProfilePrivate);
    }

    @Test
    public void socialDataKeepsOpinionsAndFollowersAndAPrivateProfileHasNone() {
        UserSocialData open = new UserSocialData().parse(JsonParser.parseString("{\"SocialInfo\":{\"Nickname\":\"lars\"},"
                + "\"UserFollowers\":{\"IsFollowing\":true,\"Followers\":[{\"nickname\":\"sam\"}],\"FollowersTotal\":12,\"FollowersOtherCount\":2,\"Follows\":[]},"
                + "\"Opinions\":{\"Items\":[{\"opinionid\":7,\"text\":\"Yes\",\"numberoffollowers\":3}]},\"OpinionsTotal\":5}"));
        assertTrue(open.profileInfo.followedByCurrentUser);
        assertEquals("sam", open.followingInfo.followers.get(0).nickname);
        // The asserted 10 equals FollowersTotal 12 less FollowersOtherCount 2.
        assertEquals(10, open.followingInfo.followers.total);
        assertEquals("Yes", open.stats.opinions.get(0).text);
        // The total comes from the top-level OpinionsTotal of 5, not from the single item listed.
        assertEquals(5, open.stats.opinions.total);
        assertTrue("no ownedPublications", open.ownedPublications.isEmpty());

        UserSocialData closed = new UserSocialData().parse(JsonParser.parseString(
                "{\"socialInfo\":{\"nickname\":\"sam\",\"isProfilePrivate\":true},\"ownedPublications\":[\"hrld\"]}"));
        // No following flag is given here, so followedByCurrentUser stays false; with
        // isProfilePrivate set, followers and opinions come back empty.
        assertFalse(closed.profileInfo.followedByCurrentUser);
        assertTrue(closed.followingInfo.followers.isEmpty() && closed.stats.opinions.isEmpty());
        assertEquals("hrld", closed.ownedPublications.get(0));
    }
}
