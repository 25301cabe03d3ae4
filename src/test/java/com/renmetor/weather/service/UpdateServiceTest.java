package com.renmetor.weather.service;

import static com.renmetor.weather.WeatherTestSupport.day;
import static com.renmetor.weather.WeatherTestSupport.record;
import static com.renmetor.weather.WeatherTestSupport.runStartedServices;
import static com.renmetor.weather.WeatherTestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.renmetor.weather.WeatherTestSupport;
import com.renmetor.weather.model.CityDataManager;
import com.renmetor.weather.model.ConfigManager;
import com.renmetor.weather.model.WeatherInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File data;
    private TimeZone zone;
    private Application app;
    private final List<Boolean> weatherResults = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        WeatherTestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        data = tmp.newFolder();
        write(data, "weather/weather.json", "{\"北京\":" + record("12", day("14日", "晴", "晴", 15, 3)) + "}");
        write(data, "weather/pm25.json", "{\"北京\":{\"aqi\":\"120\",\"quality\":\"轻度污染\"},\"广州\":{\"aqi\":\"38\"}}");
        write(data, "weather/citydata.json", "{\"ver\":\"7762\",\"provinces\":[{\"name\":\"湖北\",\"cities\":"
                + "[{\"name\":\"武汉\",\"counties\":[\"武汉\",\"黄陂\"]}]}]}");
        WeatherTestSupport.startServer(data);
        zone = TimeZone.getDefault();
        UpdateNotifier.getInstance().registerUpdateListener(new UpdateNotifier.UpdateListener() {
            @Override
            public void onWeatherUpdated(boolean isUpdated) {
                weatherResults.add(isUpdated);
            }

            @Override
            public void onPmDataUpdated(boolean isUpdated) {
            }
        });
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /** The alarms of the weather updates. */
    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        List<ShadowAlarmManager.ScheduledAlarm> alarms = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm
                : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getAction().startsWith("com.letv.action.update_")) {
                alarms.add(alarm);
            }
        }
        return alarms;
    }

    /** When the weather updates come next, sorted. */
    private List<String> next() {
        List<String> next = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms()) {
            next.add(when(alarm));
        }
        next.sort(null);
        return next;
    }

    /** Local "HH:mm:ss" of an alarm and the action it starts. */
    private static String when(ShadowAlarmManager.ScheduledAlarm alarm) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(alarm.triggerAtTime);
        return String.format("%02d:%02d:%02d %s", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
                c.get(Calendar.SECOND), shadowOf(alarm.operation).getSavedIntent().getAction());
    }

    @Test
    public void bootAndConnectivityStartTheUpdatesWhichKeepTheDataAndSetTheNextAlarms() throws Exception {
        WeatherTestSupport.localTime(16, 20);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, runStartedServices());
        ConfigManager config = ConfigManager.getInstance(app);
        assertEquals("北京", WeatherInfo.createWeatherInfo(new JSONObject(config.loadWeatherInfo())).getCity());
        assertEquals("120", new JSONObject(config.loadPmInfo()).getString("aqi"));
        assertEquals(Arrays.asList("北京", "广州"), config.getPmCitys());
        assertEquals(Arrays.asList(true), weatherResults);
        // 16:20 is within three hours of 18:01, so both updates come again then
        assertEquals(Arrays.asList("18:01:00 com.letv.action.update_pm", "18:01:00 com.letv.action.update_weather"), next());

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, runStartedServices());

        // the city action (sent when a city is chosen) fetches the newer city lists and keeps them
        UpdateService.sendUpdateCityBroadcast(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, runStartedServices());
        assertEquals("7762", config.loadCityVersion());
        assertEquals("黄陂", CityDataManager.getInstance().getCountryByProvinceAndCity("湖北", "武汉", 1));
    }

    @Test
    public void failedUpdatesKeepTheOldDataAndStillComeAgain() throws Exception {
        ConfigManager config = ConfigManager.getInstance(app);
        config.saveWeatherInfo("old");
        config.savePmInfo("old");
        config.setProvince("广东");
        config.setCity("深圳");
        config.setLocation("广东_深圳_深圳");
        WeatherTestSupport.localTime(15, 0);
        long start = System.currentTimeMillis();
        UpdateService.updateWeatherData(app);
        UpdateService.updatePmData(app);
        runStartedServices();
        // no weather for Shenzhen (404) and a PM answer of area null: nothing is kept
        assertEquals("old", config.loadWeatherInfo());
        assertEquals("old", config.loadPmInfo());
        assertEquals(Arrays.asList(false), weatherResults);
        // 15:00 is not within three hours of 18:01: three hours on
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms()) {
            long in = alarm.triggerAtTime - start;
            assertTrue(String.valueOf(in), in >= 3 * 3600000L && in < 3 * 3600000L + 60000L);
        }
        assertEquals(2, alarms().size());

        // offline nothing is asked: the listeners hear of the failure, the next update is set
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        WeatherTestSupport.localTime(4, 30);
        File log = new File(data, "received/weather.log");
        long asked = Files.readAllLines(log.toPath()).size();
        UpdateService.updateWeatherData(app);
        runStartedServices();
        assertEquals(asked, Files.readAllLines(log.toPath()).size());
        assertEquals(Arrays.asList(false, false), weatherResults);
        assertTrue(next().toString(), next().contains("06:01:00 com.letv.action.update_weather"));
    }

    @Test
    public void cityListsAreFetchedOnlyForANewerVersionWithProvinces() throws Exception {
        ConfigManager.getInstance(app).saveCityVersion("7762");
        UpdateService.sendUpdateCityBroadcast(app);
        shadowOf(Looper.getMainLooper()).idle();
        runStartedServices();
        // the same version: the bundled lists stay
        assertEquals(-1, CityDataManager.getInstance().getProvinceIndex("湖北"));
        assertEquals(0, CityDataManager.getInstance().getProvinceIndex("北京"));

        ConfigManager.getInstance(app).saveCityVersion("7761");
        write(data, "weather/citydata.json", "{\"ver\":\"7763\",\"provinces\":[]}");
        UpdateService.sendUpdateCityBroadcast(app);
        shadowOf(Looper.getMainLooper()).idle();
        runStartedServices();
        // a newer version without provinces is not kept
        assertEquals("7761", ConfigManager.getInstance(app).loadCityVersion());
        assertFalse(CityDataManager.getInstance().getProvinceCount() == 0);
    }
}
