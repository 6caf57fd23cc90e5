package newsserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/**
 * Part of the news server stand-in: the top-news feed (each title's newest issue, a header and its
 * page stories), the text of an issue's article (the story of page N is article "<issueId>-N"), both in a
 * language of the translations in articles.json (the original where one is missing), and the
 * reading reports of the article lists.
 */
final class FeedApi {
    private FeedApi() {
    }

    static void register(NewsServer server) {
        server.route("/feed/top", r -> top(server, r));
        server.route("/articles/text", r -> text(server, r));
        server.route("/articles/reading", r -> reading(server, r));
    }

    static NewsServer.Reply top(NewsServer server, NewsServer.Request request) {
        JsonArray items = new JsonArray();
        for (JsonElement e : server.data("catalog").getAsJsonObject().getAsJsonArray("titles")) {
            JsonObject title = e.getAsJsonObject();
            LocalDate date = LocalDate.now();
            while (!IssuesApi.offered(title, date) && date.isAfter(LocalDate.now().minusDays(7))) {
                date = date.minusDays(1);
            }
            if (!IssuesApi.offered(title, date)) {
                continue;
            }
            JsonObject header = new JsonObject();
            header.addProperty("kind", "header");
            header.add("title", title.get("title"));
            items.add(header);
            String issueId = title.get("cid").getAsString() + date.format(DateTimeFormatter.BASIC_ISO_DATE);
            for (int page = 1; page <= BookmarksApi.pages(title); page++) {
                JsonObject article = article(server, title, issueId, issueId + "-" + page, request.param("lang"));
                article.addProperty("kind", "article");
                items.add(article);
            }
        }
        return NewsServer.Reply.json(items);
    }

    static NewsServer.Reply text(NewsServer server, NewsServer.Request request) {
        String issueId = request.param("issue");
        JsonObject title = issueId == null || issueId.length() < 8 ? null : IssuesApi.title(server, issueId.substring(0, issueId.length() - 8));
        String id = request.param("id");
        if (title == null || id == null || !id.matches(issueId + "-\\d+") || page(id) > BookmarksApi.pages(title)) {
            return NewsServer.Reply.error(404, "no such article");
        }
        return NewsServer.Reply.json(article(server, title, issueId, id, request.param("lang")));
    }

    /** The story of the page of the article's id, translated where the data have it. */
    static JsonObject article(NewsServer server, JsonObject title, String issueId, String id, String lang) {
        int page = page(id);
        JsonObject data = server.data("articles").getAsJsonObject();
        JsonObject words = lang != null && data.getAsJsonObject("translations").has(lang) ? data.getAsJsonObject("translations").getAsJsonObject(lang) : new JsonObject();
        JsonObject article = new JsonObject();
        article.addProperty("id", id);
        article.addProperty("issueId", issueId);
        article.addProperty("page", page);
        article.addProperty("language", words.size() > 0 ? lang : "en");
        for (JsonElement s : title.getAsJsonArray("sections")) {
            JsonArray headlines = s.getAsJsonObject().getAsJsonArray("headlines");
            if (page > headlines.size()) {
                page -= headlines.size();
                continue;
            }
            String headline = headlines.get(page - 1).getAsString();
            article.addProperty("section", s.getAsJsonObject().get("title").getAsString());
            article.addProperty("title", words.has(headline) ? words.get(headline).getAsString() : headline);
            JsonArray paragraphs = new JsonArray();
            for (JsonElement p : data.getAsJsonObject("texts").getAsJsonArray(headline)) {
                paragraphs.add(words.has(p.getAsString()) ? words.get(p.getAsString()) : p);
            }
            article.add("paragraphs", paragraphs);
            break;
        }
        return article;
    }

    static int page(String id) {
        return Integer.parseInt(id.substring(id.lastIndexOf('-') + 1));
    }

    /** A POST adds the report in its body ({client, items}) to the caller's; both reply with all of them. */
    static NewsServer.Reply reading(NewsServer server, NewsServer.Request request) {
        synchronized (server) {
            if (request.account == null) {
                return NewsServer.Reply.error(401, "no account");
            }
            JsonArray reports = IssuesApi.list(request.account, "reading");
            if ("POST".equals(request.method)) {
                reports.add(JsonParser.parseString(request.body));
            }
            return NewsServer.Reply.json(reports);
        }
    }
}
