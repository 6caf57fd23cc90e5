package newsserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The server's sign-in endpoints, a plain stand-in for the real sign-in service: the user name and
 * password pairs of the accounts in accounts.json sign in, all others are refused.
 */
final class AuthApi {
    private AuthApi() {
    }

    static void register(NewsServer server) {
        server.route("/auth/signin", request -> signIn(server, request));
        server.route("/auth/recovery", request -> recovery(server, request));
    }

    /** The account with the request body's user name (in any letter case), or null. */
    static JsonObject account(NewsServer server, NewsServer.Request request) {
        String userName = JsonParser.parseString(request.body).getAsJsonObject().get("userName").getAsString().trim();
        for (JsonElement e : server.data("accounts").getAsJsonArray()) {
            JsonObject a = e.getAsJsonObject();
            if (a.has("password") && a.get("userName").getAsString().equalsIgnoreCase(userName)) {
                return a;
            }
        }
        return null;
    }

    /** The account of a known user name and password as a service, with its access code and profile. */
    static NewsServer.Reply signIn(NewsServer server, NewsServer.Request request) {
        JsonObject a = account(server, request);
        String password = JsonParser.parseString(request.body).getAsJsonObject().get("password").getAsString();
        if (a == null || !a.get("password").getAsString().equals(password)) {
            return NewsServer.Reply.error(401, "wrong user name or password");
        }
        JsonObject service = new JsonObject();
        for (String key : new String[]{"id", "name", "accountType", "userName", "accessCode", "activationId"}) {
            service.add(key, a.get(key));
        }
        JsonObject profile = new JsonObject();
        for (String key : new String[]{"userName", "firstName", "lastName", "nickname", "email"}) {
            profile.add(key, a.get(key));
        }
        service.add("userInfo", profile);
        return NewsServer.Reply.json(service);
    }

    /** A password reset for a known user name goes to the account's e-mail address, which the reply names. */
    static NewsServer.Reply recovery(NewsServer server, NewsServer.Request request) {
        JsonObject a = account(server, request);
        if (a == null) {
            return NewsServer.Reply.error(404, "no account with this user name");
        }
        JsonObject reply = new JsonObject();
        reply.add("email", a.get("email"));
        return NewsServer.Reply.json(reply);
    }
}
