/*
 * Part of the stand-in web server (see StubServer): the endpoints of the video desktop (search, ranking lists, video detail, episode lists).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Locale;

/**
 * Every answer is computed from the catalogue video/catalogue.json of the data dir: an array of
 * videos, each {"aid","vid","sid","name","subName","category","categoryName","subCategoryName",
 * "dataType","src","videoType","pushFlag","payPlatform","poster","cards":[card ids or "youlike"],
 * "sites":{"letv":[{"vid","name","aorder","url"}, ...], ...}, and detail fields (areaName,
 * directoryName, starringName, description, releaseDate, rating, duration, episodes)}. Posters and
 * the episode pages that the stream parser reads are plain files under files/.
 */
final class VideoApi {

    /** The replies are UTF-8 JSON; the clients decode by the charset the reply names. */
    private static final String JSON = "application/json; charset=utf-8";

    private VideoApi() {
    }

    /** Adds this part's routes to the server. */
    static void routes() {
        StubServer.route("/iptv/api/box/leso2recommend/new.json", "video", VideoApi::ranking);
        StubServer.route("/iptv/api/box/ns/", "video", VideoApi::search);
        StubServer.route("/cbase/q/website", "video", VideoApi::episodes);
        StubServer.route("/cbase/q", "video", VideoApi::detail);
    }

    private static JsonArray catalogue() throws IOException {
        JsonElement all = StubServer.readJson("video/catalogue.json");
        return all == null ? new JsonArray() : all.getAsJsonArray();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int intParam(StubServer.Request req, String key, int def) {
        try {
            return Integer.parseInt(req.params.getOrDefault(key, String.valueOf(def)));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * Ranking list: the videos whose "cards" hold card_id, in catalogue order, at most num of them.
     * A request with a uid asks for the personal list, the videos marked "youlike".
     */
    private static void ranking(StubServer.Request req) throws IOException {
        String cardId = req.params.get("card_id");
        String card = req.params.containsKey("uid") ? "youlike" : cardId;
        int num = intParam(req, "num", 12);
        JsonArray list = new JsonArray();
        for (JsonElement e : catalogue()) {
            JsonObject v = e.getAsJsonObject();
            if (list.size() < num && v.has("cards") && v.getAsJsonArray("cards").contains(new com.google.gson.JsonPrimitive(card))) {
                JsonObject d = new JsonObject();
                d.addProperty("data_type", 1);
                d.addProperty("category", str(v, "categoryName"));
                d.addProperty("category_id", Integer.parseInt(str(v, "category")));
                d.addProperty("title", str(v, "name"));
                d.addProperty("subtitle", str(v, "subName"));
                d.addProperty("id", str(v, "aid"));
                d.addProperty("poster_st", str(v, "poster"));
                d.addProperty("poster_ht", str(v, "poster"));
                d.addProperty("src", Integer.parseInt(str(v, "src")));
                d.addProperty("url", firstUrl(v));
                list.add(d);
            }
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("card_id", cardId);
        entry.add("data_list", list);
        JsonArray cards = new JsonArray();
        cards.add(entry);
        JsonObject out = new JsonObject();
        out.add("card_data_list", cards);
        out.addProperty("card_count", "1");
        out.addProperty("card_total_count", "1");
        StubServer.reply(req.ex, 200, JSON, out.toString());
    }

    private static String firstUrl(JsonObject v) {
        JsonObject sites = v.getAsJsonObject("sites");
        if (sites != null && sites.has("letv") && sites.getAsJsonArray("letv").size() > 0) {
            return str(sites.getAsJsonArray("letv").get(0).getAsJsonObject(), "url");
        }
        return "";
    }

    /**
     * Search: the videos whose name or subName holds wd (ignoring case) and whose dataType is in
     * dt, page pn of size ps, as {"status":1,"total":n,"data_list":[...]}.
     */
    private static void search(StubServer.Request req) throws IOException {
        String wd = req.params.getOrDefault("wd", "").trim().toLowerCase(Locale.ROOT);
        String dt = "," + req.params.getOrDefault("dt", "1,2,3") + ",";
        int pn = Math.max(1, intParam(req, "pn", 1));
        int ps = Math.max(0, intParam(req, "ps", 20));
        JsonArray hits = new JsonArray();
        for (JsonElement e : catalogue()) {
            JsonObject v = e.getAsJsonObject();
            String name = String.valueOf(str(v, "name")).toLowerCase(Locale.ROOT);
            String sub = String.valueOf(str(v, "subName")).toLowerCase(Locale.ROOT);
            if (!wd.isEmpty() && (name.contains(wd) || sub.contains(wd))
                    && dt.contains("," + str(v, "dataType") + ",")) {
                hits.add(v);
            }
        }
        JsonArray page = new JsonArray();
        for (int i = (pn - 1) * ps; i < hits.size() && i < pn * ps; i++) {
            JsonObject v = hits.get(i).getAsJsonObject();
            JsonObject d = new JsonObject();
            for (String key : new String[] {"name", "subName", "categoryName", "videoType", "aid", "vid", "sid",
                    "category", "pushFlag", "src"}) {
                d.addProperty(key, str(v, key));
            }
            d.addProperty("poster20", str(v, "poster"));
            d.addProperty("dataType", v.get("dataType").getAsInt());
            d.addProperty("url", firstUrl(v));
            if (v.has("payPlatform")) {
                d.add("payPlatform", v.get("payPlatform"));
            }
            page.add(d);
        }
        JsonObject out = new JsonObject();
        out.addProperty("status", 1);
        out.addProperty("total", hits.size());
        out.add("data_list", page);
        StubServer.reply(req.ex, 200, JSON, out.toString());
    }

    /** The video that sk names: "mms_vrs_a_1001" by aid, "_v_" by vid, "_s_" by sid. */
    private static JsonObject find(String type, String id) throws IOException {
        String key = "a".equals(type) ? "aid" : "v".equals(type) ? "vid" : "sid";
        for (JsonElement e : catalogue()) {
            if (id.equals(str(e.getAsJsonObject(), key))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Video detail for sk=mms_(vrs|leso)_(a|v|s)_&lt;id&gt;: the video's detail fields; an album (a)
     * of the vrs source also carries page pn (size ps) of its letv episodes in videoList. An
     * unknown id answers 404.
     */
    private static void detail(StubServer.Request req) throws IOException {
        String[] sk = req.params.getOrDefault("sk", "").split("_", 4);
        JsonObject v = sk.length == 4 ? find(sk[2], sk[3]) : null;
        if (v == null) {
            StubServer.reply(req.ex, 404, JSON, "{\"error\":\"no video " + req.params.get("sk") + "\"}");
            return;
        }
        JsonObject out = new JsonObject();
        for (String key : new String[] {"aid", "vid", "sid", "name", "category", "subCategoryName", "src",
                "areaName", "directoryName", "starringName", "starring", "description", "releaseDate", "duration",
                "episodes", "nowEpisodes"}) {
            if (v.has(key)) {
                out.add(key, v.get(key));
            }
        }
        if (v.has("rating")) {
            out.add("rating", v.get("rating"));
        }
        out.addProperty("poster20", str(v, "poster"));
        out.addProperty("url", firstUrl(v));
        out.addProperty("subSrc", "letv");
        out.addProperty("dataType", "a".equals(sk[2]) ? 1 : "v".equals(sk[2]) ? 2 : 3);
        JsonObject sites = v.getAsJsonObject("sites");
        if ("a".equals(sk[2]) && "vrs".equals(sk[1]) && sites != null && sites.has("letv")) {
            int pn = Math.max(1, intParam(req, "pn", 1));
            int ps = Math.max(0, intParam(req, "ps", 500));
            JsonArray all = videos(v, "letv");
            JsonArray page = new JsonArray();
            for (int i = (pn - 1) * ps; i < all.size() && i < pn * ps; i++) {
                page.add(all.get(i));
            }
            out.add("videoList", page);
        }
        StubServer.reply(req.ex, 200, JSON, out.toString());
    }

    /** The episodes of one site as VideoBeans. */
    private static JsonArray videos(JsonObject v, String site) {
        JsonArray out = new JsonArray();
        for (JsonElement e : v.getAsJsonObject("sites").getAsJsonArray(site)) {
            JsonObject ep = e.getAsJsonObject().deepCopy();
            ep.addProperty("category", str(v, "category"));
            ep.addProperty("src", str(v, "src"));
            ep.addProperty("videoType", str(v, "videoType"));
            ep.addProperty("dataType", "2");
            out.add(ep);
        }
        return out;
    }

    /**
     * Episode lists for sk=(vrs|leso)_a_&lt;aid&gt;_&lt;site&gt;: one {"site","videoList"} per site of
     * the album, the asked site first. An unknown album answers an empty array.
     */
    private static void episodes(StubServer.Request req) throws IOException {
        String[] sk = req.params.getOrDefault("sk", "").split("_", 4);
        JsonObject v = sk.length == 4 ? find(sk[1], sk[2]) : null;
        JsonArray out = new JsonArray();
        if (v != null && v.has("sites")) {
            for (String site : v.getAsJsonObject("sites").keySet()) {
                JsonObject entry = new JsonObject();
                entry.addProperty("site", site);
                entry.addProperty("aid", str(v, "aid"));
                entry.add("videoList", videos(v, site));
                if (site.equals(sk[3])) {
                    JsonArray first = new JsonArray();
                    first.add(entry);
                    first.addAll(out);
                    out = first;
                } else {
                    out.add(entry);
                }
            }
        }
        StubServer.reply(req.ex, 200, JSON, out.toString());
    }
}
