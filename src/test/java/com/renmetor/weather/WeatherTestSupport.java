package com.renmetor.weather;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.renmetor.weather.service.UpdateService;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Shared set-up of the weather tests: the stand-in server's data, the services, the clock. */
public final class WeatherTestSupport {

    private WeatherTestSupport() {
    }

    /**
     * The weather singletons keep the context of the test that made them; each test starts
     * without them, as a fresh process does, with the application the weather set-up keeps
     * (WeatherApp.setUp, run by the launcher's application) and no service started yet.
     */
    public static void resetSingletons() throws Exception {
        for (String cls : new String[] {"model.ConfigManager", "model.CityDataManager", "util.IconManager",
                "util.PmResourceManager", "util.ToastManager", "util.LocalImageLoader", "service.UpdateNotifier",
                "WeatherApp"}) {
            Field f = Class.forName("com.renmetor.weather." + cls).getDeclaredField("mInstance");
            f.setAccessible(true);
            f.set(null, cls.equals("WeatherApp") ? RuntimeEnvironment.getApplication() : null);
        }
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
    }

    /** One forecast day: day and night weather, highs and lows as the service writes them. */
    public static String day(String date, String day, String night, int high, int low) {
        return "{\"date\":\"" + date + "\",\"high\":\"高温 " + high + "℃\",\"low\":\"低温 " + low + "℃\","
                + "\"day\":{\"type\":\"" + day + "\",\"fengxiang\":\"北风\",\"fengli\":\"3-4级\"},"
                + "\"night\":{\"type\":\"" + night + "\",\"fengxiang\":\"北风\",\"fengli\":\"微风级\"}}";
    }

    /** A weather record of the service for 2026-03-14 with the given temperature and days. */
    public static String record(String wendu, String... days) {
        StringBuilder zhishu = new StringBuilder();
        String[] names = {"紫外线强度", "感冒指数", "运动指数", "穿衣指数", "约会指数", "雨伞指数", "洗车指数", "晾晒指数", "旅游指数"};
        for (int i = 0; i < names.length; i++) {
            zhishu.append(i == 0 ? "" : ",").append("{\"name\":\"").append(names[i]).append("\",\"value\":\"值")
                    .append(i).append("\",\"detail\":\"").append(i < 8 ? "说明" + i + "。"
                    : "天气较好，但因风力稍强，户外可选择对风力要求不高的运动，推荐您进行室内运动。").append("\"}");
        }
        return "{\"wendu\":\"" + wendu + "\",\"shidu\":\"31%\",\"fengxiang\":\"北风\",\"fengli\":\"3级\","
                + "\"updatetime\":\"08:10\",\"currentTime\":\"2026年3月14日\",\"forecast\":{\"weather\":["
                + String.join(",", days) + "]},\"zhishus\":{\"zhishu\":[" + zhishu + "]}}";
    }

    public static void write(File dir, String relPath, String json) throws Exception {
        File f = new File(dir, relPath);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    public static void startServer(File dir) {
        StubServer.start(dir);
    }

    /**
     * Runs the UpdateService intents the program started, in order, as the system would, and lets
     * the main looper handle what they posted; returns how many ran.
     */
    public static int runStartedServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Method handle = UpdateService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        int count = 0;
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (UpdateService.class.getName().equals(intent.getComponent().getClassName())) {
                handle.invoke(Robolectric.buildService(UpdateService.class, intent).create().get(), intent);
                count++;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return count;
    }

    /** Lets the main looper run until the condition holds (work of other threads posts to it). */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not reached");
        }
    }

    /** Makes the local time of day hour:minute now, by the default time zone; returns the old zone. */
    public static TimeZone localTime(int hour, int minute) {
        TimeZone old = TimeZone.getDefault();
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        int offset = hour * 60 + minute - (utc.get(Calendar.HOUR_OF_DAY) * 60 + utc.get(Calendar.MINUTE));
        offset = ((offset % 1440) + 1440) % 1440;
        if (offset > 720) {
            offset -= 1440;
        }
        TimeZone.setDefault(new SimpleTimeZone(offset * 60000, "test"));
        return old;
    }
}
