/*
 * Part of the stand-in web server (see StubServer): the endpoints of the calendar app (almanac, holidays).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

/**
 * Data files under the data dir:
 * <ul>
 * <li>calendar/almanac.json: {"2026-02-17": {"yi_old":"祭祀、祈福",...,"fangwei_cs":"正北"}, ...}</li>
 * <li>calendar/holiday.json: [{"id":"1","name":"春节","description":"...","icon":2,"markTime":"2026-02-17"}, ...]</li>
 * </ul>
 */
final class CalendarApi {

    private static final String BOX = "/iptv/api/box/";

    private CalendarApi() {
    }

    /** Adds this part's routes to the server. */
    static void routes() {
        StubServer.route(BOX + "huangliinfo", "calendar", CalendarApi::almanac);
        StubServer.route(BOX + "getHoliday.json", "calendar", CalendarApi::holidays);
    }

    /** The almanac of the asked date (yyyy-MM-dd); 404 for a date without one. */
    private static void almanac(StubServer.Request req) throws IOException {
        String date = req.params.getOrDefault("date", "");
        JsonElement all = StubServer.readJson("calendar/almanac.json");
        JsonElement day = all != null && all.isJsonObject() ? all.getAsJsonObject().get(date) : null;
        if (day == null || !day.isJsonObject()) {
            StubServer.reply(req.ex, 404, "text/plain", "no almanac for " + date);
            return;
        }
        StubServer.reply(req.ex, 200, "application/json; charset=utf-8", day.toString());
    }

    /**
     * The marked days as {"holiday":[...]}: those whose markTime starts with the asked date
     * ("2026", "2026-02" or "2026-02-17"), all of them when none is asked.
     */
    private static void holidays(StubServer.Request req) throws IOException {
        String date = req.params.getOrDefault("date", "");
        JsonElement all = StubServer.readJson("calendar/holiday.json");
        JsonArray out = new JsonArray();
        if (all != null && all.isJsonArray()) {
            for (JsonElement e : all.getAsJsonArray()) {
                JsonElement mark = e.isJsonObject() ? e.getAsJsonObject().get("markTime") : null;
                if (mark != null && mark.getAsString().startsWith(date)) {
                    out.add(e);
                }
            }
        }
        JsonObject result = new JsonObject();
        result.add("holiday", out);
        StubServer.reply(req.ex, 200, "application/json; charset=utf-8", result.toString());
    }
}
