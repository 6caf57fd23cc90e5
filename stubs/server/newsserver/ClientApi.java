package newsserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;

/**
 * Part of the news server stand-in: what the app's order screen asks of it. The client config of
 * the caller, the dates of a title's issues (its days back to the depth of its archive) and the
 * cover thumbnail of an issue, its first page drawn at the asked size.
 */
final class ClientApi {
    private ClientApi() {
    }

    static void register(NewsServer server) {
        server.route("/client/config", ClientApi::config);
        server.route("/issues/dates", r -> dates(server, r));
        server.route("/issues/thumbnail", r -> thumbnail(server, r));
    }

    /** A registered account may subscribe to titles on the device; a guest or a device account may not. */
    static NewsServer.Reply config(NewsServer.Request request) {
        JsonObject config = new JsonObject();
        config.addProperty("titleSubscriptions", request.account != null
                && "RegisteredUser".equals(request.account.get("accountType").getAsString()));
        return NewsServer.Reply.json(config);
    }

    /** The dates of the title's issues, newest first, from today back archiveDays. */
    static NewsServer.Reply dates(NewsServer server, NewsServer.Request request) {
        JsonObject title = IssuesApi.title(server, request.param("cid"));
        if (title == null) {
            return NewsServer.Reply.error(404, "no such title");
        }
        JsonArray dates = new JsonArray();
        LocalDate today = LocalDate.now();
        LocalDate oldest = today.minusDays(title.get("archiveDays").getAsInt());
        for (LocalDate d = today; !d.isBefore(oldest); d = d.minusDays(1)) {
            if (IssuesApi.offered(title, d)) {
                dates.add(d.toString());
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("dates", dates);
        return NewsServer.Reply.json(reply);
    }

    /** The issue's first page as a PNG of width x height (at most 600 x 800). */
    static NewsServer.Reply thumbnail(NewsServer server, NewsServer.Request request) throws Exception {
        JsonObject title = IssuesApi.title(server, request.param("cid"));
        LocalDate date = LocalDate.parse(request.param("date"));
        if (title == null || !IssuesApi.offered(title, date)) {
            return NewsServer.Reply.error(404, "no such issue");
        }
        int width = Math.max(1, Math.min(600, Integer.parseInt(request.param("width"))));
        int height = Math.max(1, Math.min(800, Integer.parseInt(request.param("height"))));
        JsonObject section = title.getAsJsonArray("sections").get(0).getAsJsonObject();
        String headline = section.getAsJsonArray("headlines").get(0).getAsString();
        return new NewsServer.Reply(200, "image/png", IssuesApi.render(title, date, section, headline, width, height));
    }
}
