package com.renmetor.weather;

import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.os.*;
import com.renmetor.weather.service.*;
import java.io.*;
import java.lang.reflect.*;
import java.nio.file.*;
import java.time.ZoneOffset;
import java.util.*;
import java.util.function.*;
import org.robolectric.*;

/** Shared set-up of the weather tests: the server's data, the services, the clock. */
public final class WeatherTestSupport {

    private WeatherTestSupport() {
    }

    /**
     * Each test starts as a fresh process does: no weather singletons (they keep the context of
     * the test that made them), the application kept by WeatherApp.setUp, no service started.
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

    /** A forecast day as the service writes it. */
    public static String day(String date, String day, String night, int high, int low) {
        return "{\"date\":\"" + date + "\",\"high\":\"高温 " + high + "℃\",\"low\":\"低温 " + low + "℃\","
                + "\"day\":{\"type\":\"" + day + "\",\"fengxiang\":\"北风\",\"fengli\":\"3-4级\"},"
                + "\"night\":{\"type\":\"" + night + "\",\"fengxiang\":\"北风\",\"fengli\":\"微风级\"}}";
    }

    /** A weather record of 2026-03-14, dated today by the server: temperature, forecast days, nine life indexes. */
    public static String record(String wendu, String... days) {
        String[] names = {"紫外线强度", "感冒指数", "运动指数", "穿衣指数", "约会指数", "雨伞指数", "洗车指数", "晾晒指数", "旅游指数"};
        StringBuilder zhishu = new StringBuilder();
        for (int i = 0; i < 9; i++) {
            zhishu.append(i == 0 ? "" : ",").append("{\"name\":\"").append(names[i]).append("\",\"value\":\"值").append(i)
                    .append("\",\"detail\":\"").append(i < 8 ? "说明。" : "天气较好，但因风力稍强，户外可选择对风力要求不高的运动。")
                    .append("\"}");
        }
        return "{\"wendu\":\"" + wendu + "\",\"shidu\":\"31%\",\"fengxiang\":\"北风\",\"fengli\":\"3级\","
                + "\"updatetime\":\"08:10\",\"currentTime\":\"2026年3月14日\",\"forecast\":{\"weather\":["
                + String.join(",", days) + "]},\"zhishus\":{\"zhishu\":[" + zhishu + "]}}";
    }

    /** Five days of one weather. */
    public static String[] week(String type) {
        String[] days = new String[5];
        for (int i = 0; i < 5; i++) {
            days[i] = day((14 + i) + "日", type, type, 16, 8);
        }
        return days;
    }

    public static void write(File dir, String relPath, String json) throws Exception {
        File f = new File(dir, relPath);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), json.getBytes("UTF-8"));
    }

    /** Runs the UpdateService intents the program started, in order, as the system would. */
    public static int runStartedServices() throws Exception {
        Method handle = UpdateService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        int count = 0;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(UpdateService.class.getName())) {
                handle.invoke(Robolectric.buildService(UpdateService.class, i).create().get(), i);
                count++;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return count;
    }

    /** Lets the main looper run until the condition holds (other threads post to it). */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not reached");
        }
    }

    /** Makes the local time of day hour:minute, by the default time zone; returns the old zone. */
    public static TimeZone localTime(int hour, int minute) {
        TimeZone old = TimeZone.getDefault();
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        int offset = hour * 60 + minute - utc.get(Calendar.HOUR_OF_DAY) * 60 - utc.get(Calendar.MINUTE);
        offset = ((offset % 1440) + 2160) % 1440 - 720;
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds(offset * 60)));
        return old;
    }
}
