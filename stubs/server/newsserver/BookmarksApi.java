package newsserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;

/**
 * Part of the news server stand-in: each account's bookmarks, articles of issues (the story of
 * one page: {id, cid, date, page, title, issueTitle}), newest first. Adding or removing one
 * replies with the account's list.
 */
final class BookmarksApi {
    private BookmarksApi() {
    }

    static void register(NewsServer server) {
        server.route("/bookmarks/add", r -> update(server, r, true));
        server.route("/bookmarks/remove", r -> update(server, r, false));
    }

    static NewsServer.Reply update(NewsServer server, NewsServer.Request request, boolean add) {
        if (request.account == null) {
            return NewsServer.Reply.error(401, "sign in to keep bookmarks");
        }
        JsonObject article = JsonParser.parseString(request.body).getAsJsonObject();
        JsonObject title = IssuesApi.title(server, article.get("cid").getAsString());
        LocalDate date = LocalDate.parse(article.get("date").getAsString());
        int page = article.get("page").getAsInt();
        if (title == null || !IssuesApi.offered(title, date) || page < 1 || page > pages(title)) {
            return NewsServer.Reply.error(404, "no such article");
        }
        synchronized (server) {
            JsonArray bookmarks = IssuesApi.list(request.account, "bookmarks");
            for (int i = bookmarks.size() - 1; i >= 0; i--) {
                if (bookmarks.get(i).getAsJsonObject().get("id").equals(article.get("id"))) {
                    bookmarks.remove(i);
                }
            }
            if (add) {
                JsonArray list = new JsonArray();
                list.add(article);
                list.addAll(bookmarks);
                request.account.add("bookmarks", list);
                bookmarks = list;
            }
            return NewsServer.Reply.json(bookmarks);
        }
    }

    /** The pages of the title's issues: a page a headline. */
    static int pages(JsonObject title) {
        int n = 0;
        for (JsonElement section : title.getAsJsonArray("sections")) {
            n += section.getAsJsonObject().getAsJsonArray("headlines").size();
        }
        return n;
    }
}
