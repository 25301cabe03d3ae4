/*
 * Part of the stand-in web server (see StubServer): the endpoints of the weather app (weather, PM2.5, city data).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

/**
 * Data files under the data dir:
 * <ul>
 * <li>weather/weather.json: {"海淀": {weather record, as newWeatherinfo.json answers it}, ...}; a
 * reply dates the record today ("currentTime") and its forecast days from today on, in this
 * machine's zone.</li>
 * <li>weather/pm25.json: {"北京": {"aqi":"120","quality":"轻度污染",...}, ...}</li>
 * <li>weather/citydata.json: the city lists {"ver":"7762","provinces":[...]}</li>
 * </ul>
 */
final class WeatherApi {

    private static final String BOX = "/iptv/api/box/";
    private static final DateTimeFormatter CURRENT_TIME = DateTimeFormatter.ofPattern("yyyy年M月d日");
    private static final DateTimeFormatter FORECAST_DATE = DateTimeFormatter.ofPattern("d日EEEE", Locale.CHINA);

    private WeatherApi() {
    }

    /** Adds this part's routes to the server. */
    static void routes() {
        StubServer.route(BOX + "newWeatherinfo.json", "weather", WeatherApi::weather);
        StubServer.route(BOX + "pm25.json", "weather", WeatherApi::pm25);
        StubServer.route(BOX + "pm25/allcitydata.json", "weather", WeatherApi::pmCities);
        StubServer.route(BOX + "citydataver", "weather", WeatherApi::cityDataVersion);
        StubServer.route(BOX + "allcitydata", "weather", WeatherApi::cityData);
    }

    /**
     * Weather of the asked city. The city may be a location "province_city_county": the most
     * precise of its names that has a record answers, with "city" set to that name, dated today.
     * No record: 404.
     */
    private static void weather(StubServer.Request req) throws IOException {
        JsonObject all = object("weather/weather.json");
        String city = req.params.getOrDefault("city", "");
        String[] names = city.split("_");
        for (int i = names.length - 1; i >= 0; i--) {
            JsonElement record = all.get(names[i]);
            if (record != null && record.isJsonObject()) {
                JsonObject out = record.getAsJsonObject().deepCopy();
                out.addProperty("city", names[i]);
                date(out, LocalDate.now());
                StubServer.reply(req.ex, 200, "application/json; charset=utf-8", out.toString());
                return;
            }
        }
        StubServer.reply(req.ex, 404, "text/plain", "no weather for " + city);
    }

    /**
     * Air quality of the asked city, with "area" set to it; a city without data answers an area
     * of null, as the service does.
     */
    private static void pm25(StubServer.Request req) throws IOException {
        String city = req.params.getOrDefault("city", "");
        JsonElement record = object("weather/pm25.json").get(city);
        JsonObject out = record != null && record.isJsonObject() ? record.getAsJsonObject().deepCopy() : new JsonObject();
        out.add("area", record != null ? new JsonPrimitive(city) : JsonNull.INSTANCE);
        StubServer.reply(req.ex, 200, "application/json; charset=utf-8", out.toString());
    }

    /** The cities that have air quality data: {"cities":[...]}. */
    private static void pmCities(StubServer.Request req) throws IOException {
        JsonArray cities = new JsonArray();
        for (String name : object("weather/pm25.json").keySet()) {
            cities.add(name);
        }
        JsonObject out = new JsonObject();
        out.add("cities", cities);
        StubServer.reply(req.ex, 200, "application/json; charset=utf-8", out.toString());
    }

    /** Version of the city lists: {"ver":"7762"}; 404 without city data. */
    private static void cityDataVersion(StubServer.Request req) throws IOException {
        JsonElement ver = object("weather/citydata.json").get("ver");
        if (ver == null) {
            StubServer.reply(req.ex, 404, "text/plain", "no city data");
            return;
        }
        JsonObject out = new JsonObject();
        out.add("ver", ver);
        StubServer.reply(req.ex, 200, "application/json; charset=utf-8", out.toString());
    }

    /** The whole city lists; 404 without city data. */
    private static void cityData(StubServer.Request req) throws IOException {
        JsonObject data = object("weather/citydata.json");
        if (data.size() == 0) {
            StubServer.reply(req.ex, 404, "text/plain", "no city data");
            return;
        }
        StubServer.reply(req.ex, 200, "application/json; charset=utf-8", data.toString());
    }

    /** The record as published today: "2026年3月14日", its forecast days "14日星期六", "15日星期日"... */
    private static void date(JsonObject record, LocalDate today) {
        record.addProperty("currentTime", CURRENT_TIME.format(today));
        JsonElement forecast = record.get("forecast");
        JsonElement days = forecast != null && forecast.isJsonObject() ? forecast.getAsJsonObject().get("weather") : null;
        if (days != null && days.isJsonArray()) {
            for (int i = 0; i < days.getAsJsonArray().size(); i++) {
                days.getAsJsonArray().get(i).getAsJsonObject().addProperty("date", FORECAST_DATE.format(today.plusDays(i)));
            }
        }
    }

    private static JsonObject object(String relPath) throws IOException {
        JsonElement json = StubServer.readJson(relPath);
        return json != null && json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
    }
}
