/*
 * Runs UpdateService's actions one at a time against a StubServer on each test's own folder and
 * checks their effects. The checks cover alarms set and cleared, play URLs fetched, channel-list
 * requests, the city kept from an IP lookup, the server clock taken and an upgrade check skipped
 * without network. Each action is started by building the service with its intent and calling
 * startCommand. Asynchronous results are waited for with until.
 */
package com.renmetor.launcher.service;

import static com.renmetor.launcher.SettingsTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import com.renmetor.launcher.util.PreferenceHelper;
import com.renmetor.lib.jlibs.TimeSync;
import com.renmetor.lib.vod.SearchManager;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowAlarmManager;
import stubserver.StubServer;

/** UpdateService's actions, each started as the program starts it. */
@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private Application app;

    @Before
    public void setUp() throws Exception {
        freshProcess();
        StubServer.start(data.getRoot());
        app = RuntimeEnvironment.getApplication();
    }

    private void run(Intent intent) {
        // Creates the service and delivers the intent to onStartCommand with flags 0 and start id
        // 1.
        Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1);
    }

    private void run(String action) {
        // The intent is given an explicit component so it goes to UpdateService directly.
        run(new Intent(action).setClass(app, UpdateService.class));
    }

    /** Repeating alarms: the action they start and their interval. */
    private Map<String, Long> alarms() {
        // Maps each alarm's action to its repeat interval; if one action had two alarms, the later
        // one would overwrite the earlier.
        Map<String, Long> out = new HashMap<>();
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            out.put(shadowOf(a.operation).getSavedIntent().getAction(), a.getIntervalMs());
        }
        return out;
    }

    @Test
    public void autoUpdateSetsTheAlarmsAndFetchesThePlayUrls() throws Exception {
        write(data.getRoot(), "playurl/list.json", "[{\"name\":\"letv\",\"areaName\":\"北京\",\"code\":\"bj\"}]");
        Field list = field(SearchManager.class, "mPlayUrlList");
        // The list is emptied so that the wait below passes only once the service has fetched it
        // again.
        list.set(SearchManager.getInstance(app), null);
        run(startedService("com.renmetor.action.auto-update.start")); // asked for by the application's start
        Map<String, Long> alarms = alarms();
        for (String a : new String[] {"HOT", "MOVIE", "SOAP_OPERA", "ANIME", "VARIETY", "YOU_LIKE", "APP_ICON_LIST",
                "CHANNEL_LIST"}) {
            // Each of the eight update actions must repeat every 10 hours; the action name is the
            // message when one is missing.
            assertEquals(a, Long.valueOf(AlarmManager.INTERVAL_HOUR * 10), alarms.get("qsp.intent.action.UPDATE_" + a));
        }
        assertEquals(Long.valueOf(AlarmManager.INTERVAL_HOUR), alarms.get("qsp.intent.action.UPDATE_SERVER_TIME"));
        // The reflective read throws a checked exception, which the lambda turns into an
        // AssertionError.
        until(() -> {
            try {
                return list.get(SearchManager.getInstance(app)) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        run("com.renmetor.action.auto-update.stop");
        // Stopping must remove the repeating update alarms; HOT and CHANNEL_LIST are the two
        // checked.
        assertFalse(alarms().containsKey("qsp.intent.action.UPDATE_HOT"));
        assertFalse(alarms().containsKey("qsp.intent.action.UPDATE_CHANNEL_LIST"));
    }

    @Test
    public void channelListActionAsksForTheChannels() throws Exception {
        run("qsp.intent.action.UPDATE_CHANNEL_LIST");
        until(() -> {
            try {
                // The tabs around the path make the match hit a whole path field in the request
                // log, not a longer path that starts with it.
                return received(data.getRoot()).contains("\t/iptv/api/live/playlist/channellist\t");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void ipActionKeepsTheCityOfTheAskingAddress() throws Exception {
        write(data.getRoot(), "ip/lookup.json", "{\"127.0.0.1\":{\"province\":\"浙江\",\"city\":\"杭州\"}}");
        run("com.renmetor.launcher.ip_address_create");
        until(() -> "杭州".equals(PreferenceHelper.getDefPref(app).getString("tv_location", null)));
    }

    @Test
    public void serverTimeActionTakesTheServersClock() throws Exception {
        // Zeroed first so the wait can tell when the server's time has been applied.
        TimeSync.calendar.setTimeInMillis(0);
        run("qsp.intent.action.UPDATE_SERVER_TIME");
        until(() -> TimeSync.calendar.getTimeInMillis() != 0);
        // The server's clock and the local one should agree within 5 s.
        assertTrue(Math.abs(TimeSync.calendar.getTimeInMillis() - System.currentTimeMillis()) < 5000);
    }

    @Test
    public void versionActionWithoutNetworkReportsIt() throws Exception {
        // With no active network the action must broadcast the connect error.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        run("qsp.intent.action.UPDATE_VERSION");
        assertNotNull(broadcast("com.renmetor.launcher.action.net.connect.error"));
        // The request log must show that no upgrade profile was asked for.
        assertFalse(received(data.getRoot()).contains("getUpgradeProfile"));
    }
}
