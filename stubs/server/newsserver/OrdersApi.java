package newsserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Part of the news server stand-in: ordering, in the server's XML form (a request element in, a
 * response element out):
 * get-issues tells whether the account reads an issue and else at what price, and buys it when
 * the purchase is confirmed; purchase-bundle buys a bundle. Also the account's status
 * (account/info) and its library profile (user/library/profile), as JSON.
 */
final class OrdersApi {
    private OrdersApi() {
    }

    static void register(NewsServer server) {
        server.route("/get-issues", r -> getIssues(server, r));
        server.route("/purchase-bundle", r -> purchaseBundle(server, r));
        server.route("/account/info", r -> accountInfo(server, r));
        server.route("/user/library/profile", OrdersApi::profile);
    }

    static Element parse(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
    }

    static String text(Element request, String name) {
        NodeList nodes = request.getElementsByTagName(name);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
    }

    static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String money(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }

    /**
     * The result of ordering the issue: "7" when there is no such issue (410, or 411 before its
     * date); "6" with 401 for a token that no account has; "10" (sign in) without an account; "0"
     * when the account reads it (it joins the account's library); "6" with 202 for a title sold
     * by subscription only; else the price: bought at once when confirmed and the balance covers
     * it ("0", else "6" with 102), "6" with 103 for an archived issue, "10" when the balance
     * covers it, "3" when it does not. The account's queued messages come with a "0".
     */
    static NewsServer.Reply getIssues(NewsServer server, NewsServer.Request request) throws Exception {
        Element body = parse(request.body);
        String cid = text(body, "CID");
        LocalDate date = LocalDate.parse(text(body, "issueDate"));
        String issueId = cid + date.format(DateTimeFormatter.BASIC_ISO_DATE);
        JsonObject title = IssuesApi.title(server, cid);
        JsonObject account = request.account;
        Map<String, String> issue = new LinkedHashMap<>();
        issue.put("cid", cid);
        issue.put("issue-date", date.toString());
        StringBuilder messages = new StringBuilder();
        synchronized (server) {
            if (title == null || !IssuesApi.offered(title, date)) {
                boolean later = title != null && date.isAfter(LocalDate.now());
                deny(issue, "7", later ? "411" : "410", later ? "This issue is not out yet." : "There is no such issue.");
            } else if (request.token != null && account == null) {
                deny(issue, "6", "401", "The account is not known.");
            } else {
                issue.put("title", title.get("title").getAsString());
                boolean archived = date.isBefore(LocalDate.now().minusDays(title.get("archiveDays").getAsInt()));
                double price = title.get(archived ? "archivePrice" : "price").getAsDouble();
                double balance = account == null ? 0 : account.get("balance").getAsDouble();
                String result;
                if (account == null) {
                    result = "10";
                } else if (IssuesApi.mayRead(server, request, cid, issueId)) {
                    result = "0";
                } else if (!title.get("singleIssueSale").getAsBoolean()) {
                    deny(issue, "6", "202", "A subscription is needed to read " + title.get("title").getAsString() + ".");
                    issue.put("result-description", "SubscriptionNotValid");
                    result = null;
                } else if ("1".equals(text(body, "enable-purchase-confirmed"))) {
                    result = balance >= price ? "0" : null;
                    if (result == null) {
                        deny(issue, "6", "102", "The balance does not cover the price of this issue.");
                    } else {
                        account.addProperty("balance", balance - price);
                    }
                } else {
                    result = archived ? "6" : balance >= price ? "10" : "3";
                    if (archived) {
                        issue.put("request-access-result", "103");
                    }
                }
                if (result != null) {
                    issue.put("result", result);
                    if (!result.equals("0")) {
                        issue.put("price", money(price));
                        issue.put("price-formatted", "$" + money(price));
                    } else if (account != null) {
                        JsonArray library = IssuesApi.list(account, "library");
                        if (!library.contains(new JsonPrimitive(issueId))) {
                            library.add(issueId);
                        }
                        if (!"1".equals(text(body, "skip-message-queue"))) {
                            for (JsonElement m : IssuesApi.list(account, "messages")) {
                                messages.append("<message type=\"Alert\">").append(esc(m.getAsString())).append("</message>");
                            }
                            account.add("messages", new JsonArray());
                        }
                    }
                }
            }
        }
        StringBuilder xml = new StringBuilder("<response><issue");
        issue.forEach((k, v) -> xml.append(' ').append(k).append("=\"").append(esc(v)).append('"'));
        return NewsServer.Reply.xml(xml.append("/>").append(messages).append("</response>").toString());
    }

    static void deny(Map<String, String> issue, String result, String access, String description) {
        issue.put("result", result);
        issue.put("request-access-result", access);
        issue.put("result-full-description", description);
    }

    /**
     * Buys a bundle with the account's balance: its titles are read from then on. The status is
     * "OK: <bundle>", or why not: an unknown product or main title, no account or a balance short
     * of the price ("Credit card required"), a bundle already held ("Cannot create subscription").
     */
    static NewsServer.Reply purchaseBundle(NewsServer server, NewsServer.Request request) throws Exception {
        Element body = parse(request.body);
        String id = text(body, "product-id");
        JsonObject bundle = null;
        for (JsonElement e : server.data("catalog").getAsJsonObject().getAsJsonArray("bundles")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                bundle = e.getAsJsonObject();
            }
        }
        double full = bundle == null ? 0 : bundle.get("fullPrice").getAsDouble();
        double discount = bundle == null ? 0 : bundle.get("discount").getAsDouble();
        String status;
        synchronized (server) {
            JsonObject account = request.account;
            NodeList cids = body.getElementsByTagName("cid");
            boolean titles = true;
            for (int i = 0; bundle != null && i < cids.getLength(); i++) {
                titles &= bundle.getAsJsonArray("titles").contains(new JsonPrimitive(cids.item(i).getTextContent()));
            }
            if (bundle == null || !titles) {
                status = bundle == null ? "Unknown product" : "Unknown title";
            } else if (account == null || account.get("balance").getAsDouble() < full - discount) {
                status = "Credit card required";
            } else if (IssuesApi.list(account, "bundles").contains(bundle.get("id"))) {
                status = "Cannot create subscription";
            } else {
                account.addProperty("balance", account.get("balance").getAsDouble() - (full - discount));
                IssuesApi.list(account, "bundles").add(bundle.get("id"));
                status = "OK: " + bundle.get("name").getAsString();
            }
        }
        return NewsServer.Reply.xml("<response><status>" + esc(status) + "</status><full-price>" + money(full)
                + "</full-price><discount>" + money(discount) + "</discount><adjusted-price>" + money(full - discount)
                + "</adjusted-price><price>" + money(full - discount) + "</price></response>");
    }

    /** The account's status: its name, balance, trial credits and subscription (an empty one without an account). */
    static NewsServer.Reply accountInfo(NewsServer server, NewsServer.Request request) {
        JsonObject account = request.account;
        JsonObject info = JsonParser.parseString(new String(AccountsApi.subscriptionStatus(request).body, StandardCharsets.UTF_8)).getAsJsonObject();
        synchronized (server) {
            info.addProperty("label", account == null ? "" : account.get("firstName").getAsString() + " " + account.get("lastName").getAsString());
            info.addProperty("balance", account == null ? 0 : account.get("balance").getAsDouble());
            info.addProperty("credits", account == null || !account.has("credits") ? 0 : account.get("credits").getAsInt());
            info.addProperty("trial", account != null && account.has("credits"));
        }
        return NewsServer.Reply.json(info);
    }

    /** The library card that the account may be linked to ("" if none). */
    static NewsServer.Reply profile(NewsServer.Request request) {
        if (request.account == null) {
            return NewsServer.Reply.error(401, "sign in first");
        }
        JsonObject profile = new JsonObject();
        profile.addProperty("externalId", request.account.has("libraryCard") ? request.account.get("libraryCard").getAsString() : "");
        return NewsServer.Reply.json(profile);
    }
}
