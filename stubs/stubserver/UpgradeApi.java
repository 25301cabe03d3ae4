/*
 * Part of the stand-in web server (see StubServer): the endpoints of settings and upgrade (upgrade profile, APK download, IP lookup, play URLs).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

final class UpgradeApi {

    private UpgradeApi() {
    }

    /** Adds this part's routes to the server. */
    static void routes() {
        StubServer.route("/iptv/api/apk/getUpgradeProfile.json", "upgrade", UpgradeApi::profile);
        StubServer.route("/iptv/apk/", "apk", UpgradeApi::apk);
        StubServer.route("/iplookup/", "iplookup", UpgradeApi::ipLookup);
        StubServer.route("/iptv/api/box/getPadPlayUrlList.json", "playurl", UpgradeApi::playUrls);
    }

    /**
     * Upgrade profile of the asked package and version: the newest release of that package in
     * upgrade/releases.json ([{package, version, note, update, url, force_below}]). A release
     * with "force_below" is a forced one ("update":"2") for every asked version below it. No
     * release of the package: 404 with an error object.
     */
    private static void profile(StubServer.Request req) throws IOException {
        String pkg = req.params.get("package");
        String asked = req.params.getOrDefault("version", "");
        JsonElement all = StubServer.readJson("upgrade/releases.json");
        JsonObject newest = null;
        if (all != null && pkg != null) {
            for (JsonElement e : all.getAsJsonArray()) {
                JsonObject r = e.getAsJsonObject();
                if (pkg.equals(str(r, "package"))
                        && (newest == null || compareVersions(str(r, "version"), str(newest, "version")) > 0)) {
                    newest = r;
                }
            }
        }
        if (newest == null) {
            StubServer.reply(req.ex, 404, "application/json", "{\"error\":\"no release of " + pkg + "\"}");
            return;
        }
        JsonObject out = new JsonObject();
        out.addProperty("packageName", pkg);
        out.addProperty("version", str(newest, "version"));
        out.addProperty("note", str(newest, "note"));
        String forceBelow = str(newest, "force_below");
        out.addProperty("update", forceBelow != null && compareVersions(asked, forceBelow) < 0 ? "2" : str(newest, "update"));
        out.addProperty("url", str(newest, "url"));
        StubServer.reply(req.ex, 200, "application/json", out.toString());
    }

    /**
     * APK download: the file upgrade/apk/&lt;name&gt;. A "Range: bytes=from-[to]" header gets 206
     * with that part (a resumed download), a range past the end 416.
     */
    private static void apk(StubServer.Request req) throws IOException {
        File f = new File(StubServer.dataDir(), "upgrade/apk/" + req.rest);
        if (req.rest.contains("/") || req.rest.contains("..") || !f.isFile()) {
            StubServer.reply(req.ex, 404, "text/plain", "no apk " + req.rest);
            return;
        }
        long length = f.length();
        long from = 0;
        long to = length - 1;
        String range = req.ex.getRequestHeaders().getFirst("Range");
        boolean partial = range != null && range.startsWith("bytes=");
        if (partial) {
            String[] fromTo = range.substring(6).split("-", -1);
            from = Long.parseLong(fromTo[0].trim());
            if (fromTo.length > 1 && !fromTo[1].trim().isEmpty()) {
                to = Math.min(to, Long.parseLong(fromTo[1].trim()));
            }
            if (from >= length || from > to) {
                req.ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
                StubServer.reply(req.ex, 416, "text/plain", "");
                return;
            }
            req.ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
        }
        byte[] part = new byte[(int) (to - from + 1)];
        try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
            in.seek(from);
            in.readFully(part);
        }
        req.ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        StubServer.reply(req.ex, partial ? 206 : 200, "application/vnd.android.package-archive", part);
    }

    /**
     * IP lookup: the place of the "ip" parameter, or of the asking address when there is none,
     * from ip/lookup.json ({address: {country, province, city, ...}}), with "ret":1; an unknown
     * address gives "ret":-1. format=json answers JSON, anything else the script form.
     */
    private static void ipLookup(StubServer.Request req) throws IOException {
        String ip = req.params.get("ip");
        if (ip == null || ip.isEmpty()) {
            ip = req.ex.getRemoteAddress().getAddress().getHostAddress();
        }
        JsonElement all = StubServer.readJson("ip/lookup.json");
        JsonElement place = all == null ? null : all.getAsJsonObject().get(ip);
        JsonObject out = place == null ? new JsonObject() : place.getAsJsonObject().deepCopy();
        out.addProperty("ret", place == null ? -1 : 1);
        out.addProperty("ip", ip);
        String body = "json".equals(req.params.get("format")) ? out.toString()
                : "var remote_ip_info = " + out + ";";
        StubServer.reply(req.ex, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Play URL list: {"playUrl":[...]} of playurl/list.json, only the entries whose fields match
     * every given parameter among name, areaName, code and state.
     */
    private static void playUrls(StubServer.Request req) throws IOException {
        JsonElement all = StubServer.readJson("playurl/list.json");
        JsonArray out = new JsonArray();
        if (all != null) {
            for (JsonElement e : all.getAsJsonArray()) {
                JsonObject p = e.getAsJsonObject();
                boolean match = true;
                for (String key : new String[] {"name", "areaName", "code", "state"}) {
                    String want = req.params.get(key);
                    match &= want == null || want.equals(str(p, key));
                }
                if (match) {
                    out.add(p);
                }
            }
        }
        JsonObject body = new JsonObject();
        body.add("playUrl", out);
        StubServer.reply(req.ex, 200, "application/json", body.toString());
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** Dotted versions part by part as numbers ("1.10" above "1.9"); a part that is no number as text. */
    static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String x = i < pa.length ? pa[i] : "0";
            String y = i < pb.length ? pb[i] : "0";
            int c;
            try {
                c = Long.compare(Long.parseLong(x), Long.parseLong(y));
            } catch (NumberFormatException e) {
                c = x.compareTo(y);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }
}
