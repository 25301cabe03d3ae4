/*
 * Robolectric tests that drive UpdateService through broadcasts and its static starters, run the
 * queued service intents by hand, and check what ConfigManager keeps, what the UpdateNotifier
 * listener hears and which update alarms are set. setUp resets the singletons, writes the server's
 * JSON into a temporary folder that StubServer serves, and registers a listener that records each
 * weather result. localTime changes the default time zone, so setUp saves it and tearDown puts it
 * back. The helpers broadcast, alarms and next read the Android shadows; next gives the alarms as
 * local times.
 */
package com.renmetor.weather.service;

import static com.renmetor.weather.WeatherTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.*;
import android.os.*;
import com.renmetor.weather.*;
import com.renmetor.weather.model.*;
import java.io.*;
import java.nio.file.*;
import java.util.*;
import org.json.*;
import org.junit.*;
import org.junit.rules.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File data;
    private TimeZone zone;
    private Application app;
    private ConfigManager config;
    private final List<Boolean> weatherResults = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // This runs before ConfigManager.getInstance, so config is bound to this test's
        // application and not to one kept by an earlier test.
        WeatherTestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        config = ConfigManager.getInstance(app);
        data = tmp.newFolder();
        write(data, "weather/weather.json", "{\"北京\":" + record("12", week("晴")) + "}");
        write(data, "weather/pm25.json", "{\"北京\":{\"aqi\":\"120\"},\"广州\":{\"aqi\":\"38\"}}");
        write(data, "weather/citydata.json", "{\"ver\":\"7762\",\"provinces\":[{\"name\":\"湖北\",\"cities\":"
                + "[{\"name\":\"武汉\",\"counties\":[\"武汉\",\"黄陂\"]}]}]}");
        // Later write calls on data change what the next request gets; the second test also counts
        // lines of received/weather.log under data to tell whether a request was made.
        StubServer.start(data);
        zone = TimeZone.getDefault();
        // Weather results are appended in the order they arrive, so a list such as [false, false]
        // means two failed updates; PM results are ignored.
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

    private void broadcast(String action) throws Exception {
        app.sendBroadcast(new Intent(action));
        // Idling the main looper lets the receivers handle the broadcast before the test counts
        // started services.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<ScheduledAlarm> alarms() {
        List<ScheduledAlarm> alarms = new ArrayList<>();
        for (ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // Only alarms whose saved action starts with "com.letv.action.update_" are kept; any
            // other alarm the program sets is left out.
            if (shadowOf(alarm.operation).getSavedIntent().getAction().startsWith("com.letv.action.update_")) {
                alarms.add(alarm);
            }
        }
        return alarms;
    }

    /** The next weather updates, as sorted "HH:mm:ss action" of local time. */
    private List<String> next() {
        List<String> next = new ArrayList<>();
        for (ScheduledAlarm alarm : alarms()) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(alarm.triggerAtTime);
            // substring(23) drops that 23-character prefix, so "com.letv.action.update_weather"
            // becomes "weather". %tT prints HH:mm:ss in the default zone that localTime set, and
            // sorting the strings orders them by time, then by action.
            next.add(String.format("%tT %s", c, shadowOf(alarm.operation).getSavedIntent().getAction().substring(23)));
        }
        next.sort(null);
        return next;
    }

    @Test
    public void bootAndConnectivityStartTheUpdatesWhichKeepTheDataAndSetTheNextOnes() throws Exception {
        // The default zone is shifted so the wall clock reads 16:20, whatever the machine's time.
        WeatherTestSupport.localTime(16, 20);
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        // The count covers only UpdateService intents; intents for other components are drawn from
        // the queue and skipped.
        assertEquals(3, runStartedServices());
        assertEquals("北京", new JSONObject(config.loadWeatherInfo()).getString("city"));
        assertEquals("120", new JSONObject(config.loadPmInfo()).getString("aqi"));
        assertEquals(Arrays.asList("北京", "广州"), config.getPmCitys());
        assertEquals(Arrays.asList(true), weatherResults);
        // 18:01 is within three hours of 16:20
        assertEquals(Arrays.asList("18:01:00 pm", "18:01:00 weather"), next());

        broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
        // A connectivity change queues the same number of service intents as boot.
        assertEquals(3, runStartedServices());

        // the city action (sent when a city is chosen) keeps the newer city lists
        UpdateService.sendUpdateCityBroadcast(app);
        // Idling delivers the city broadcast, so its service intent is queued before it is run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, runStartedServices());
        assertEquals("7762", config.loadCityVersion());
        assertEquals("黄陂", CityDataManager.getInstance().getCountryByProvinceAndCity("湖北", "武汉", 1));

        // a version with one digit more is newer
        write(data, "weather/citydata.json", "{\"ver\":\"10000\",\"provinces\":[{\"name\":\"湖北\",\"cities\":"
                + "[{\"name\":\"武汉\",\"counties\":[\"武汉\",\"江夏\"]}]}]}");
        UpdateService.sendUpdateCityBroadcast(app);
        shadowOf(Looper.getMainLooper()).idle();
        runStartedServices();
        assertEquals("江夏", CityDataManager.getInstance().getCountryByProvinceAndCity("湖北", "武汉", 1));
    }

    @Test
    public void failedUpdatesKeepTheOldDataAndStillComeAgain() throws Exception {
        config.saveWeatherInfo("old");
        config.savePmInfo("old");
        config.setCity("深圳");
        config.setLocation("广东_深圳_深圳");
        WeatherTestSupport.localTime(15, 0);
        // Both starters queue intents; runStartedServices runs them in the order they were
        // started.
        UpdateService.updateWeatherData(app);
        UpdateService.updatePmData(app);
        runStartedServices();
        // no weather for Shenzhen (404), its PM answer has area null: nothing is kept
        assertEquals("old old", config.loadWeatherInfo() + " " + config.loadPmInfo());
        assertEquals(Arrays.asList(false), weatherResults);
        // 18:01 is not within three hours of 15:00: three hours on
        assertEquals(2, alarms().size());
        for (ScheduledAlarm alarm : alarms()) {
            // Each alarm must fire within one minute of three hours from now.
            assertTrue(Math.abs(alarm.triggerAtTime - System.currentTimeMillis() - 3 * 3600000L) < 60000);
        }

        // offline nothing is asked, the listeners hear of the failure, the next update is set
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        WeatherTestSupport.localTime(4, 30);
        // The request log's line count taken before the update is compared after it, so an equal
        // count means no request reached the server.
        long asked = Files.readAllLines(new File(data, "received/weather.log").toPath()).size();
        UpdateService.updateWeatherData(app);
        runStartedServices();
        assertEquals(asked, Files.readAllLines(new File(data, "received/weather.log").toPath()).size());
        assertEquals(Arrays.asList(false, false), weatherResults);
        // At 04:30 local time the earliest sorted entry must be the 06:01 weather update.
        assertEquals("06:01:00 weather", next().get(0));
    }
}
