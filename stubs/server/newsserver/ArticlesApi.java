package newsserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

/**
 * Part of the news server stand-in: the articles of issues as the article view reads them (made
 * from the title's data: page n's headline is article n of the issue, written by the n-th account of
 * accounts.json in turn), their translation, the community's profiles, follows, opinions, comments
 * and votes (data/community.json, kept in memory), and what an account bought.
 */
final class ArticlesApi {
    private ArticlesApi() {
    }

    static void register(NewsServer server) {
        server.route("/articles/GetArticle", r -> article(server, r));
        server.route("/articles/comments", r -> comments(server, r));
        server.route("/articles/votes", r -> votes(server, r, false));
        server.route("/articles/vote", r -> votes(server, r, true));
        server.route("/account/purchases", r -> purchases(server, r));
        for (JsonElement a : server.data("accounts").getAsJsonArray()) {
            String nickname = a.getAsJsonObject().get("nickname").getAsString();
            server.route("/social/profiles/" + nickname + "/full", r -> profile(server, r, nickname, null));
            server.route("/social/profiles/" + nickname + "/follow", r -> profile(server, r, nickname, r.param("follow")));
            server.route("/v2/users/" + nickname + "/full", r -> user(server, nickname));
        }
        for (JsonElement o : community(server).getAsJsonArray("opinions")) {
            long id = o.getAsJsonObject().get("id").getAsLong();
            server.route("/social/opinions/" + id + "/follow", r -> followOpinion(server, r, id));
        }
    }

    static JsonObject community(NewsServer server) {
        return server.data("community").getAsJsonObject();
    }

    static String nickname(JsonObject account) {
        return account == null ? null : account.get("nickname").getAsString();
    }

    /**
     * The article of the key ("issue:issue-n"): its text in full while the caller reads the issue
     * (access level 2), else its first block; in the language asked for (lng), word by word from
     * the translations. Options 2 asks for the full text.
     */
    static NewsServer.Reply article(NewsServer server, NewsServer.Request request) {
        String key = request.param("key");
        String issueId = key.substring(0, key.indexOf(':'));
        int number = Integer.parseInt(key.replaceAll(".*?(\\d+)$", "$1"));
        String cid = issueId.substring(0, 4);
        LocalDate date = LocalDate.parse(issueId.substring(4, 12), DateTimeFormatter.BASIC_ISO_DATE);
        JsonObject title = IssuesApi.title(server, cid);
        if (title == null || !IssuesApi.offered(title, date)) {
            return NewsServer.Reply.error(404, "no such issue");
        }
        JsonArray pages = new JsonArray();
        for (JsonElement s : title.getAsJsonArray("sections")) {
            for (JsonElement h : s.getAsJsonObject().getAsJsonArray("headlines")) {
                JsonObject page = new JsonObject();
                page.add("section", s.getAsJsonObject().get("title"));
                page.add("color", s.getAsJsonObject().get("color"));
                page.add("headline", h);
                page.add("media", s.getAsJsonObject().get("media"));
                pages.add(page);
            }
        }
        if (number < 1 || number > pages.size()) {
            return NewsServer.Reply.error(404, "no such article");
        }
        JsonObject page = pages.get(number - 1).getAsJsonObject();
        String section = page.get("section").getAsString();
        String headline = page.get("headline").getAsString();
        JsonArray accounts = server.data("accounts").getAsJsonArray();
        JsonObject author = accounts.get((number - 1) % accounts.size()).getAsJsonObject();
        String lng = request.param("lng") == null || request.param("lng").isEmpty() ? "en" : request.param("lng");
        JsonObject dictionary = community(server).getAsJsonObject("translations").getAsJsonObject(lng);
        boolean open;
        synchronized (server) {
            open = IssuesApi.mayRead(server, request, cid, issueId);
        }
        String day = date.format(DateTimeFormatter.ofPattern("d MMMM yyyy", Locale.US));
        String[] text = {
                headline + ". The " + section + " desk of " + title.get("title").getAsString() + " reports in the edition of " + day + ".",
                "Readers of the " + section + " pages follow the story on page " + number + ".",
                "More on this story in the next edition of " + title.get("title").getAsString() + "."};
        JsonObject a = new JsonObject();
        a.addProperty("id", key);
        a.addProperty("language", lng);
        a.addProperty("issue", issueId);
        a.addProperty("section", section);
        a.addProperty("accessLevel", open ? 2 : 0);
        a.addProperty("fullText", "2".equals(request.param("options")));
        JsonArray comments = community(server).getAsJsonObject("comments").getAsJsonArray(String.valueOf(number));
        a.addProperty("commentsCount", comments == null ? 0 : comments.size());
        a.addProperty("moreArticlesCount", pages.size() - 1);
        a.addProperty("title", translate(headline, dictionary));
        a.addProperty("byline", author.get("firstName").getAsString() + " " + author.get("lastName").getAsString());
        a.addProperty("copyright", "© " + date.getYear() + " " + title.get("title").getAsString());
        JsonArray blocks = new JsonArray();
        for (int i = 0; i < (open ? text.length : 1); i++) {
            JsonObject block = new JsonObject();
            block.addProperty("text", translate(text[i], dictionary));
            block.addProperty("type", 0);
            blocks.add(block);
        }
        a.add("blocks", blocks);
        JsonArray images = new JsonArray();
        if (page.has("media") && !page.get("media").isJsonNull() && headline.equals(firstHeadline(title, section))) {
            for (JsonElement m : page.getAsJsonArray("media")) {
                for (JsonElement resource : m.getAsJsonObject().getAsJsonArray("resources")) {
                    JsonObject image = new JsonObject();
                    image.addProperty("id", images.size() + 1);
                    image.add("uuid", resource);
                    image.addProperty("url", "http://127.0.0.1:" + server.port() + "/issues/thumbnail?cid=" + cid + "&date=" + date
                            + "&width=600&height=400");
                    image.addProperty("width", 600);
                    image.addProperty("height", 400);
                    images.add(image);
                }
            }
        }
        a.add("images", images);
        a.add("externalImages", new JsonArray());
        JsonArray hashtags = new JsonArray();
        hashtags.add(section);
        a.add("hashtags", hashtags);
        JsonArray tags = new JsonArray();
        JsonObject tag = new JsonObject();
        tag.addProperty("name", section);
        tag.add("color", page.get("color"));
        tags.add(tag);
        a.add("tags", tags);
        JsonArray links = new JsonArray();
        JsonArray related = new JsonArray();
        for (int n = 1; n <= pages.size(); n++) {
            JsonObject other = pages.get(n - 1).getAsJsonObject();
            if (n == number + 1) {
                JsonObject link = new JsonObject();
                link.addProperty("type", "Continuation");
                link.addProperty("title", "Continued on page " + n);
                link.addProperty("target", issueId + ":" + issueId + "-" + n);
                links.add(link);
            }
            if (n != number && other.get("section").getAsString().equals(section)) {
                JsonObject r = new JsonObject();
                r.addProperty("id", issueId + ":" + issueId + "-" + n);
                r.add("title", other.get("headline"));
                related.add(r);
            }
        }
        a.add("links", links);
        a.add("related", related);
        JsonObject by = new JsonObject();
        by.add("name", a.get("byline"));
        by.add("userId", author.get("nickname"));
        a.add("author", by);
        a.addProperty("date", date.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli());
        JsonObject source = new JsonObject();
        source.addProperty("issue", issueId);
        source.add("title", title.get("title"));
        a.add("source", source);
        return NewsServer.Reply.json(a);
    }

    static String firstHeadline(JsonObject title, String section) {
        for (JsonElement s : title.getAsJsonArray("sections")) {
            if (s.getAsJsonObject().get("title").getAsString().equals(section)) {
                return s.getAsJsonObject().getAsJsonArray("headlines").get(0).getAsString();
            }
        }
        return null;
    }

    /** Each word that the dictionary has, in its language; the others as they are. */
    static String translate(String text, JsonObject dictionary) {
        if (dictionary == null) {
            return text;
        }
        StringBuilder out = new StringBuilder();
        for (String word : text.split(" ")) {
            String bare = word.replaceAll("[.,]$", "");
            JsonElement t = dictionary.get(bare.toLowerCase(Locale.US));
            out.append(out.length() > 0 ? " " : "").append(t == null ? word : t.getAsString() + word.substring(bare.length()));
        }
        return out.toString();
    }

    /**
     * The profile of the nickname, in the server's PascalCase keys, with its followers, opinions
     * and whether the caller follows it; "follow" true or false first follows it or stops.
     */
    static NewsServer.Reply profile(NewsServer server, NewsServer.Request request, String nickname, String follow) {
        if (follow != null && request.account == null) {
            return NewsServer.Reply.error(401, "no account");
        }
        synchronized (server) {
            JsonObject community = community(server);
            if (!community.getAsJsonObject("followers").has(nickname)) {
                community.getAsJsonObject("followers").add(nickname, new JsonArray());
            }
            JsonArray followers = community.getAsJsonObject("followers").getAsJsonArray(nickname);
            JsonPrimitive caller = request.account == null ? null : new JsonPrimitive(nickname(request.account));
            if ("true".equals(follow) && !followers.contains(caller)) {
                followers.add(caller);
            } else if ("false".equals(follow)) {
                followers.remove(caller);
            }
            boolean followed = caller != null && followers.contains(caller);
            boolean isPrivate = community.getAsJsonArray("privateProfiles").contains(new JsonPrimitive(nickname));
            JsonObject info = new JsonObject();
            info.addProperty("Nickname", nickname);
            info.addProperty("ProfileId", nickname);
            info.addProperty("IsProfilePrivate", isPrivate);
            info.addProperty("FollowedByCurrentUser", followed);
            info.addProperty("IsCurrentUser", nickname.equals(nickname(request.account)));
            JsonObject reply = info.deepCopy();
            reply.add("SocialInfo", info);
            JsonObject userFollowers = new JsonObject();
            userFollowers.addProperty("IsFollowing", followed);
            JsonArray list = new JsonArray();
            for (JsonElement f : followers) {
                JsonObject p = new JsonObject();
                p.add("nickname", f);
                p.add("profileId", f);
                list.add(p);
            }
            userFollowers.add("Followers", list);
            userFollowers.addProperty("FollowersTotal", list.size());
            userFollowers.add("Follows", new JsonArray());
            reply.add("UserFollowers", userFollowers);
            JsonArray opinions = new JsonArray();
            for (JsonElement o : community.getAsJsonArray("opinions")) {
                if (o.getAsJsonObject().get("author").getAsString().equals(nickname)) {
                    opinions.add(opinion(o.getAsJsonObject(), caller, community.getAsJsonArray("privateProfiles")));
                }
            }
            JsonObject items = new JsonObject();
            items.add("Items", opinions);
            reply.add("Opinions", items);
            reply.addProperty("OpinionsTotal", opinions.size());
            return NewsServer.Reply.json(reply);
        }
    }

    /** The opinion as the caller sees it: its followers, of which those with public profiles are visible. */
    static JsonObject opinion(JsonObject o, JsonPrimitive caller, JsonArray privateProfiles) {
        int visible = 0;
        for (JsonElement f : o.getAsJsonArray("followers")) {
            visible += privateProfiles.contains(f) ? 0 : 1;
        }
        JsonObject opinion = new JsonObject();
        opinion.add("opinionid", o.get("id"));
        opinion.add("text", o.get("text"));
        opinion.add("webname", o.get("author"));
        opinion.addProperty("numberoffollowers", o.getAsJsonArray("followers").size());
        opinion.addProperty("numberofvisiblefollowers", visible);
        opinion.addProperty("followedbycurrentuser", caller != null && o.getAsJsonArray("followers").contains(caller));
        return opinion;
    }

    /** The caller follows the opinion ("follow" true) or stops; the opinion comes back. */
    static NewsServer.Reply followOpinion(NewsServer server, NewsServer.Request request, long id) {
        if (request.account == null) {
            return NewsServer.Reply.error(401, "no account");
        }
        synchronized (server) {
            JsonPrimitive caller = new JsonPrimitive(nickname(request.account));
            for (JsonElement e : community(server).getAsJsonArray("opinions")) {
                JsonObject o = e.getAsJsonObject();
                if (o.get("id").getAsLong() == id) {
                    o.getAsJsonArray("followers").remove(caller);
                    if (Boolean.parseBoolean(request.param("follow"))) {
                        o.getAsJsonArray("followers").add(caller);
                    }
                    return NewsServer.Reply.json(opinion(o, caller, community(server).getAsJsonArray("privateProfiles")));
                }
            }
        }
        return NewsServer.Reply.error(404, "no such opinion");
    }

    /** The user of the nickname: the titles that they write for (those of the catalog). */
    static NewsServer.Reply user(NewsServer server, String nickname) {
        JsonObject user = new JsonObject();
        user.addProperty("id", nickname);
        JsonArray cids = new JsonArray();
        for (JsonElement t : server.data("catalog").getAsJsonObject().getAsJsonArray("titles")) {
            cids.add(t.getAsJsonObject().get("cid"));
        }
        user.add("cids", cids);
        return NewsServer.Reply.json(user);
    }

    /** The bundles that the caller bought, with their titles, also as its products. */
    static NewsServer.Reply purchases(NewsServer server, NewsServer.Request request) {
        JsonObject reply = new JsonObject();
        JsonArray bundles = new JsonArray();
        synchronized (server) {
            for (JsonElement b : server.data("catalog").getAsJsonObject().getAsJsonArray("bundles")) {
                if (request.account != null && IssuesApi.list(request.account, "bundles").contains(b.getAsJsonObject().get("id"))) {
                    bundles.add(b);
                }
            }
        }
        reply.add("bundles", bundles);
        reply.add("products", bundles);
        return NewsServer.Reply.json(reply);
    }

    /** The comments on the article of the key ("issue:issue-n"). */
    static NewsServer.Reply comments(NewsServer server, NewsServer.Request request) {
        String key = request.param("key");
        JsonArray comments = community(server).getAsJsonObject("comments").getAsJsonArray(key.replaceAll(".*?(\\d+)$", "$1"));
        return NewsServer.Reply.json(comments == null ? new JsonArray() : comments);
    }

    /** The article's votes up and down; a vote (1 or -1) of an account first takes its place. */
    static NewsServer.Reply votes(NewsServer server, NewsServer.Request request, boolean vote) {
        if (vote && request.account == null) {
            return NewsServer.Reply.error(401, "no account");
        }
        synchronized (server) {
            JsonObject all = community(server).getAsJsonObject("votes");
            String key = request.param("key");
            if (!all.has(key)) {
                JsonObject votes = new JsonObject();
                votes.add("up", new JsonArray());
                votes.add("down", new JsonArray());
                all.add(key, votes);
            }
            JsonObject votes = all.getAsJsonObject(key);
            if (vote) {
                JsonPrimitive caller = new JsonPrimitive(nickname(request.account));
                votes.getAsJsonArray("up").remove(caller);
                votes.getAsJsonArray("down").remove(caller);
                votes.getAsJsonArray("1".equals(request.param("vote")) ? "up" : "down").add(caller);
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("up", votes.getAsJsonArray("up").size());
            reply.addProperty("down", votes.getAsJsonArray("down").size());
            return NewsServer.Reply.json(reply);
        }
    }
}
