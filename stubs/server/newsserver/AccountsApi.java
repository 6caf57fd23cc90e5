package newsserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneOffset;

/** Part of the news server stand-in: the account endpoints (the subscription's status). */
final class AccountsApi {
    private AccountsApi() {
    }

    static void register(NewsServer server) {
        server.route("/subscription/status", AccountsApi::subscriptionStatus);
    }

    static long millis(String isoDate) {
        return LocalDate.parse(isoDate).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
    }

    /**
     * The caller's subscription: its periods, active while now falls in one, expiring at the end
     * of the last. No account or no subscription is an inactive status without periods.
     */
    static NewsServer.Reply subscriptionStatus(NewsServer.Request request) {
        JsonObject status = new JsonObject();
        JsonArray periods = new JsonArray();
        boolean active = false;
        long expiresAt = 0;
        JsonObject subscription = request.account == null ? null : request.account.getAsJsonObject("subscription");
        if (subscription != null) {
            long now = System.currentTimeMillis();
            for (JsonElement e : subscription.getAsJsonArray("periods")) {
                JsonObject p = new JsonObject();
                long start = millis(e.getAsJsonObject().get("start").getAsString());
                long end = millis(e.getAsJsonObject().get("end").getAsString());
                p.addProperty("start", start);
                p.addProperty("end", end);
                periods.add(p);
                active |= start <= now && now < end;
                expiresAt = Math.max(expiresAt, end);
            }
            status.addProperty("autoRenew", subscription.get("autoRenew").getAsBoolean());
        }
        status.addProperty("active", active);
        status.addProperty("expiresAt", expiresAt);
        status.add("periods", periods);
        return NewsServer.Reply.json(status);
    }
}
