package newsserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * Part of the news server stand-in: what a reader taps on an issue's pages (the areas of the
 * layout's articles, links and media, made from the title's data) and each account's reading
 * state of an issue (its pages read).
 */
final class ReadingApi {
    private ReadingApi() {
    }

    static void register(NewsServer server) {
        server.route("/issues/reading-state", r -> readingState(server, r));
    }

    /** The pages of the issue that the caller read; a POST adds its "pages" (numbers, comma separated). */
    static NewsServer.Reply readingState(NewsServer server, NewsServer.Request request) {
        if (request.account == null) {
            return NewsServer.Reply.error(401, "no account");
        }
        synchronized (server) {
            JsonArray read = IssuesApi.list(request.account, "read:" + request.param("cid") + request.param("date"));
            if ("POST".equals(request.method)) {
                for (String page : request.param("pages").split(",")) {
                    if (!page.isEmpty() && !read.contains(new JsonPrimitive(Integer.parseInt(page)))) {
                        read.add(Integer.parseInt(page));
                    }
                }
            }
            JsonObject reply = new JsonObject();
            reply.add("pages", read);
            return NewsServer.Reply.json(reply);
        }
    }

    /**
     * The areas of the pages, in page pixels (600 x 800): each page's headline is its article (its id
     * the issue's and the page number, as the bookmarks name it), which
     * a link at the foot continues on the next page; the front page lists the sections, a section's
     * media sit under its first headline, the last page gives the title's contacts and leads back
     * to the front.
     */
    static void addAreas(String issueId, JsonObject title, JsonArray pages, JsonArray sections) {
        for (int i = 0; i < pages.size(); i++) {
            JsonObject page = pages.get(i).getAsJsonObject();
            int number = page.get("number").getAsInt();
            JsonArray articles = new JsonArray();
            JsonObject article = area(null, null, 40, 110, 520, 170);
            article.addProperty("id", issueId + "-" + number);
            article.add("headline", page.get("headline"));
            articles.add(article);
            page.add("articles", articles);
            JsonArray links = new JsonArray();
            JsonArray media = new JsonArray();
            if (number == 1) {
                for (int s = 0; s < sections.size(); s++) {
                    links.add(area("Section", sections.get(s).getAsJsonObject().get("title").getAsString(), 40 + 180 * s, 300, 160, 60));
                }
            }
            if (number < pages.size()) {
                links.add(area("Article", issueId + "-" + (number + 1), 400, 740, 160, 40));
            } else if (title.has("contact")) {
                JsonObject contact = title.getAsJsonObject("contact");
                int y = 400;
                for (String type : new String[] {"Phone", "Email", "Url"}) {
                    links.add(area(type, contact.get(type.toLowerCase()).getAsString(), 40, y, 520, 50));
                    y += 70;
                }
                links.add(area("Page", "1", 40, 740, 160, 40));
            }
            for (JsonElement s : title.getAsJsonArray("sections")) {
                JsonObject section = s.getAsJsonObject();
                if (section.has("media") && section.getAsJsonArray("headlines").get(0).equals(page.get("headline"))) {
                    for (JsonElement m : section.getAsJsonArray("media")) {
                        JsonObject item = area(null, null, 40, 400, 520, 300);
                        for (String key : m.getAsJsonObject().keySet()) {
                            item.add(key, m.getAsJsonObject().get(key));
                        }
                        media.add(item);
                    }
                }
            }
            page.add("links", links);
            page.add("media", media);
        }
    }

    private static JsonObject area(String type, String value, int x, int y, int w, int h) {
        JsonObject area = new JsonObject();
        if (type != null) {
            area.addProperty("type", type);
            area.addProperty("value", value);
        }
        area.addProperty("x", x);
        area.addProperty("y", y);
        area.addProperty("w", w);
        area.addProperty("h", h);
        return area;
    }
}
