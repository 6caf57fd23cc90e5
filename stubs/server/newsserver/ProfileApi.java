package newsserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the news server stand-in: what the account details show and change. The caller's profile and its e-mail
 * choices, its subscription, the products (bundles) it holds, its linked social accounts, its photo, its
 * subscriptions page, and signing out. Calls without a known account are refused (401).
 */
final class ProfileApi {
    private ProfileApi() {
    }

    /** Photos uploaded in this run, by account id. */
    private static final Map<String, byte[]> AVATARS = new ConcurrentHashMap<>();

    private static final String[] PROFILE = {"userName", "firstName", "lastName", "nickname", "email"};
    private static final String[] CHOICES = {"newsDigest", "offersAndPromotions", "autoDelivery"};

    static void register(NewsServer server) {
        server.route("/profile/userinfo", r -> signedIn(server, r, () -> userInfo(r)));
        server.route("/account/subscription", r -> signedIn(server, r, () -> subscription(r)));
        server.route("/account/products", r -> signedIn(server, r, () -> products(server, r)));
        server.route("/account/products/cancel", r -> signedIn(server, r, () -> remove(r, "bundles", r.param("id"))));
        server.route("/subscription/manage", r -> signedIn(server, r, () -> managePage(r)));
        server.route("/profile/ExternalSystems", r -> signedIn(server, r, () -> NewsServer.Reply.json(externalSystems(r.account))));
        server.route("/profile/ExternalSystems/unlink", r -> signedIn(server, r, () -> unlink(r)));
        server.route("/profile/avatar", r -> signedIn(server, r, () -> uploadAvatar(r)));
        server.route("/profile/avatar/image", r -> avatar(r));
        server.route("/auth/signout", r -> signedIn(server, r, () -> NewsServer.Reply.json(new JsonObject())));
    }

    interface Call {
        NewsServer.Reply run() throws Exception;
    }

    /** The call for a known account, under the server's lock; 401 without one. */
    static NewsServer.Reply signedIn(NewsServer server, NewsServer.Request request, Call call) throws Exception {
        if (request.account == null) {
            return NewsServer.Reply.error(401, "sign in first");
        }
        synchronized (server) {
            return call.run();
        }
    }

    /** The profile; a POST first takes the e-mail choices that its JSON body sets. */
    static NewsServer.Reply userInfo(NewsServer.Request request) {
        JsonObject account = request.account;
        if (request.method.equals("POST")) {
            JsonObject changes = JsonParser.parseString(request.body).getAsJsonObject();
            for (String key : CHOICES) {
                if (changes.has(key)) {
                    account.addProperty(key, changes.get(key).getAsBoolean());
                }
            }
        }
        JsonObject profile = new JsonObject();
        for (String key : PROFILE) {
            profile.add(key, account.get(key));
        }
        for (String key : CHOICES) {
            profile.addProperty(key, account.has(key) && account.get(key).getAsBoolean());
        }
        return NewsServer.Reply.json(profile);
    }

    /** The subscription's status (as subscription/status computes it) with its name, and the trial credits. */
    static NewsServer.Reply subscription(NewsServer.Request request) {
        JsonObject status = JsonParser.parseString(new String(AccountsApi.subscriptionStatus(request).body, StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject subscription = request.account.getAsJsonObject("subscription");
        if (subscription != null) {
            status.add("name", subscription.get("name"));
            status.addProperty("unlimited", subscription.has("unlimited") && subscription.get("unlimited").getAsBoolean());
            if (subscription.has("externalPayment")) {
                status.add("externalPayment", subscription.get("externalPayment"));
            }
        }
        status.addProperty("creditBased", request.account.has("credits"));
        status.addProperty("credits", request.account.has("credits") ? request.account.get("credits").getAsInt() : 0);
        return NewsServer.Reply.json(status);
    }

    static JsonObject bundle(NewsServer server, String id) {
        for (JsonElement e : server.data("catalog").getAsJsonObject().getAsJsonArray("bundles")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The bundles that the account holds: name, and the titles they bring as the description. */
    static NewsServer.Reply products(NewsServer server, NewsServer.Request request) {
        JsonArray products = new JsonArray();
        for (JsonElement id : IssuesApi.list(request.account, "bundles")) {
            JsonObject bundle = bundle(server, id.getAsString());
            StringBuilder titles = new StringBuilder();
            for (JsonElement cid : bundle.getAsJsonArray("titles")) {
                titles.append(titles.length() == 0 ? "" : ", ").append(IssuesApi.title(server, cid.getAsString()).get("title").getAsString());
            }
            JsonObject product = new JsonObject();
            product.addProperty("id", id.getAsString());
            product.add("name", bundle.get("name"));
            product.addProperty("description", titles.toString());
            products.add(product);
        }
        return NewsServer.Reply.json(products);
    }

    /** Removes the value from the account's list; 404 when it is not there. */
    static NewsServer.Reply remove(NewsServer.Request request, String list, String value) {
        JsonArray values = IssuesApi.list(request.account, list);
        for (int i = 0; i < values.size(); i++) {
            if (values.get(i).getAsString().equals(value)) {
                values.remove(i);
                return NewsServer.Reply.json(new JsonObject());
            }
        }
        return NewsServer.Reply.error(404, "not on the account");
    }

    static JsonObject externalSystems(JsonObject account) {
        if (!account.has("externalSystems")) {
            account.add("externalSystems", new JsonObject());
        }
        return account.getAsJsonObject("externalSystems");
    }

    static NewsServer.Reply unlink(NewsServer.Request request) {
        JsonObject linked = externalSystems(request.account);
        return linked.remove(request.param("provider")) == null ? NewsServer.Reply.error(404, "not linked")
                : NewsServer.Reply.json(linked);
    }

    /** Keeps the photo (the body, in Base64) and answers the path it is served at. */
    static NewsServer.Reply uploadAvatar(NewsServer.Request request) {
        String id = request.account.get("id").getAsString();
        AVATARS.put(id, Base64.getDecoder().decode(request.body.trim()));
        JsonObject reply = new JsonObject();
        reply.addProperty("path", "profile/avatar/image?id=" + id + "&v=" + AVATARS.get(id).length);
        return NewsServer.Reply.json(reply);
    }

    static NewsServer.Reply avatar(NewsServer.Request request) {
        byte[] image = AVATARS.get(request.param("id"));
        return image == null ? NewsServer.Reply.error(404, "no photo") : new NewsServer.Reply(200, "image/png", image);
    }

    /** The page where the account's subscription is managed: its subscription and its state. */
    static NewsServer.Reply managePage(NewsServer.Request request) {
        JsonObject status = JsonParser.parseString(new String(subscription(request).body, StandardCharsets.UTF_8)).getAsJsonObject();
        String name = status.has("name") ? OrdersApi.esc(status.get("name").getAsString()) : "No subscription";
        String state = status.get("active").getAsBoolean() ? "Active" : "Ended";
        String html = "<html><body><h1>" + name + "</h1><p>" + state + "</p></body></html>";
        return new NewsServer.Reply(200, "text/html", html.getBytes(StandardCharsets.UTF_8));
    }
}
