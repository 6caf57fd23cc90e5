package newsserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Part of the news server stand-in: its catalog (data/catalog.json). Titles publish on their days
 * from their first date up to today; each account has its library; an issue's files are made
 * from its title's sections, each headline a page.
 */
final class IssuesApi {
    private IssuesApi() {
    }

    static void register(NewsServer server) {
        server.route("/library", r -> library(server, r));
        server.route("/issues/layout", r -> files(server, r, null));
        server.route("/issues/pages", r -> files(server, r, r.param("res")));
    }

    static JsonObject title(NewsServer server, String cid) {
        for (JsonElement e : server.data("catalog").getAsJsonObject().getAsJsonArray("titles")) {
            if (e.getAsJsonObject().get("cid").getAsString().equals(cid)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The title has an issue of that date: one of its days, from its first date up to today. */
    static boolean offered(JsonObject title, LocalDate date) {
        return !date.isBefore(LocalDate.parse(title.get("since").getAsString())) && !date.isAfter(LocalDate.now())
                && title.getAsJsonArray("days").contains(new JsonPrimitive(date.getDayOfWeek().name()));
    }

    /** The account holds a subscription now: it reads every title. */
    static boolean subscribed(NewsServer.Request request) {
        JsonObject status = JsonParser.parseString(new String(AccountsApi.subscriptionStatus(request).body, StandardCharsets.UTF_8)).getAsJsonObject();
        return status.get("active").getAsBoolean();
    }

    /** The account's list of that name, made when missing. */
    static JsonArray list(JsonObject account, String name) {
        if (!account.has(name)) {
            account.add(name, new JsonArray());
        }
        return account.getAsJsonArray(name);
    }

    /** The account reads the title: by its subscription or a bundle that it bought. */
    static boolean hasTitle(NewsServer server, NewsServer.Request request, String cid) {
        if (request.account == null) {
            return false;
        }
        if (subscribed(request)) {
            return true;
        }
        for (JsonElement bundle : server.data("catalog").getAsJsonObject().getAsJsonArray("bundles")) {
            JsonObject b = bundle.getAsJsonObject();
            if (list(request.account, "bundles").contains(b.get("id")) && b.getAsJsonArray("titles").contains(new JsonPrimitive(cid))) {
                return true;
            }
        }
        return false;
    }

    /** The account reads the issue (cid followed by the yyyyMMdd date): its title, or the issue is in its library. */
    static boolean mayRead(NewsServer server, NewsServer.Request request, String cid, String issueId) {
        return hasTitle(server, request, cid) || request.account != null
                && list(request.account, "library").contains(new JsonPrimitive(issueId));
    }

    /**
     * The caller's library: every title with whether the account reads it and its latest dates
     * (newest first), and the issues that the account ordered.
     */
    static NewsServer.Reply library(NewsServer server, NewsServer.Request request) {
        synchronized (server) {
            JsonObject library = new JsonObject();
            JsonArray titles = new JsonArray();
            for (JsonElement e : server.data("catalog").getAsJsonObject().getAsJsonArray("titles")) {
                JsonObject title = e.getAsJsonObject();
                JsonObject t = new JsonObject();
                t.add("cid", title.get("cid"));
                t.add("title", title.get("title"));
                t.addProperty("hasAccess", hasTitle(server, request, title.get("cid").getAsString()));
                JsonArray dates = new JsonArray();
                LocalDate since = LocalDate.parse(title.get("since").getAsString());
                for (LocalDate d = LocalDate.now(); dates.size() < 7 && !d.isBefore(since); d = d.minusDays(1)) {
                    if (offered(title, d)) {
                        dates.add(d.toString());
                    }
                }
                t.add("dates", dates);
                titles.add(t);
            }
            library.add("titles", titles);
            JsonArray issues = new JsonArray();
            if (request.account != null) {
                for (JsonElement id : list(request.account, "library")) {
                    String cid = id.getAsString().substring(0, 4);
                    JsonObject issue = new JsonObject();
                    issue.addProperty("cid", cid);
                    issue.addProperty("date", LocalDate.parse(id.getAsString().substring(4), DateTimeFormatter.BASIC_ISO_DATE).toString());
                    issue.add("title", title(server, cid).get("title"));
                    issues.add(issue);
                }
            }
            library.add("issues", issues);
            return NewsServer.Reply.json(library);
        }
    }

    /** The issue's layout (res null) or its page images (res "hi" or "low", a zip), for an account that reads it. */
    static NewsServer.Reply files(NewsServer server, NewsServer.Request request, String res) throws Exception {
        String cid = request.param("cid");
        LocalDate date = LocalDate.parse(request.param("date"));
        JsonObject title = title(server, cid);
        if (title == null || !offered(title, date)) {
            return NewsServer.Reply.error(404, "no such issue");
        }
        synchronized (server) {
            if (!mayRead(server, request, cid, cid + date.format(DateTimeFormatter.BASIC_ISO_DATE))) {
                return NewsServer.Reply.error(403, "the account does not read this issue");
            }
        }
        JsonObject layout = new JsonObject();
        layout.addProperty("cid", cid);
        layout.addProperty("date", date.toString());
        layout.add("title", title.get("title"));
        JsonArray pages = new JsonArray();
        JsonArray sections = new JsonArray();
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            for (JsonElement s : title.getAsJsonArray("sections")) {
                JsonObject section = s.getAsJsonObject();
                JsonObject range = new JsonObject();
                range.add("title", section.get("title"));
                range.addProperty("first", pages.size() + 1);
                int n = 0;
                for (JsonElement headline : section.getAsJsonArray("headlines")) {
                    JsonObject page = new JsonObject();
                    page.addProperty("number", pages.size() + 1);
                    page.addProperty("label", (char) ('A' + sections.size()) + String.valueOf(++n));
                    page.add("section", section.get("title"));
                    page.addProperty("width", 600);
                    page.addProperty("height", 800);
                    page.add("headline", headline);
                    pages.add(page);
                    if (res != null) {
                        out.putNextEntry(new ZipEntry(pages.size() + ".png"));
                        int scale = "hi".equals(res) ? 1 : 4;
                        out.write(render(title, date, section, headline.getAsString(), 600 / scale, 800 / scale));
                    }
                }
                range.addProperty("last", pages.size());
                sections.add(range);
            }
        }
        ReadingApi.addAreas(cid + date.format(DateTimeFormatter.BASIC_ISO_DATE), title, pages, sections);
        layout.add("pages", pages);
        layout.add("sections", sections);
        return res == null ? NewsServer.Reply.json(layout) : new NewsServer.Reply(200, "application/zip", zip.toByteArray());
    }

    /** A plain page: the section's band with the title and date, the headline, grey lines of text. */
    static byte[] render(JsonObject title, LocalDate date, JsonObject section, String headline, int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        float s = width / 600f;
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        g.setColor(Color.decode(section.get("color").getAsString()));
        g.fillRect(0, 0, width, (int) (90 * s));
        g.setColor(new Color(0xD0D3D4));
        for (int y = (int) (300 * s); y < height - 40 * s; y += (int) Math.max(2, 26 * s)) {
            g.fillRect((int) (40 * s), y, (int) (520 * s), (int) Math.max(1, 10 * s));
        }
        try {
            g.setColor(Color.WHITE);
            g.setFont(new Font(Font.SERIF, Font.BOLD, (int) (34 * s)));
            g.drawString(title.get("title").getAsString(), 40 * s, 50 * s);
            g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, (int) (18 * s)));
            g.drawString(section.get("title").getAsString() + " | " + date, 40 * s, 78 * s);
            g.setColor(Color.BLACK);
            g.setFont(new Font(Font.SERIF, Font.BOLD, (int) (40 * s)));
            FontMetrics metrics = g.getFontMetrics();
            StringBuilder line = new StringBuilder();
            float y = 160 * s;
            for (String word : headline.split(" ")) {
                if (line.length() > 0 && metrics.stringWidth(line + word) > 520 * s) {
                    g.drawString(line.toString(), 40 * s, y);
                    y += 48 * s;
                    line.setLength(0);
                }
                line.append(word).append(' ');
            }
            g.drawString(line.toString(), 40 * s, y);
        } catch (Throwable noFonts) {
            // Without fonts the page keeps its band and lines.
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }
}
