package com.renmetor.weather;

import static com.renmetor.weather.WeatherTestSupport.day;
import static com.renmetor.weather.WeatherTestSupport.record;
import static com.renmetor.weather.WeatherTestSupport.runStartedServices;
import static com.renmetor.weather.WeatherTestSupport.waitUntil;
import static com.renmetor.weather.WeatherTestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.io.File;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class WeatherActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File data;
    private TimeZone zone;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        WeatherTestSupport.resetSingletons();
        data = tmp.newFolder();
        write(data, "weather/weather.json", "{\"海淀\":" + record("11",
                day("14日", "多云", "晴", 15, 3), day("15日", "小雨", "中雨转大雨", 13, 2), day("16日", "阴", "阴", 10, 1),
                day("17日", "小雪", "小雪", 9, 0), day("18日", "晴", "晴", 12, 1))
                + ",\"上海\":" + record("13", week("小雨")) + "}");
        write(data, "weather/pm25.json", "{\"北京\":{\"aqi\":\"120\",\"quality\":\"轻度污染\",\"pm2_5\":\"91\","
                + "\"pm10\":\"130\",\"so2\":\"12\",\"no2\":\"58\",\"o3\":\"40\",\"co\":\"1.2\",\"time_point\":\"2026-03-14T08:00:00Z\"}}");
        WeatherTestSupport.startServer(data);
        zone = WeatherTestSupport.localTime(12, 0);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /** Starts the weather screen as the app grid does, by component name, with Beijing Haidian chosen. */
    private Activity start(boolean chosen) throws Exception {
        if (chosen) {
            android.content.ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
            Settings.System.putString(cr, "province", "北京");
            Settings.System.putString(cr, "city", "北京");
            Settings.System.putString(cr, "area", "海淀");
            Settings.System.putString(cr, "location", "北京_北京_海淀");
        }
        Intent intent = new Intent(Intent.ACTION_MAIN).setComponent(
                new ComponentName("com.renmetor.launcher", "com.renmetor.weather.WeatherActivity"));
        activity = Robolectric.buildActivity(WeatherActivity.class, intent).setup().get();
        runStartedServices();
        return activity;
    }

    /** Five days of the same weather. */
    private static String[] week(String type) {
        String[] days = new String[5];
        for (int i = 0; i < 5; i++) {
            days[i] = day((14 + i) + "日", type, type, 16, 8);
        }
        return days;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int resOf(Drawable d) {
        return d instanceof BitmapDrawable ? shadowOf(((BitmapDrawable) d).getBitmap()).getCreatedFromResId() : 0;
    }

    private void key(int code) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    @Test
    public void showsTheWeatherOfTheChosenCityWithIconsAndBackgroundByWeatherAndTime() throws Exception {
        start(true);
        View layout = activity.findViewById(R.id.weather_layout);
        ImageView icon = activity.findViewById(R.id.current_weather_icon);
        waitUntil(() -> resOf(layout.getBackground()) == R.drawable.weather_bg_cloudy);
        assertEquals(R.drawable.ic_weather_duoyun_daytime, resOf(icon.getDrawable()));
        assertEquals("海淀", text(R.id.current_city));
        assertEquals("11", text(R.id.temp));
        assertEquals("多云", text(R.id.current_weather));
        assertEquals("北风3级", text(R.id.current_wind));
        assertEquals("2026-03-14", text(R.id.publish_date));
        // the five-day strip: dates from the day of the data, "day to night" weather, temperatures
        View second = activity.findViewById(R.id.weather_second_day);
        assertEquals("周日(3月15日)", ((TextView) second.findViewById(R.id.dayInfo_date)).getText().toString());
        assertEquals("小雨转中雨", ((TextView) second.findViewById(R.id.dayInfo_weatherText)).getText().toString());
        assertEquals("13℃/2℃", ((TextView) second.findViewById(R.id.dayInfo_temp)).getText().toString());
        assertEquals("周六(3月14日)", ((TextView) activity.findViewById(R.id.weather_first_day)
                .findViewById(R.id.dayInfo_date)).getText().toString());
        // air quality of the city (Beijing is a municipality: asked by province)
        assertEquals("轻度污染", text(R.id.weather_quality));
        assertEquals(3f, ((RatingBar) activity.findViewById(R.id.mRatingBar)).getRating(), 0f);
    }

    @Test
    public void theIconOfTodayIsTheNightOneAtNight() throws Exception {
        WeatherTestSupport.localTime(21, 0);
        start(true);
        ImageView icon = activity.findViewById(R.id.current_weather_icon);
        waitUntil(() -> resOf(icon.getDrawable()) == R.drawable.ic_weather_duoyun_night);
        ImageView first = activity.findViewById(R.id.weather_first_day).findViewById(R.id.dayInfo_weatherImage);
        assertEquals(R.drawable.ic_weather_duoyun_night, resOf(first.getDrawable()));
        // later days are shown by their day weather
        ImageView fifth = activity.findViewById(R.id.weather_fifth_day).findViewById(R.id.dayInfo_weatherImage);
        assertEquals(R.drawable.ic_weather_qing_daytime, resOf(fifth.getDrawable()));
    }

    @Test
    public void choosingProvinceCityAndCountyKeepsTheChoiceAndReloadsTheWeather() throws Exception {
        start(false);
        Thread.sleep(1000); // keys are taken one second after the screen opens
        activity.findViewById(R.id.btn_choose_city).performClick();
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals("北京", text(R.id.current_province));
        key(KeyEvent.KEYCODE_DPAD_DOWN);  // 上海
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.KEYCODE_DPAD_DOWN);  // 闵行, the county after 上海
        assertEquals("上海", text(R.id.current_province));
        assertEquals("闵行", text(R.id.current_country));
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        android.content.ContentResolver cr = activity.getContentResolver();
        assertEquals("上海_上海_闵行", Settings.System.getString(cr, "location"));
        assertEquals("闵行", Settings.System.getString(cr, "area"));
        runStartedServices();
        waitUntil(() -> text(R.id.temp).equals("13"));
        assertEquals("闵行", text(R.id.current_city));
        assertTrue(activity.findViewById(R.id.btn_choose_city).isShown());
    }

    @Test
    public void withoutNetworkAndKeptWeatherTheScreenSaysThereIsNoNetwork() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        start(true);
        assertEquals("网络未连接，无法获取天气信息", text(R.id.text_weather_not_available));
        assertEquals("网络未连接，请检查网络设置", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_pm).getVisibility());
        assertEquals("_ _", text(R.id.temp));
    }

    @Test
    public void pmAndLifeIndexScreensShowTheKeptData() throws Exception {
        start(true);
        activity.findViewById(R.id.btn_pm).performClick();
        Activity pm = Robolectric.buildActivity(PmActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("120", ((TextView) pm.findViewById(R.id.pm_aqi)).getText().toString());
        assertEquals("轻度污染", ((TextView) pm.findViewById(R.id.pm_quality)).getText().toString());
        assertEquals("91", ((TextView) pm.findViewById(R.id.pm25_value)).getText().toString());
        assertEquals(4f, ((RatingBar) pm.findViewById(R.id.pm25_rating_bar)).getRating(), 0f);
        assertEquals(pm.getString(R.string.weather_pm_health_2),
                ((TextView) pm.findViewById(R.id.pm_health)).getText().toString());
        assertEquals("8:00发布", ((TextView) pm.findViewById(R.id.publish_time)).getText().toString());

        activity.findViewById(R.id.btn_life_index).performClick();
        Activity life = Robolectric.buildActivity(LifeIndexActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        GridView grid = life.findViewById(R.id.life_index_grid_view);
        assertEquals(9, grid.getAdapter().getCount());
        View last = grid.getAdapter().getView(8, null, grid);
        assertEquals("旅游", ((TextView) last.findViewById(R.id.LifeIndex_indexTitle)).getText().toString());
        assertEquals("值8", ((TextView) last.findViewById(R.id.index_value)).getText().toString());
        // a long advice is cut after its second clause, without its conjunctions
        assertEquals("天气较好，风力稍强", ((TextView) last.findViewById(R.id.index_detail)).getText().toString());
    }

    @Test
    public void refreshUpdatesTheDataAndOfflineTheScreenSaysSo() throws Exception {
        start(true);
        write(data, "weather/weather.json", "{\"海淀\":" + record("5", week("晴")) + "}");
        activity.findViewById(R.id.btn_refresh).performClick();
        assertEquals(2, runStartedServices());
        ShadowLooper.idleMainLooper(400, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals("5", text(R.id.temp));
        assertEquals("天气更新成功", ShadowToast.getTextOfLatestToast());

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.findViewById(R.id.btn_refresh).performClick();
        assertEquals("网络未连接，请检查网络设置", ShadowToast.getTextOfLatestToast());
        assertEquals(0, runStartedServices());
    }
}
