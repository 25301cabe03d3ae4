/*
 * Tests the weather screens against a stub server that serves JSON files written into a temporary
 * folder: a five-day record for 海淀, a record for 上海 and air quality for 北京. setUp resets shared
 * singletons, writes the files, starts the server and sets the local clock to noon, keeping the
 * previous zone for tearDown to restore. Each test opens WeatherActivity by component name and
 * runs the services it started so the data is fetched. It then checks text views and identifies
 * drawables by the resource they were decoded from. The PM and life-index screens are built from
 * the intents the weather screen starts.
 */
package com.renmetor.weather;

import static com.renmetor.weather.WeatherTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.drawable.*;
import android.net.*;
import android.provider.*;
import android.view.*;
import android.widget.*;
import java.io.*;
import java.time.*;
import java.time.format.*;
import java.util.*;
import java.util.concurrent.*;
import org.junit.*;
import org.junit.rules.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import stubserver.StubServer;

/**
 * Legacy graphics keeps Robolectric's shadow bitmaps, which resOf reads for the resource a bitmap
 * was created from.
 */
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
        // weather.json is keyed by area; the first record argument shows up as the current
        // temperature (11 for 海淀, 13 for 上海), and each day carries a date label, day and night
        // weather, a high and a low.
        write(data, "weather/weather.json", "{\"海淀\":" + record("11", day("14日", "多云", "晴", 15, 3),
                day("15日", "小雨", "中雨转大雨", 13, 2), day("16日", "阴", "阴", 10, 1), day("17日", "小雪", "小雪", 9, 0),
                day("18日", "晴", "晴", 12, 1)) + ",\"上海\":" + record("13", week("小雨")) + "}");
        write(data, "weather/pm25.json", "{\"北京\":{\"aqi\":\"120\",\"quality\":\"轻度污染\",\"pm2_5\":\"91\",\"pm10\":\"130\","
                + "\"so2\":\"12\",\"no2\":\"58\",\"o3\":\"40\",\"co\":\"1.2\",\"time_point\":\"2026-03-14T08:00:00Z\"}}");
        StubServer.start(data);
        // localTime returns the zone in force before it changed the clock; tearDown puts that zone
        // back.
        zone = WeatherTestSupport.localTime(12, 0);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /** Opens the weather as the app grid does, by component name; chosen: Beijing Haidian. */
    private void start(boolean chosen) throws Exception {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        // The location value joins province, city and county with underscores, the same form the
        // chooser saves.
        if (chosen) {
            Settings.System.putString(cr, "province", "北京");
            Settings.System.putString(cr, "city", "北京");
            Settings.System.putString(cr, "area", "海淀");
            Settings.System.putString(cr, "location", "北京_北京_海淀");
        }
        activity = Robolectric.buildActivity(WeatherActivity.class, new Intent(Intent.ACTION_MAIN).setComponent(
                new ComponentName("com.renmetor.launcher", "com.renmetor.weather.WeatherActivity"))).setup().get();
        // Runs the services the activity started, so data is fetched from the stub server before
        // the test looks at the screen.
        runStartedServices();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String text(int day, int id) {
        return ((TextView) activity.findViewById(day).findViewById(id)).getText().toString();
    }

    private static int resOf(Drawable d) {
        // Resource ID a bitmap was decoded from; any other drawable, or none, gives 0.
        return d instanceof BitmapDrawable ? shadowOf(((BitmapDrawable) d).getBitmap()).getCreatedFromResId() : 0;
    }

    private int icon(int day) {
        return resOf(((ImageView) activity.findViewById(day).findViewById(R.id.dayInfo_weatherImage)).getDrawable());
    }

    private void key(int code) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        // Advances the main looper by 300 ms so the handlers posted by the key run.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    private NetworkInfo online;

    private void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the first active network seen so it can be put back after being cleared; the first
        // call must come while a network is active.
        online = online == null ? cm.getActiveNetworkInfo() : online;
        shadowOf(cm).setActiveNetworkInfo(on ? online : null);
    }

    @Test
    public void showsTheWeatherOfTheChosenCityWithIconAndBackgroundByWeatherAndTime() throws Exception {
        // 21:00 local time makes it night, which selects today's night icon.
        WeatherTestSupport.localTime(21, 0);
        start(true);
        View layout = activity.findViewById(R.id.weather_layout);
        // The background follows today's day weather, 多云, so the wait is for the cloudy
        // background.
        waitUntil(() -> resOf(layout.getBackground()) == R.drawable.weather_bg_cloudy);
        // at night today has the night icon, the days after their day icons
        ImageView icon = activity.findViewById(R.id.current_weather_icon);
        assertEquals(R.drawable.ic_weather_duoyun_night, resOf(icon.getDrawable()));
        assertEquals(R.drawable.ic_weather_duoyun_night, icon(R.id.weather_first_day));
        assertEquals(R.drawable.ic_weather_qing_daytime, icon(R.id.weather_fifth_day));
        // the record is published today, whatever day its data file was written
        LocalDate today = LocalDate.now();
        assertEquals("海淀 11 多云 北风3级 湿度 31% " + today, text(R.id.current_city) + " " + text(R.id.temp) + " "
                + text(R.id.current_weather) + " " + text(R.id.current_wind) + " " + text(R.id.current_humidity) + " "
                + text(R.id.publish_date));
        // the five-day strip: date from today on, day and night weather, high and low
        DateTimeFormatter day = DateTimeFormatter.ofPattern("EEE(M月d日)", Locale.CHINA);
        assertEquals(day.format(today), text(R.id.weather_first_day, R.id.dayInfo_date));
        // The shown weather joins the day weather with the part of the night weather before 转, so
        // 小雨 and 中雨转大雨 read 小雨转中雨; temperatures are high, then low.
        assertEquals(day.format(today.plusDays(1)) + " 小雨转中雨 13℃/2℃", text(R.id.weather_second_day, R.id.dayInfo_date) + " "
                + text(R.id.weather_second_day, R.id.dayInfo_weatherText) + " "
                + text(R.id.weather_second_day, R.id.dayInfo_temp));
        assertEquals(day.format(today.plusDays(4)), text(R.id.weather_fifth_day, R.id.dayInfo_date));
        // air quality: Beijing is a municipality, asked for by province
        assertEquals("轻度污染", text(R.id.weather_quality));
        // An AQI of 120, rated 轻度污染, expects three stars.
        assertEquals(3f, ((RatingBar) activity.findViewById(R.id.mRatingBar)).getRating(), 0f);
    }

    @Test
    public void choosingProvinceCityAndCountyKeepsTheChoiceAndReloadsTheWeather() throws Exception {
        start(false);
        Thread.sleep(1000); // keys are taken a second after the screen opens
        activity.findViewById(R.id.btn_choose_city).performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals("北京", text(R.id.current_province));
        // The four keys must leave the chooser on province 上海 and county 闵行.
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("上海 闵行", text(R.id.current_province) + " " + text(R.id.current_country));
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        // CENTER saves the choice in Settings.System as province_city_county.
        assertEquals("上海_上海_闵行", Settings.System.getString(activity.getContentResolver(), "location"));
        runStartedServices();
        // weather.json has no 闵行 entry, yet the 上海 record's temperature 13 must appear under the
        // name 闵行.
        waitUntil(() -> text(R.id.temp).equals("13"));
        assertEquals("闵行", text(R.id.current_city));
    }

    @Test
    public void pmAndLifeIndexScreensShowTheKeptData() throws Exception {
        start(true);
        activity.findViewById(R.id.btn_pm).performClick();
        // time_point 08:00:00Z is shown as 8:00, and a PM2.5 of 91 expects four stars and the
        // second health message.
        Activity pm = Robolectric.buildActivity(PmActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("120 轻度污染 91 8:00发布", ((TextView) pm.findViewById(R.id.pm_aqi)).getText() + " "
                + ((TextView) pm.findViewById(R.id.pm_quality)).getText() + " "
                + ((TextView) pm.findViewById(R.id.pm25_value)).getText() + " "
                + ((TextView) pm.findViewById(R.id.publish_time)).getText());
        assertEquals(4f, ((RatingBar) pm.findViewById(R.id.pm25_rating_bar)).getRating(), 0f);
        assertEquals(pm.getString(R.string.weather_pm_health_2), ((TextView) pm.findViewById(R.id.pm_health)).getText());

        activity.findViewById(R.id.btn_life_index).performClick();
        Activity life = Robolectric.buildActivity(LifeIndexActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        GridView grid = life.findViewById(R.id.life_index_grid_view);
        // Nine life indices; the ninth, at position 8, is travel with value 值8.
        assertEquals(9, grid.getAdapter().getCount());
        View last = grid.getAdapter().getView(8, null, grid);
        // a long advice is cut after its second clause, without its conjunctions
        assertEquals("旅游 值8 天气较好，风力稍强", ((TextView) last.findViewById(R.id.LifeIndex_indexTitle)).getText() + " "
                + ((TextView) last.findViewById(R.id.index_value)).getText() + " "
                + ((TextView) last.findViewById(R.id.index_detail)).getText());
    }

    @Test
    public void aThreeDayForecastAndAnIncompleteLifeIndexShowWhatTheyHave() throws Exception {
        // Only three days, with the travel advice rewritten as one long clause and the car-wash
        // index renamed so it is not found.
        write(data, "weather/weather.json", "{\"海淀\":" + record("11", day("14日", "多云", "晴", 15, 3),
                day("15日", "小雨", "小雨", 13, 2), day("16日", "阴", "阴", 10, 1))
                .replace("但因风力稍强，户外可选择对风力要求不高的运动。", "户外可选择对风力要求不高的运动和郊游活动")
                .replace("洗车指数", "其他指数") + "}");
        start(true);
        // The third day shows 10℃/1℃, and the fourth day, which has no data, shows an empty date.
        assertEquals("海淀 10℃/1℃ ", text(R.id.current_city) + " " + text(R.id.weather_third_day, R.id.dayInfo_temp)
                + " " + text(R.id.weather_forth_day, R.id.dayInfo_date));

        activity.findViewById(R.id.btn_life_index).performClick();
        Activity life = Robolectric.buildActivity(LifeIndexActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        GridView grid = life.findViewById(R.id.life_index_grid_view);
        // Position 6 is the car-wash index, blank here; position 8 is travel.
        View car = grid.getAdapter().getView(6, null, grid);
        View travel = grid.getAdapter().getView(8, null, grid);
        // an advice of one long clause is kept whole; a missing index is blank
        assertEquals("| 天气较好，户外可选择对风力要求不高的运动和郊游活动", ((TextView) car.findViewById(R.id.index_value)).getText()
                + "| " + ((TextView) travel.findViewById(R.id.index_detail)).getText());
    }

    @Test
    public void offlineTheScreenSaysSoAndRefreshUpdatesTheData() throws Exception {
        // Clears the active network before the screen opens.
        network(false);
        start(true);
        assertEquals("网络未连接，无法获取天气信息", text(R.id.text_weather_not_available));
        assertTrue(ShadowToast.showedToast("网络未连接，请检查网络设置"));
        assertEquals(View.GONE, activity.findViewById(R.id.btn_pm).getVisibility());
        activity.findViewById(R.id.btn_refresh).performClick();
        // Refreshing while offline starts no service.
        assertEquals(0, runStartedServices());

        network(true);
        activity.findViewById(R.id.btn_refresh).performClick();
        // Back online, refresh starts two services, and after 400 ms of looper time the 海淀
        // temperature 11 and the success toast must appear.
        assertEquals(2, runStartedServices());
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertEquals("11", text(R.id.temp));
        assertTrue(ShadowToast.showedToast("天气更新成功"));
    }
}
