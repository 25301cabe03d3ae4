/*
 * Stand-in web server for the outside hosts the app calls: a small working replacement, not any
 * vendor's code. It listens on 127.0.0.1:80; stubs/hosts maps every host name to that address.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One HTTP server per JVM. Requests are routed by the longest matching path prefix in ROUTES;
 * every handler answers from files under the current data dir and every request is appended to
 * dataDir/received/&lt;route&gt;.log as "METHOD\thost\tpath\tquery\tbody".
 */
public final class StubServer {

    /** System property holding the data dir, shared by every class loader in the JVM. */
    private static final String PROP_DATA = "stubserver.dataDir";
    private static final String PROP_RUNNING = "stubserver.running";

    /** Handler of one route. */
    interface Handler {
        void handle(Request req) throws IOException;
    }

    /** Path prefix to route name and handler; add an endpoint with one line here and a method. */
    private static final Map<String, Handler> ROUTES = new LinkedHashMap<>();
    private static final Map<String, String> NAMES = new HashMap<>();

    static {
        route("/special/time", "time", StubServer::time);
        route("/api/log/", "log", StubServer::log);
        route("/debug/", "log", StubServer::log);
        route("/parse-le.php", "flvcd", StubServer::flvcdParse);
        route("/inc_ad/call.php", "flvcd", StubServer::flvcdAd);
        route("/1.1/classes/", "leancloud", StubServer::leanCloudClasses);
        route("/", "files", StubServer::file);
        // Each part of the program keeps its endpoints in a file of its own beside this one.
        LiveTvApi.routes();
        AppsApi.routes();
        VideoApi.routes();
        UpgradeApi.routes();
        WeatherApi.routes();
        CalendarApi.routes();
        AppStoreApi.routes();
        FormApi.routes();
    }

    private static StubServer sInstance;

    private StubServer() {
    }

    static void route(String prefix, String name, Handler handler) {
        ROUTES.put(prefix, handler);
        NAMES.put(prefix, name);
    }

    /**
     * Starts the server once per JVM; later calls only switch the data dir. The server threads are
     * daemons, so they never keep the JVM alive.
     */
    public static synchronized StubServer start(File dataDir) {
        System.setProperty(PROP_DATA, dataDir.getAbsolutePath());
        if (sInstance == null) {
            // Another class loader (e.g. a second Robolectric sandbox) may already have bound port 80.
            if (System.getProperty(PROP_RUNNING) == null) {
                final HttpServer[] server = new HttpServer[1];
                final IOException[] error = new IOException[1];
                // Threads inherit the daemon flag, so the server's dispatcher thread is started
                // from a daemon thread.
                Thread starter = new Thread(() -> {
                    try {
                        server[0] = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
                        server[0].createContext("/", StubServer::dispatch);
                        server[0].setExecutor(Executors.newCachedThreadPool(r -> {
                            Thread t = new Thread(r, "stubserver");
                            t.setDaemon(true);
                            return t;
                        }));
                        server[0].start();
                    } catch (IOException e) {
                        error[0] = e;
                    }
                });
                starter.setDaemon(true);
                starter.start();
                try {
                    starter.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                if (error[0] != null) {
                    throw new IllegalStateException("stub server could not bind 127.0.0.1:80", error[0]);
                }
                System.setProperty(PROP_RUNNING, "true");
            }
            sInstance = new StubServer();
        }
        return sInstance;
    }

    /** Runs the server standalone: args[0] is the data dir, default stubs/data. */
    public static void main(String[] args) throws InterruptedException {
        File dir = new File(args.length > 0 ? args[0] : "stubs/data");
        start(dir);
        System.out.println("stub server on 127.0.0.1:80, data " + dir.getAbsolutePath());
        Thread.currentThread().join();
    }

    public static File dataDir() {
        return new File(System.getProperty(PROP_DATA, "stubs/data"));
    }

    /** One parsed request. */
    static final class Request {
        final HttpExchange ex;
        final String host;
        final String path;
        final String query;
        final Map<String, String> params = new HashMap<>();
        final String body;
        String rest;

        Request(HttpExchange ex) throws IOException {
            this.ex = ex;
            String h = ex.getRequestHeaders().getFirst("Host");
            host = h == null ? "" : h.replaceFirst(":\\d+$", "").toLowerCase();
            path = ex.getRequestURI().getPath();
            query = ex.getRequestURI().getRawQuery();
            body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (query != null) {
                for (String pair : query.split("&")) {
                    int eq = pair.indexOf('=');
                    String k = eq < 0 ? pair : pair.substring(0, eq);
                    String v = eq < 0 ? "" : pair.substring(eq + 1);
                    params.put(decode(k), decode(v));
                }
            }
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static void dispatch(HttpExchange ex) throws IOException {
        try {
            Request req = new Request(ex);
            String best = null;
            for (String prefix : ROUTES.keySet()) {
                if (req.path.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
                    best = prefix;
                }
            }
            record(NAMES.get(best), req);
            req.rest = req.path.substring(best.length());
            ROUTES.get(best).handle(req);
        } catch (RuntimeException | IOException e) {
            reply(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private static synchronized void record(String name, Request req) throws IOException {
        File dir = new File(dataDir(), "received");
        dir.mkdirs();
        try (Writer w = new FileWriter(new File(dir, name + ".log"), StandardCharsets.UTF_8, true)) {
            w.write(req.ex.getRequestMethod() + "\t" + req.host + "\t" + req.path + "\t"
                    + (req.query == null ? "" : req.query) + "\t"
                    + req.body.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r") + "\n");
        }
    }

    /** A text reply is sent as UTF-8 and says so. */
    static void reply(HttpExchange ex, int code, String type, String body) throws IOException {
        reply(ex, code, type.contains("charset") ? type : type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Date",
                DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC)));
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }

    static JsonElement readJson(String relPath) throws IOException {
        File f = new File(dataDir(), relPath);
        if (!f.isFile()) {
            return null;
        }
        return JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
    }

    /** Server time: the Date header carries this machine's clock, the body its epoch millis. */
    private static void time(Request req) throws IOException {
        reply(req.ex, 200, "application/json", "{\"time\":" + System.currentTimeMillis() + "}");
    }

    /** Log posts: already stored by dispatch; answers 200 with the number of bytes taken. */
    private static void log(Request req) throws IOException {
        reply(req.ex, 200, "application/json",
                "{\"code\":0,\"received\":" + req.body.getBytes(StandardCharsets.UTF_8).length + "}");
    }

    /** Media links in a page: absolute URLs of .mp4, .m3u8 or .flv files. */
    private static final Pattern MEDIA = Pattern.compile("https?://[^\"'\\s<>]+?\\.(?:mp4|m3u8|flv)(?:\\?[^\"'\\s<>]*)?");
    private static final Pattern TITLE = Pattern.compile("<title>([^<]*)</title>");

    /**
     * FLVCD parse: reads the page of the asked url (files/&lt;host&gt;&lt;path&gt;) and answers its
     * title and media links as {"source","url","title","V":[{"U":...}]}; a missing page or one with
     * no media gives an "error" object.
     */
    private static void flvcdParse(Request req) throws IOException {
        String url = req.params.get("url");
        java.net.URI uri = url == null ? null : java.net.URI.create(url);
        File page = uri == null || uri.getHost() == null || url.contains("..") ? null
                : new File(dataDir(), "files/" + uri.getHost() + uri.getPath());
        String html = page != null && page.isFile() ? new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8) : "";
        JsonObject out = new JsonObject();
        JsonArray parts = new JsonArray();
        Matcher m = MEDIA.matcher(html);
        while (m.find()) {
            JsonObject part = new JsonObject();
            part.addProperty("U", m.group());
            parts.add(part);
        }
        if (parts.size() == 0) {
            out.addProperty("error", 1);
            out.addProperty("code", "404");
            out.addProperty("description", "no video in " + url);
        } else {
            Matcher t = TITLE.matcher(html);
            out.addProperty("source", uri.getHost());
            out.addProperty("url", url);
            out.addProperty("title", t.find() ? t.group(1).trim() : "");
            out.add("V", parts);
        }
        reply(req.ex, 200, "application/json", out.toString());
    }

    /** FLVCD ad lookup: ad_url stored for the url in flvcd/ad.json, "" (no ad) when there is none. */
    private static void flvcdAd(Request req) throws IOException {
        JsonElement all = readJson("flvcd/ad.json");
        String url = req.params.get("url");
        JsonElement ad = all == null || url == null ? null : all.getAsJsonObject().get(url);
        JsonObject out = new JsonObject();
        out.addProperty("ad_url", ad == null ? "" : ad.getAsString());
        reply(req.ex, 200, "application/json", out.toString());
    }

    /**
     * LeanCloud query: rows of leancloud/&lt;class&gt;.json, the first "limit" of them (default 100,
     * at most 1000), as {"results":[...]}. Needs the X-LC-Id header set by AVOSCloud.initialize.
     */
    private static void leanCloudClasses(Request req) throws IOException {
        String cls = req.rest;
        if (req.ex.getRequestHeaders().getFirst("X-LC-Id") == null) {
            reply(req.ex, 401, "application/json", "{\"code\":401,\"error\":\"Unauthorized.\"}");
            return;
        }
        JsonElement rows = cls.contains("/") || cls.contains("..") ? null : readJson("leancloud/" + cls + ".json");
        if ("POST".equals(req.ex.getRequestMethod()) && !cls.contains("/") && !cls.contains("..")) {
            // A save appends the posted object to the class's rows and answers its objectId.
            JsonArray all = rows == null ? new JsonArray() : rows.getAsJsonArray();
            JsonObject obj = JsonParser.parseString(req.body).getAsJsonObject();
            obj.addProperty("objectId", cls + "-" + (all.size() + 1));
            all.add(obj);
            File f = new File(dataDir(), "leancloud/" + cls + ".json");
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), all.toString().getBytes(StandardCharsets.UTF_8));
            reply(req.ex, 201, "application/json", "{\"objectId\":\"" + obj.get("objectId").getAsString() + "\"}");
            return;
        }
        if (rows == null) {
            reply(req.ex, 404, "application/json", "{\"code\":101,\"error\":\"Class or object doesn't exists.\"}");
            return;
        }
        int limit = 100;
        try {
            limit = Math.min(1000, Math.max(0, Integer.parseInt(req.params.getOrDefault("limit", "100"))));
        } catch (NumberFormatException e) {
            // keeps the default
        }
        JsonArray in = rows.getAsJsonArray();
        JsonArray out = new JsonArray();
        for (int i = 0; i < in.size() && i < limit; i++) {
            out.add(in.get(i));
        }
        JsonObject result = new JsonObject();
        result.add("results", out);
        reply(req.ex, 200, "application/json", result.toString());
    }

    /** Downloads: the file files/&lt;host&gt;&lt;path&gt; under the data dir (query ignored). */
    private static void file(Request req) throws IOException {
        String path = req.path;
        File f = new File(dataDir(), "files/" + req.host + path);
        if (path.contains("..") || req.host.isEmpty() || !f.isFile()) {
            reply(req.ex, 404, "text/plain", "no file for " + req.host + path);
            return;
        }
        String type = URLConnection.guessContentTypeFromName(f.getName());
        reply(req.ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(f.toPath()));
    }
}
