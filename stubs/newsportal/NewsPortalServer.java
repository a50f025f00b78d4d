/*
 * Stand-in for the news portal, which can't be had here: its API (http://news.example/api/v1/)
 * and its image server (http://www.newsportal.example). It answers both on 127.0.0.1:80 from
 * stubs/news.json and the files under stubs/www; stubs/hosts points both names at 127.0.0.1.
 */
package newsportal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers HTTP on a loopback port from news.json, read when start runs: post lists paged by the
 * page and per query values, single posts and rubrics looked up by id, and any other path as a
 * file under www, with an empty 404 when nothing matches. The fields query value trims posts to
 * the listed keys. A second start while running does nothing; stop releases the port and clears
 * the server so a later start rereads the data.
 */
public class NewsPortalServer {

    private static final Path DIR = Paths.get("stubs");
    private static final Pattern POSTS = Pattern.compile("/api/v1/news_posts\\.json/?");
    private static final Pattern POST = Pattern.compile("/api/v1/news_posts/(\\d+)\\.json");
    private static final Pattern RUBRIC = Pattern.compile("/api/v1/news_rubrics/(\\d+)\\.json");

    private static final String JSON = "application/json; charset=utf-8";

    private static HttpServer server;

    public static synchronized void start() throws IOException {
        if (server != null) return;
        JsonObject data;
        try (Reader reader = Files.newBufferedReader(DIR.resolve("news.json"))) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        JsonArray posts = data.getAsJsonArray("posts");
        JsonArray rubrics = data.getAsJsonArray("rubrics");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            Matcher m;
            if (POSTS.matcher(path).matches()) {
                int page = Integer.parseInt(query.get("page"));
                int per = Integer.parseInt(query.get("per"));
                JsonArray res = new JsonArray();
                for (int i = (page - 1) * per; i < Math.min(page * per, posts.size()); i++)
                    res.add(fields(posts.get(i).getAsJsonObject(), query.get("fields")));
                send(exchange, 200, JSON, res.toString().getBytes(StandardCharsets.UTF_8));
            } else if ((m = POST.matcher(path)).matches()) {
                sendJson(exchange, find(posts, m.group(1)), query.get("fields"));
            } else if ((m = RUBRIC.matcher(path)).matches()) {
                sendJson(exchange, find(rubrics, m.group(1)), null);
            } else {
                Path file = DIR.resolve("www").resolve(path.substring(1)).normalize();
                if (file.startsWith(DIR.resolve("www")) && Files.isRegularFile(file))
                    send(exchange, 200, Files.probeContentType(file), Files.readAllBytes(file));
                else
                    send(exchange, 404, null, new byte[0]);
            }
        });
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    private static JsonObject find(JsonArray items, String id) {
        for (JsonElement item : items)
            if (item.getAsJsonObject().get("id").getAsString().equals(id)) return item.getAsJsonObject();
        return null;
    }

    /** The item with only the comma-separated fields asked for; all of them when none are. */
    private static JsonObject fields(JsonObject item, String fields) {
        if (fields == null) return item;
        JsonObject res = new JsonObject();
        for (String field : fields.split(","))
            if (item.has(field)) res.add(field, item.get(field));
        return res;
    }

    private static void sendJson(HttpExchange exchange, JsonObject item, String fields) throws IOException {
        if (item == null)
            send(exchange, 404, null, new byte[0]);
        else
            send(exchange, 200, JSON, fields(item, fields).toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> res = new HashMap<>();
        if (raw != null)
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                res.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        return res;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        if (type != null) exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
