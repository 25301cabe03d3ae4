/*
 * Sends the boot, alarm, connectivity and download-finished broadcasts to the app's manifest
 * receivers and checks what each receiver starts, schedules, notifies or shows. Each test begins
 * with freshProcess and a StubServer on its own temporary folder. Alarms are read back from
 * Robolectric's shadow AlarmManager by the action of the intent they fire. Weather refreshes are
 * caught by putting a list in place of DataManager's observers.
 */
package com.renmetor.launcher.receiver;

import static com.renmetor.launcher.SettingsTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import com.renmetor.launcher.R;
import android.content.*;
import android.content.pm.*;
import android.net.*;
import com.letv.infrastructure.version.*;
import com.renmetor.launcher.*;
import com.renmetor.launcher.upgrade.*;
import com.renmetor.launcher.util.*;
import com.renmetor.lib.alibs.receiver.*;
import com.renmetor.weather.model.*;
import java.lang.reflect.*;
import java.util.*;
import org.junit.*;
import org.junit.rules.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;
import stubserver.*;

/** Boot, alarm, connectivity and download-finished broadcasts, sent to the manifest's receivers. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private Application app;
    private AlarmManager am;

    @Before
    public void setUp() throws Exception {
        freshProcess();
        StubServer.start(data.getRoot());
        app = RuntimeEnvironment.getApplication();
        am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        idleFor(0);
    }

    /**
     * An implicit broadcast: it reaches whichever receivers declare the action, and idleFor(0)
     * then runs what they posted on the main looper.
     */
    private void send(String action) {
        app.sendBroadcast(new Intent(action));
        idleFor(0);
    }

    @Test
    public void bootCompletedStartsTheHomeScreenWhenTheSwitchIsOn() {
        otherDefaultLauncher();
        PreferenceHelper.setBootCompletedBg(app, PreferenceHelper.BOOT_COMPLETED_BG_OFF);
        send(Intent.ACTION_BOOT_COMPLETED);
        // With the switch off the boot broadcast must start nothing; this also leaves the queue
        // empty for the next check.
        assertNull(shadowOf(app).getNextStartedActivity());

        PreferenceHelper.setBootCompletedBg(app, PreferenceHelper.BOOT_COMPLETED_BG_ON);
        send(Intent.ACTION_BOOT_COMPLETED);
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(T2LauncherActivity.class.getName(), home.getComponent().getClassName());
    }

    /** Alarms set by AlarmReceiver, by action. */
    private Map<String, List<Long>> alarms() {
        // One action can have several alarms, e.g. two for day_night, so each action maps to a
        // list of trigger times.
        Map<String, List<Long>> out = new HashMap<>();
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            // The PendingIntent's saved intent is the one the alarm would fire, so its action
            // names the alarm.
            String action = shadowOf(a.operation).getSavedIntent().getAction();
            out.computeIfAbsent(action, k -> new ArrayList<>()).add(a.getTriggerAtMs());
        }
        return out;
    }

    /** Listens to DataManager, which has the last weather and nobody to register with. */
    private List<WeatherInfo> weatherListener() throws Exception {
        List<WeatherInfo> heard = new ArrayList<>();
        DataManager dm = DataManager.getInstance(app);
        // Gives DataManager a minimal parsed weather, so a refresh has something to notify.
        dm.notifyWeatherChanged(WeatherInfo.createWeatherInfo(new org.json.JSONObject(
                "{\"city\":\"北京\",\"forecast\":{\"weather\":[{\"day\":{},\"night\":{}}]},\"zhishus\":{\"zhishu\":[]}}")));
        @SuppressWarnings("unchecked")
        List<DataManager.OnWeatherChangedListener> observers = (List<DataManager.OnWeatherChangedListener>)
                field(DataManager.class, "mWeatherObservers").get(dm);
        // Start-up may have registered observers; clearing them means only the test's list hears
        // notifications.
        observers.clear();
        observers.add(heard::add);
        return heard;
    }

    @Test
    public void dayNightAndDateActionsRefreshTheWeatherAndOnlyTheDateSetsAlarms() throws Exception {
        List<WeatherInfo> heard = weatherListener();
        // Alarms set during start-up are cancelled, so alarms() shows only what the broadcasts
        // below set.
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            am.cancel(a.operation);
        }
        send("com.renmetor.action.alarm.day_night");
        assertEquals(1, heard.size());
        assertTrue(alarms().isEmpty());
        send(Intent.ACTION_DATE_CHANGED);
        assertEquals(2, heard.size());
        Map<String, List<Long>> alarms = alarms();
        // two day/night alarms: 06:00 and 18:00
        List<Integer> dayNightMinutes = new ArrayList<>();
        // Each trigger time becomes minutes since midnight in the default zone: 06:00 gives 360
        // and 18:00 gives 1080.
        for (long at : alarms.get("com.renmetor.action.alarm.day_night")) {
            Calendar dayNight = Calendar.getInstance();
            dayNight.setTimeInMillis(at);
            dayNightMinutes.add(dayNight.get(Calendar.HOUR_OF_DAY) * 60 + dayNight.get(Calendar.MINUTE));
        }
        // The order the alarms were scheduled in is not checked, so the list is sorted before it
        // is compared.
        Collections.sort(dayNightMinutes);
        assertEquals(List.of(6 * 60, 18 * 60), dayNightMinutes);
        // the new day in Beijing: 61 s after 23:59, one second into the day
        Calendar newDay = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
        newDay.setTimeInMillis(alarms.get("com.renmetor.action.alarm.new_day").get(0));
        // Seconds into the day in GMT+8: 00:00:01 gives 0*3600 + 0*60 + 1 = 1.
        assertEquals(1, newDay.get(Calendar.HOUR_OF_DAY) * 3600 + newDay.get(Calendar.MINUTE) * 60
                + newDay.get(Calendar.SECOND));
    }

    @Test
    public void newDayAlarmUpdatesTheChannelList() {
        send("com.renmetor.action.alarm.new_day");
        assertNotNull(startedService("qsp.intent.action.UPDATE_CHANNEL_LIST"));
    }

    @Test
    public void connectivityChangesReachTheHubsListeners() {
        List<Intent> heard = new ArrayList<>();
        // The hub forwards the connectivity broadcast to this listener, which records each intent.
        IBroadcastReceiver listener = (context, intent) -> heard.add(intent);
        ConnectivityReceiverHub.getInstance().addReceiver(listener);
        try {
            send(ConnectivityManager.CONNECTIVITY_ACTION);
            assertEquals(1, heard.size());
            // connected: the server time is fetched again
            assertNotNull(startedService("qsp.intent.action.UPDATE_SERVER_TIME"));
            // With no active network the next change counts as disconnected.
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            send(ConnectivityManager.CONNECTIVITY_ACTION);
            assertEquals(2, heard.size());
            // Drains every started service; none of them may be a server-time fetch while
            // disconnected.
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
                assertNotEquals("qsp.intent.action.UPDATE_SERVER_TIME", i.getAction());
            }
        } finally {
            // The hub is process-wide, so the listener is removed even when an assertion fails.
            ConnectivityReceiverHub.getInstance().removeReceiver(listener);
        }
    }

    @Test
    public void finishedBackgroundDownloadOffersTheInstall() {
        // A newer version with an APK URL, handed to checkVersion so a finished download has an
        // upgrade to offer.
        VersionJson info = new VersionJson();
        info.version = "1.1";
        info.update = "2";
        info.url = "http://api.hdtv.letv.com/iptv/apk/launcher-1.1.apk";
        UpgradeManager.getInstance(app).checkVersion(info);
        send("com.renmetor.action.download.finish");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Confirming the dialog must start a VIEW of the APK whose file name comes from the URL's
        // last segment, and broadcast FINISH_LAUNCHER.
        dialog.findViewById(R.id.ok).performClick();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertTrue(install.getData().getPath().endsWith("/launcher-1.1.apk"));
        assertNotNull(broadcast("com.renmetor.launcher.action.FINISH_LAUNCHER"));
    }
}
