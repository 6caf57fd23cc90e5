package newsserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;

/**
 * Part of the news server stand-in: paying with the account's balance. payment/options lists the
 * plans (data/plans.json), the bundles and the caller's billing info; subscription/purchase buys a
 * plan, or starts its free trial once per account; purchase-issue takes an app store's purchase of
 * an issue, each order once.
 */
final class PaymentApi {
    private PaymentApi() {
    }

    static void register(NewsServer server) {
        server.route("/payment/options", r -> options(server, r));
        server.route("/subscription/purchase", r -> subscribe(server, r));
        server.route("/purchase-issue", r -> purchaseIssue(server, r));
    }

    static NewsServer.Reply options(NewsServer server, NewsServer.Request request) {
        JsonObject options = new JsonObject();
        JsonArray plans = new JsonArray();
        for (JsonElement e : server.data("plans").getAsJsonArray()) {
            JsonObject plan = e.getAsJsonObject().deepCopy();
            plan.addProperty("price", "$" + OrdersApi.money(plan.get("amount").getAsDouble()));
            plans.add(plan);
        }
        options.add("plans", plans);
        JsonArray bundles = new JsonArray();
        for (JsonElement e : server.data("catalog").getAsJsonObject().getAsJsonArray("bundles")) {
            JsonObject b = e.getAsJsonObject();
            JsonObject bundle = new JsonObject();
            bundle.add("id", b.get("id"));
            bundle.add("title", b.get("name"));
            bundle.addProperty("price", "$" + OrdersApi.money(b.get("fullPrice").getAsDouble() - b.get("discount").getAsDouble()));
            bundles.add(bundle);
        }
        options.add("bundles", bundles);
        JsonObject billing = new JsonObject();
        synchronized (server) {
            double balance = request.account == null ? 0 : request.account.get("balance").getAsDouble();
            billing.addProperty("balance", balance);
            billing.addProperty("description", request.account == null ? "Sign in to pay" : "Charged to your balance of $" + OrdersApi.money(balance));
        }
        options.add("billing", billing);
        return NewsServer.Reply.json(options);
    }

    /**
     * Buys the plan: a month (a year for a price above 50) from today, charged to the balance; a
     * trial is its free days instead, once per account. Refused without an account, for an unknown
     * plan, while a subscription is active, for a second trial and for a balance short of the price.
     */
    static NewsServer.Reply subscribe(NewsServer server, NewsServer.Request request) {
        JsonObject plan = null;
        for (JsonElement e : server.data("plans").getAsJsonArray()) {
            if (e.getAsJsonObject().get("id").getAsString().equals(request.param("plan"))) {
                plan = e.getAsJsonObject();
            }
        }
        boolean trial = "true".equals(request.param("trial"));
        synchronized (server) {
            JsonObject account = request.account;
            if (account == null) {
                return NewsServer.Reply.error(401, "sign in first");
            }
            if (plan == null || trial && !plan.has("trialDays")) {
                return NewsServer.Reply.error(404, "no such plan");
            }
            if (IssuesApi.subscribed(request)) {
                return NewsServer.Reply.error(409, "a subscription is active");
            }
            if (trial && account.has("trialUsed")) {
                return NewsServer.Reply.error(409, "the free trial was taken");
            }
            double price = trial ? 0 : plan.get("amount").getAsDouble();
            if (account.get("balance").getAsDouble() < price) {
                return NewsServer.Reply.error(402, "the balance does not cover the price");
            }
            account.addProperty("balance", account.get("balance").getAsDouble() - price);
            if (trial) {
                account.addProperty("trialUsed", true);
            }
            LocalDate today = LocalDate.now();
            LocalDate end = trial ? today.plusDays(plan.get("trialDays").getAsInt()) : price > 50 ? today.plusYears(1) : today.plusMonths(1);
            JsonObject period = new JsonObject();
            period.addProperty("start", today.toString());
            period.addProperty("end", end.toString());
            JsonObject subscription = new JsonObject();
            subscription.add("name", plan.get("title"));
            subscription.addProperty("autoRenew", true);
            JsonArray periods = new JsonArray();
            periods.add(period);
            subscription.add("periods", periods);
            account.add("subscription", subscription);
        }
        return NewsServer.Reply.json(new JsonPrimitive("OK"));
    }

    /** The issue joins the account's library for the store's order, which counts once. */
    static NewsServer.Reply purchaseIssue(NewsServer server, NewsServer.Request request) {
        String order = request.param("order");
        String issue = request.param("issue");
        synchronized (server) {
            if (request.account == null) {
                return NewsServer.Reply.error(401, "sign in first");
            }
            if (order == null || issue == null || IssuesApi.list(request.account, "orders").contains(new JsonPrimitive(order))) {
                return NewsServer.Reply.error(409, "no new order");
            }
            IssuesApi.list(request.account, "orders").add(order);
            if (!IssuesApi.list(request.account, "library").contains(new JsonPrimitive(issue))) {
                IssuesApi.list(request.account, "library").add(issue);
            }
        }
        return NewsServer.Reply.json(new JsonPrimitive("OK"));
    }
}
