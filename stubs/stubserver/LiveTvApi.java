/*
 * Part of the stand-in web server (see StubServer): the endpoints of live TV (channel list, programme guides, current programmes, interact programmes).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Data files under the data dir:
 * <ul>
 * <li>live/channellist.json: the channel list items, [{"channel":{...,"sourceId"},"stream":[{...,
 * "clientProducts":"1014,..."}]}] (or the reply form {"channellist":[...]}); a reply keeps the
 * items of the asked sourceIds and of each item the streams whose clientProducts list the asked
 * clientId (a stream without clientProducts is for every client).</li>
 * <li>live/schedule.json: the programme days, keyed by the Letv channelId (playbill) or the TV
 * channel's alias name (interact): {"key":{"daily":[{"time":"HH:mm","title":...}],
 * "yyyyMMdd":[...]}}. A day's own list wins over "daily"; each programme runs until the next one
 * starts, the last until midnight. Times are in this machine's zone. A key may instead list
 * programmes at fixed times, {"key":{"programmes":[{"begin":epochSeconds,"duration":seconds,
 * "title":...}]}}: a day then has those that begin on it.</li>
 * </ul>
 */
final class LiveTvApi {

    private static final DateTimeFormatter PLAY_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter LETV_DATE = DateTimeFormatter.ofPattern("yyyyMMdd");
    /** The interact API's signing key: the placeholder the client signs with. */
    private static final String SECRET_KEY = "YOUR_SECRET_KEY";
    /** Volley reads a reply without a charset as ISO-8859-1. */
    private static final String JSON = "application/json; charset=utf-8";

    private LiveTvApi() {
    }

    /** Adds this part's routes to the server. */
    static void routes() {
        StubServer.route("/cyberplayer/", "cyberplayer", LiveTvApi::decoderLibraries);
        StubServer.route("/iptv/api/live/playlist/channellist", "live", LiveTvApi::channelList);
        StubServer.route("/v1/playbill/wholeday/", "live", LiveTvApi::wholeDay);
        StubServer.route("/v1/playbill/all", "live", LiveTvApi::allCurrent);
        StubServer.route("/api/v1/InteractProgram/currentProgram", "live", LiveTvApi::interactCurrent);
        StubServer.route("/api/v1/InteractProgram/tvBatchProgramList", "live", LiveTvApi::interactBatch);
    }

    /** The channel list of the asked sourceIds (comma list), with the streams of the asked clientId. */
    private static void channelList(StubServer.Request req) throws IOException {
        JsonElement all = StubServer.readJson("live/channellist.json");
        List<String> sources = Arrays.asList(req.params.getOrDefault("sourceId", "").split(","));
        String client = req.params.getOrDefault("clientId", "");
        JsonArray out = new JsonArray();
        if (all != null) {
            if (all.isJsonObject()) {
                all = all.getAsJsonObject().get("channellist");
            }
            for (JsonElement e : all.getAsJsonArray()) {
                JsonObject item = e.getAsJsonObject().deepCopy();
                JsonElement source = item.getAsJsonObject("channel").get("sourceId");
                if (source == null || !sources.contains(source.getAsString())) {
                    continue;
                }
                JsonArray streams = new JsonArray();
                if (item.has("stream")) {
                    for (JsonElement s : item.getAsJsonArray("stream")) {
                        JsonElement products = s.getAsJsonObject().get("clientProducts");
                        if (products == null || Arrays.asList(products.getAsString().split(",")).contains(client)) {
                            streams.add(s);
                        }
                    }
                }
                item.add("stream", streams);
                out.add(item);
            }
        }
        JsonObject body = new JsonObject();
        body.add("channellist", out);
        StubServer.reply(req.ex, 200, JSON, body.toString());
    }

    /** One Letv channel's programmes of one day: /v1/playbill/wholeday/{clientId}/{channelId}?date=yyyyMMdd. */
    private static void wholeDay(StubServer.Request req) throws IOException {
        String[] parts = req.rest.split("/");
        String channelId = parts.length == 2 ? parts[1] : "";
        String date = req.params.get("date");
        LocalDate day = date == null ? LocalDate.now(zone()) : LocalDate.parse(date, LETV_DATE);
        JsonArray rows = new JsonArray();
        for (Program p : day(channelId, day)) {
            rows.add(p.letv());
        }
        JsonObject body = new JsonObject();
        body.add("rows", rows);
        StubServer.reply(req.ex, 200, JSON, body.toString());
    }

    /** The previous, current and next programme, now, of every Letv channel (numeric key). */
    private static void allCurrent(StubServer.Request req) throws IOException {
        ZonedDateTime now = ZonedDateTime.now(zone());
        JsonArray rows = new JsonArray();
        for (String key : keys()) {
            if (!key.matches("\\d+")) {
                continue;
            }
            List<Program> list = new ArrayList<>(day(key, now.toLocalDate().minusDays(1)));
            list.addAll(day(key, now.toLocalDate()));
            list.addAll(day(key, now.toLocalDate().plusDays(1)));
            for (int i = 1; i < list.size() - 1; i++) {
                if (list.get(i).covers(now)) {
                    JsonObject row = new JsonObject();
                    row.addProperty("channelId", Integer.parseInt(key));
                    row.add("pre", list.get(i - 1).letv());
                    row.add("cur", list.get(i).letv());
                    row.add("next", list.get(i + 1).letv());
                    rows.add(row);
                    break;
                }
            }
        }
        JsonObject body = new JsonObject();
        body.add("rows", rows);
        StubServer.reply(req.ex, 200, JSON, body.toString());
    }

    /** The programme on air, at "timestamp" (seconds) or now, of each asked alias name. */
    private static void interactCurrent(StubServer.Request req) throws IOException {
        if (!signed(req)) {
            return;
        }
        String ts = req.params.get("timestamp");
        ZonedDateTime at = ts == null ? ZonedDateTime.now(zone()) : Instant.ofEpochSecond(Long.parseLong(ts)).atZone(zone());
        JsonArray data = new JsonArray();
        for (String alias : aliases(req)) {
            List<Program> list = new ArrayList<>(day(alias, at.toLocalDate().minusDays(1)));
            list.addAll(day(alias, at.toLocalDate()));
            for (Program p : list) {
                if (p.covers(at)) {
                    JsonObject entry = new JsonObject();
                    entry.addProperty("aliasName", alias);
                    JsonObject current = p.interact();
                    current.addProperty("channelId", alias);
                    entry.add("current", current);
                    data.add(entry);
                }
            }
        }
        interactReply(req, data);
    }

    /** Each asked alias name's programmes of one day: date=yyyy-MM-dd, today without it. */
    private static void interactBatch(StubServer.Request req) throws IOException {
        if (!signed(req)) {
            return;
        }
        String date = req.params.get("date");
        LocalDate day = date == null ? LocalDate.now(zone()) : LocalDate.parse(date);
        JsonArray data = new JsonArray();
        for (String alias : aliases(req)) {
            List<Program> list = day(alias, day);
            if (list.isEmpty()) {
                continue;
            }
            JsonArray programs = new JsonArray();
            for (Program p : list) {
                programs.add(p.interact());
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("aliasName", alias);
            entry.add("programList", programs);
            data.add(entry);
        }
        interactReply(req, data);
    }

    private static void interactReply(StubServer.Request req, JsonArray data) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("errno", 10000);
        body.addProperty("errmsg", "");
        body.add("data", data);
        StubServer.reply(req.ex, 200, JSON, body.toString());
    }

    private static List<String> aliases(StubServer.Request req) {
        String names = req.params.get("aliasNames");
        return names == null || names.isEmpty() ? new ArrayList<>() : Arrays.asList(names.split(","));
    }

    /**
     * Checks "Authorization: LETV key sig": HMAC-SHA1 over method, path, body MD5 (none), the Date
     * header and the sorted parameters; answers 401 and returns false when it does not match.
     */
    private static boolean signed(StubServer.Request req) throws IOException {
        String date = req.ex.getRequestHeaders().getFirst("Date");
        String auth = req.ex.getRequestHeaders().getFirst("Authorization");
        Map<String, String> sorted = new TreeMap<>(req.params);
        StringBuilder params = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            params.append(params.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
        }
        String text = req.ex.getRequestMethod() + "\n" + req.path + "\n\n" + date + "\n" + params;
        boolean ok = false;
        if (date != null && auth != null) {
            try {
                Mac mac = Mac.getInstance("HmacSHA1");
                mac.init(new SecretKeySpec(SECRET_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
                StringBuilder hex = new StringBuilder();
                for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                    hex.append(String.format("%02x", b & 0xff));
                }
                ok = auth.matches("LETV \\S+ " + hex);
            } catch (java.security.GeneralSecurityException e) {
                throw new IOException(e);
            }
        }
        if (!ok) {
            StubServer.reply(req.ex, 401, JSON, "{\"errno\":10401,\"errmsg\":\"bad signature\"}");
        }
        return ok;
    }

    private static ZoneId zone() {
        return ZoneId.systemDefault();
    }

    private static List<String> keys() throws IOException {
        JsonElement all = StubServer.readJson("live/schedule.json");
        return all == null ? new ArrayList<>() : new ArrayList<>(all.getAsJsonObject().keySet());
    }

    /** The programmes of one key on one day, from its day list or its daily list. */
    private static List<Program> day(String key, LocalDate day) throws IOException {
        List<Program> out = new ArrayList<>();
        JsonElement all = StubServer.readJson("live/schedule.json");
        JsonObject days = all == null || !all.getAsJsonObject().has(key) ? null : all.getAsJsonObject().getAsJsonObject(key);
        if (days == null) {
            return out;
        }
        if (days.has("programmes")) {
            for (JsonElement e : days.getAsJsonArray("programmes")) {
                JsonObject item = e.getAsJsonObject();
                ZonedDateTime begin = Instant.ofEpochSecond(item.get("begin").getAsLong()).atZone(zone());
                if (begin.toLocalDate().equals(day)) {
                    out.add(new Program(item.get("title").getAsString(), begin,
                            begin.plusSeconds(item.get("duration").getAsLong()),
                            item.has("viewPic") ? item.get("viewPic").getAsString() : ""));
                }
            }
            return out;
        }
        JsonElement list = days.has(LETV_DATE.format(day)) ? days.get(LETV_DATE.format(day)) : days.get("daily");
        if (list == null) {
            return out;
        }
        JsonArray items = list.getAsJsonArray();
        for (int i = 0; i < items.size(); i++) {
            JsonObject item = items.get(i).getAsJsonObject();
            ZonedDateTime begin = day.atTime(LocalTime.parse(item.get("time").getAsString())).atZone(zone());
            ZonedDateTime end = i + 1 < items.size()
                    ? day.atTime(LocalTime.parse(items.get(i + 1).getAsJsonObject().get("time").getAsString())).atZone(zone())
                    : day.plusDays(1).atStartOfDay(zone());
            out.add(new Program(item.get("title").getAsString(), begin, end,
                    item.has("viewPic") ? item.get("viewPic").getAsString() : ""));
        }
        return out;
    }

    /** One programme. */
    private static final class Program {
        final String title;
        final ZonedDateTime begin;
        final ZonedDateTime end;
        final String viewPic;

        Program(String title, ZonedDateTime begin, ZonedDateTime end, String viewPic) {
            this.title = title;
            this.begin = begin;
            this.end = end;
            this.viewPic = viewPic;
        }

        boolean covers(ZonedDateTime t) {
            return !t.isBefore(begin) && t.isBefore(end);
        }

        long seconds() {
            return end.toEpochSecond() - begin.toEpochSecond();
        }

        /** The playbill form. */
        JsonObject letv() {
            JsonObject o = new JsonObject();
            o.addProperty("title", title);
            o.addProperty("playTime", PLAY_TIME.format(begin));
            o.addProperty("endTime", PLAY_TIME.format(end));
            o.addProperty("duration", Long.toString(seconds()));
            o.addProperty("viewPic", viewPic);
            return o;
        }

        /** The interact form: begin and duration in seconds. */
        JsonObject interact() {
            JsonObject o = new JsonObject();
            o.addProperty("beginTime", begin.toEpochSecond());
            o.addProperty("duration", seconds());
            o.addProperty("programName", title);
            return o;
        }
    }

    /**
     * The soft decoder's libraries for the CPU type in the path (/cyberplayer/TYPE.zip): a zip of
     * one placeholder library for that type, with the hex MD5 of the zip in Content-MD5 as the
     * player's download checks it.
     */
    private static void decoderLibraries(StubServer.Request req) throws IOException {
        String type = req.rest.replaceFirst("\\.zip$", "");
        if (!type.matches("[A-Z0-9_]+")) {
            StubServer.reply(req.ex, 404, "text/plain", "no libraries for " + req.rest);
            return;
        }
        java.io.ByteArrayOutputStream zip = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(zip)) {
            out.putNextEntry(new java.util.zip.ZipEntry("libcyberplayer.so"));
            out.write(("placeholder decoder library for " + type + "\n").getBytes(StandardCharsets.UTF_8));
        }
        StringBuilder md5 = new StringBuilder();
        try {
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(zip.toByteArray())) {
                md5.append(String.format("%02x", b & 0xff));
            }
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        req.ex.getResponseHeaders().set("Content-MD5", md5.toString());
        StubServer.reply(req.ex, 200, "application/zip", zip.toByteArray());
    }
}
