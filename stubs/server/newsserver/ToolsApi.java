package newsserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * Part of the news server stand-in: the titles that an account made its favourites. A POST with
 * cid and favorite (true or false) adds or drops the title; each reply is the account's list.
 */
final class ToolsApi {
    private ToolsApi() {
    }

    static void register(NewsServer server) {
        server.route("/favorites", r -> favorites(server, r));
    }

    static NewsServer.Reply favorites(NewsServer server, NewsServer.Request request) {
        if (request.account == null) {
            return NewsServer.Reply.error(401, "sign in to keep favourites");
        }
        synchronized (server) {
            JsonArray favorites = IssuesApi.list(request.account, "favorites");
            if ("POST".equals(request.method)) {
                JsonPrimitive cid = new JsonPrimitive(request.param("cid"));
                if (IssuesApi.title(server, cid.getAsString()) == null) {
                    return NewsServer.Reply.error(404, "no such title");
                }
                favorites.remove(cid);
                if (Boolean.parseBoolean(request.param("favorite"))) {
                    favorites.add(cid);
                }
            }
            JsonObject reply = new JsonObject();
            reply.add("cids", favorites);
            return NewsServer.Reply.json(reply);
        }
    }
}
