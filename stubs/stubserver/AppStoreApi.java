/*
 * Part of the stand-in web server (see StubServer): the endpoints of the app-store rank-list SDK (rank list, store update, store APK).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * The store's replies are {"status":200,"message":"ok","entity":...}; a body status other than 200
 * is a failure to the SDK. Data under appstore/ in the data dir:
 * ranklist.json (array of rankings {id,name,apps:[...]}), store_update.json (package name to
 * {versionName,downUrl}), apk/&lt;file&gt; (the store's APK files).
 */
final class AppStoreApi {

    private AppStoreApi() {
    }

    /** Adds this part's routes to the server. */
    static void routes() {
        StubServer.route("/3/tv/api/app/getRankList", "appstore", AppStoreApi::rankList);
        StubServer.route("/3/tv/api/index/storeUpdate/", "appstore", AppStoreApi::storeUpdate);
        StubServer.route("/pangea/api/market/", "appstore", AppStoreApi::apk);
    }

    private static void answer(StubServer.Request req, int status, String message, JsonElement entity) throws IOException {
        JsonObject out = new JsonObject();
        out.addProperty("status", status);
        out.addProperty("message", message);
        out.add("entity", entity);
        StubServer.reply(req.ex, 200, "application/json; charset=utf-8", out.toString());
    }

    /** Fields of a form body (a=1&amp;b=2). */
    private static Map<String, String> form(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    /**
     * Rank list: PUT with the form fields start and size; answers the rankings start..start+size-1
     * of ranklist.json (fewer at the end, none past it). No data file: HTTP 503.
     */
    private static void rankList(StubServer.Request req) throws IOException {
        if (!"PUT".equals(req.ex.getRequestMethod())) {
            StubServer.reply(req.ex, 405, "text/plain", "PUT only");
            return;
        }
        JsonElement all = StubServer.readJson("appstore/ranklist.json");
        if (all == null) {
            StubServer.reply(req.ex, 503, "text/plain", "no rank list");
            return;
        }
        Map<String, String> fields = form(req.body);
        int start;
        int size;
        try {
            start = Integer.parseInt(fields.get("start"));
            size = Integer.parseInt(fields.get("size"));
        } catch (NumberFormatException e) {
            answer(req, 400, "start and size must be numbers", null);
            return;
        }
        if (start < 0 || size < 0) {
            answer(req, 400, "start and size must not be negative", null);
            return;
        }
        JsonArray rankings = all.getAsJsonArray();
        JsonArray slice = new JsonArray();
        for (int i = start; i < rankings.size() && i < (long) start + size; i++) {
            slice.add(rankings.get(i));
        }
        answer(req, 200, "ok", slice);
    }

    /** Store update: the update entry of the package named at the end of the path, or status 404. */
    private static void storeUpdate(StubServer.Request req) throws IOException {
        JsonElement all = StubServer.readJson("appstore/store_update.json");
        JsonElement info = all == null ? null : all.getAsJsonObject().get(req.rest);
        if (info == null) {
            answer(req, 404, "no update for " + req.rest, null);
            return;
        }
        answer(req, 200, "ok", info);
    }

    /** Store APK: the file apk/&lt;name&gt; as it is in the data dir. */
    private static void apk(StubServer.Request req) throws IOException {
        File f = new File(StubServer.dataDir(), "appstore/apk/" + req.rest);
        if (req.rest.isEmpty() || req.rest.contains("..") || req.rest.contains("/") || !f.exists() || f.isDirectory()) {
            StubServer.reply(req.ex, 404, "text/plain", "no apk " + req.rest);
            return;
        }
        StubServer.reply(req.ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(f.toPath()));
    }
}
