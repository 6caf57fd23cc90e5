package newsserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the app's news server, on 127.0.0.1 at the given port (0: a free one); the app's
 * server_url setting points at it.
 * Each endpoint computes its reply from the request and the small data files in stubs/server/data,
 * which it reads once and then changes in memory only. A caller is known by its
 * "Authorization: Bearer <accessCode>" header.
 */
public final class NewsServer {
    /** One endpoint: the reply to a request. */
    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final String body;
        /** The account of the request's token, or null; and the token, or null. */
        public final JsonObject account;
        public final String token;

        Request(HttpExchange exchange, JsonObject account, String token, String body) {
            this.method = exchange.getRequestMethod();
            this.path = exchange.getRequestURI().getPath();
            this.body = body;
            this.account = account;
            this.token = token;
            String query = exchange.getRequestURI().getRawQuery();
            if (query != null) {
                for (String pair : query.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                    }
                }
            }
        }

        public String param(String name) {
            return params.get(name);
        }
    }

    public static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(JsonElement json) {
            return new Reply(200, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        public static Reply xml(String xml) {
            return new Reply(200, "text/xml", xml.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply error(int status, String message) {
            JsonObject o = new JsonObject();
            o.addProperty("error", message);
            return new Reply(status, "application/json", o.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    public static final Path DATA = Paths.get("stubs/server/data");

    private final HttpServer server;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, JsonElement> files = new HashMap<>();

    private NewsServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        AccountsApi.register(this);
        AuthApi.register(this);
        IssuesApi.register(this);
        OrdersApi.register(this);
        ProfileApi.register(this);
        PaymentApi.register(this);
        ReadingApi.register(this);
        BookmarksApi.register(this);
        ClientApi.register(this);
        ToolsApi.register(this);
        ArticlesApi.register(this);
        FeedApi.register(this);
    }

    public static NewsServer start(int port) throws IOException {
        NewsServer s = new NewsServer(port);
        s.server.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** The data file's JSON, read on first use; later changes stay in memory. */
    public synchronized JsonElement data(String name) {
        return files.computeIfAbsent(name, n -> {
            try {
                return JsonParser.parseString(Files.readString(DATA.resolve(n + ".json")));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** The account whose access code is the token, or null. */
    public JsonObject accountByToken(String token) {
        for (JsonElement e : data("accounts").getAsJsonArray()) {
            JsonObject a = e.getAsJsonObject();
            if (a.has("accessCode") && a.get("accessCode").getAsString().equals(token)) {
                return a;
            }
        }
        return null;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try (InputStream in = exchange.getRequestBody()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
            JsonObject account = token != null ? accountByToken(token) : null;
            Handler handler = routes.get(exchange.getRequestURI().getPath());
            reply = handler == null ? Reply.error(404, "no such endpoint")
                    : handler.handle(new Request(exchange, account, token, body));
        } catch (Exception e) {
            reply = Reply.error(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType + "; charset=utf-8");
        exchange.sendResponseHeaders(reply.status, reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }
}
