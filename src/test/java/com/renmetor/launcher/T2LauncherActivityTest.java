/*
 * Robolectric tests that drive the launcher's home screen, T2LauncherActivity, from a cold start.
 * serve() writes a two-channel list into the temporary folder that StubServer serves, and
 * registers a media info provider that records every URL handed to the shadow media player in
 * played. start() builds the activity, fires the surface callbacks the players wait on, and blocks
 * until something plays. The tests then check desktop switching, intent extras, broadcasts,
 * upgrade prompts, booking reminders and back-to-exit through views, dialogs, toasts and played.
 * reset() clears the program's static singletons before the class and after each test, so no state
 * carries over between tests.
 */
package com.renmetor.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmetor.launcher.desktop.DesktopManager;
import com.renmetor.launcher.util.PreferenceHelper;
import com.renmetor.launcher.widget.DefinedDialog;
import com.renmetor.launcher.widget.FocusView;
import com.renmetor.launcher.widget.GestureView;
import com.renmetor.launcher.widget.OrderPromtDialog;
import com.renmetor.launcher.widget.UpgradePromptDialog;
import com.renmetor.livetv.view.AChannelsManager;
import com.altetro.live.OrderManager;
import com.altetro.live.data.OrderProgramData;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubserver.StubServer;

/** The home screen from the program's start, with the stand-in server serving two channels. */
@RunWith(RobolectricTestRunner.class)
public class T2LauncherActivityTest {
    /**
     * Root folder given to StubServer.start; write() places each response file at its path
     * relative to this root.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    /**
     * Every data source URL the shadow media player was given, in order. It is static so the
     * static helpers lastPlayed and the provider lambda can reach it, and it is cleared before
     * each wait for a new play.
     */
    private static final List<String> played = new ArrayList<>();
    private ActivityController<T2LauncherActivity> controller;
    private T2LauncherActivity home;
    /**
     * Whether the splash layout was visible right after create(); it is captured before the later
     * lifecycle steps, which hide it again.
     */
    private boolean splashShown;

    @BeforeClass
    public static void fresh() throws Exception {
        // Clears any singletons that earlier test classes left in the shared class loader before
        // the first test here runs.
        reset();
    }

    @After
    public void clear() throws Exception {
        reset();
    }

    /** The stand-in server with two channels, as the live TV endpoint serves them. */
    private void serve() throws Exception {
        // Only two channels are served; the channel with ename cctv1 comes first and is the one
        // played by default.
        write("live/channellist.json", "[" + channel(133, "cctv1", "CCTV-1") + ","
                + channel(134, "cctv2", "CCTV-2") + "]");
        StubServer.start(data.getRoot());
        // The provider runs once per data source the player opens. It reports a one-hour duration
        // (3600000 ms), so live playback never ends during a test.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            played.add(url(ds));
            return new ShadowMediaPlayer.MediaInfo(3600000, 0);
        });
        // Drops URLs left over from a previous test, because played is static.
        played.clear();
        until(AChannelsManager.getInstance()::isReady); // the start's own load, before this server had the data
        // Loads the list again now that the server holds the two channels; without this step the
        // manager keeps the result of its earlier load.
        AChannelsManager.getInstance().forceRequestChannelList();
    }

    private void write(String path, String text) throws Exception {
        File f = new File(data.getRoot(), path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Builds one channel entry with a single stream whose tv URL is derived from ename; tests
     * match played URLs against that URL by prefix.
     */
    private static String channel(int id, String ename, String name) {
        return "{\"channel\":{\"channelId\":" + id + ",\"channel_ename\":\"" + ename + "\",\"channelName\":\""
                + name + "\",\"sourceId\":\"2\",\"beginTime\":\"2015-01-01T00:00:00\"},\"stream\":[{\"rate\":\"1300\","
                + "\"clientProducts\":\"1014\",\"platform\":{\"tv\":\"http://live.example/" + ename + ".m3u8\"}}]}";
    }

    /** Starts the home screen (the splash's intent or another caller's) and lets live TV play. */
    private T2LauncherActivity start(Intent intent) {
        // Only create() runs here, so the splash's visibility can be read before start and resume
        // change it.
        controller = Robolectric.buildActivity(T2LauncherActivity.class, intent).create();
        splashShown = controller.get().findViewById(R.id.splash_rl).getVisibility() == View.VISIBLE;
        home = controller.start().postCreate(null).resume().visible().get();
        // Without this call the players' surfaces are never created and nothing reaches played, so
        // the wait below would time out after 30 s.
        surfaces(home.getWindow().getDecorView());
        until(() -> !played.isEmpty());
        return home;
    }

    /**
     * Index 1 shows the video desktop, 2 the live TV desktop and 3 the apps desktop, as the
     * assertions below check.
     */
    private static Intent desktop(int index) {
        return new Intent(RuntimeEnvironment.getApplication(), T2LauncherActivity.class)
                .putExtra("toDesktopIndex", index);
    }

    private int desktopIndex() {
        return DesktopManager.get(home).getCurrentDesktopIndex();
    }

    private int shown(int id) {
        return home.findViewById(id).getVisibility();
    }

    /**
     * Throws if nothing has played yet; callers use it only after start() has waited for a first
     * play.
     */
    private static String lastPlayed() {
        return played.get(played.size() - 1);
    }

    @Test
    public void startShowsSplashThenLiveTvPlayingWithTitleBar() throws Exception {
        serve();
        // A connected wired network is active while the splash runs; it is removed later to check
        // the title bar's network icon.
        shadowOf(connectivity()).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_ETHERNET, 0, true, true));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(5000); // the delivery channel's ad stays 5 s
        // Takes the activity the splash launched once its delay has passed; this intent is the one
        // the home screen starts with below.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(T2LauncherActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // On the first start the splash layout is visible at create and gone once the screen is
        // resumed.
        start(next);
        assertTrue(splashShown);
        assertEquals(View.GONE, shown(R.id.splash_rl));
        // Without an index extra the home screen opens on desktop 2, the live TV desktop, and
        // plays the first channel.
        assertEquals(2, desktopIndex());
        assertEquals(View.VISIBLE, shown(R.id.livetv_desktop));
        assertEquals(View.GONE, shown(R.id.apps_desktop));
        assertEquals(View.GONE, shown(R.id.video_desktop));
        assertTrue(lastPlayed(), lastPlayed().startsWith("http://live.example/cctv1.m3u8"));

        // The first instance is destroyed and played is cleared, so the next wait sees a play from
        // the new instance only.
        controller.pause().stop().destroy();
        played.clear();
        start(null); // the next start: no splash, and the title bar for a while
        assertFalse(splashShown);
        ViewGroup title = home.findViewById(R.id.title);
        assertEquals(View.VISIBLE, title.getVisibility());
        // Child 1 of the title bar shows the clock as HH:mm; child 0 holds the network icon.
        String time = ((TextView) title.getChildAt(1)).getText().toString();
        assertTrue(time, time.matches("\\d\\d:\\d\\d"));
        ImageView icon = (ImageView) title.getChildAt(0);
        // While the network is connected the icon's drawable level is at most 1.
        assertTrue(icon.getDrawable().getLevel() <= 1);
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        // Removing the active network and sending the connectivity broadcast moves the icon to
        // level 10.
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(0);
        assertEquals(10, icon.getDrawable().getLevel());
        assertTrue(home.findViewById(R.id.focus_view) instanceof FocusView);
    }

    @Test
    public void leftAndRightSwitchDesktopsAndTheChosenOneIsKept() throws Exception {
        serve();
        start(null);
        // LEFT moves from 2 to 1; RIGHT then goes back through 2 to 3 and stops there, because a
        // fourth press still leaves index 3.
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(1, desktopIndex());
        assertEquals(View.VISIBLE, shown(R.id.video_desktop));
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(2, desktopIndex());
        assertEquals(View.GONE, shown(R.id.video_desktop));
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(3, desktopIndex());
        assertEquals(View.VISIBLE, shown(R.id.apps_desktop));
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(3, desktopIndex());

        // Takes the gesture view's private listener by reflection so that flings can be simulated
        // through switchDestop.
        GestureView.GestureListener fling = (GestureView.GestureListener) field(home.findViewById(R.id.gesture_view), "mListener");
        // Argument 0 moves one desktop to the left (3 to 2) and argument 1 one to the right (2 to
        // 3), as the next assertions show.
        fling.switchDestop(0);
        idle(0);
        assertEquals(2, desktopIndex());
        assertEquals(View.GONE, shown(R.id.apps_desktop));
        fling.switchDestop(1);
        idle(0);
        assertEquals(3, desktopIndex());

        // The activity is stopped and restarted without being recreated; desktop 3 is still shown
        // afterwards and is also stored through PreferenceHelper.
        controller.pause().stop();
        controller.restart().start().resume();
        idle(0);
        assertEquals(3, desktopIndex());
        assertEquals(View.VISIBLE, shown(R.id.apps_desktop));
        assertEquals(3, PreferenceHelper.getDesktopIndex(home));
    }

    @Test
    public void extrasOpenADesktopAChannelOrASearch() throws Exception {
        serve();
        start(desktop(3));
        assertEquals(3, desktopIndex());
        assertEquals(View.VISIBLE, shown(R.id.apps_desktop));

        // A channelEname extra on desktop 2 switches live TV to that channel.
        controller.newIntent(desktop(2).putExtra("channelEname", "cctv2"));
        until(() -> lastPlayed().startsWith("http://live.example/cctv2.m3u8"));
        assertEquals(2, desktopIndex());
        assertEquals(View.GONE, shown(R.id.apps_desktop));

        // A searchKey extra opens desktop 1 and puts the key into its search box; 500 ms of looper
        // time lets the desktop switch finish.
        controller.newIntent(desktop(1).putExtra("searchKey", "新闻"));
        idle(500);
        assertEquals(1, desktopIndex());
        assertEquals(View.VISIBLE, shown(R.id.video_desktop));
        assertEquals("新闻", ((TextView) home.findViewById(R.id.search_edit)).getText().toString());
    }

    @Test
    public void broadcastsTurnTheVideoOffAndOnSwitchTheChannelAndFinish() throws Exception {
        serve();
        // The live TV view is visible even though the apps desktop is the one open.
        start(desktop(3));
        assertEquals(View.VISIBLE, shown(R.id.livetv_desktop));
        // The preference is set to off before the off broadcast, which hides the live TV view.
        PreferenceHelper.setVideoBackgroundStatus(home, PreferenceHelper.VIDEO_BACKGROUND_OFF);
        home.sendBroadcast(new Intent("com.letv.action.destop_video_off"));
        idle(0);
        assertEquals(View.GONE, shown(R.id.livetv_desktop));

        // The preference is set back to on and played is cleared, so the wait below needs a fresh
        // play.
        PreferenceHelper.setVideoBackgroundStatus(home, PreferenceHelper.VIDEO_BACKGROUND_ON);
        played.clear();
        home.sendBroadcast(new Intent("com.letv.action.destop_video_on"));
        until(() -> !played.isEmpty());
        assertEquals(View.VISIBLE, shown(R.id.livetv_desktop));
        assertEquals(3, desktopIndex());

        // switch_channel 1 moves to the next channel and also brings the home screen back to
        // desktop 2.
        home.sendBroadcast(new Intent("com.letv.action.destop_video_switch_channel").putExtra("switch_channel", 1));
        until(() -> lastPlayed().startsWith("http://live.example/cctv2.m3u8"));
        assertEquals(2, desktopIndex());
        assertEquals(View.GONE, shown(R.id.apps_desktop));

        home.sendBroadcast(new Intent("com.renmetor.launcher.action.FINISH_LAUNCHER"));
        idle(0);
        assertTrue(home.isFinishing());
    }

    /** The release the upgrade endpoint offers; below forceBelow the upgrade is a forced one. */
    private void release(String forceBelow) throws Exception {
        // One release offer for the launcher package at version 1.1, with a release note;
        // forceBelow is the force_below field.
        write("upgrade/releases.json", "[{\"package\":\"com.renmetor.launcher\",\"version\":\"1.1\",\"update\":\"1\","
                + "\"note\":\"Fixes\",\"url\":\"http://api.hdtv.letv.com/iptv/apk/launcher-1.1.apk\","
                + "\"force_below\":\"" + forceBelow + "\"}]");
    }

    /** The first start checks for an upgrade 10 s on: runs the update service it starts. */
    private void checkUpgrade() {
        // Ten seconds of looper time reach the delayed check, which starts the update service.
        idle(10000);
        Intent service;
        // Each call removes one started service, so services started earlier (with other actions)
        // are skipped until the update intent appears.
        do {
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!"qsp.intent.action.UPDATE_VERSION".equals(service.getAction()));
        // Robolectric records started services but does not run them, so the service is created
        // and given the command here.
        Robolectric.buildService(com.renmetor.launcher.service.UpdateService.class, service).create().startCommand(0, 1);
        // Waits until the service's reply has opened a dialog.
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void upgradeCheckFinishedOffersTheNewVersion() throws Exception {
        serve();
        // force_below 0.9 leads to the plain upgrade prompt; forceUpgradeAsksAndExitLeaves uses
        // 9.9 and gets the forced DefinedDialog instead.
        release("0.9");
        start(null);
        checkUpgrade();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof UpgradePromptDialog);
        // The title reads "new version found" followed by the offered version 1.1.
        assertEquals("发现新版本 1.1", text(prompt, R.id.custom_dialog_title));
        assertEquals("Fixes", text(prompt, R.id.custom_dialog_note_content));
    }

    @Test
    public void forceUpgradeAsksAndExitLeaves() throws Exception {
        serve();
        release("9.9");
        start(null);
        checkUpgrade();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof DefinedDialog);
        assertEquals(home.getString(R.string.ignore_backgoundgo_msg), text(ask, R.id.message));
        // Back does not close the forced dialog; only its cancel button does, and that also
        // finishes the home screen.
        ask.onBackPressed();
        assertTrue(ask.isShowing());
        ask.findViewById(R.id.cancle).performClick();
        assertFalse(ask.isShowing());
        assertTrue(home.isFinishing());
    }

    private static OrderProgramData booking(String ename, String title, long fromNow, long length) {
        OrderProgramData d = new OrderProgramData();
        d.channelEname = ename;
        d.programTitle = title;
        // Begin and end times are measured from now; for example fromNow 60000 and length 1800000
        // give a program that starts in 1 minute and ends 31 minutes from now.
        d.programBeginTimeMs = System.currentTimeMillis() + fromNow;
        d.programEndTimeMs = d.programBeginTimeMs + length;
        return d;
    }

    @Test
    public void minuteCheckRemindsOfABookingAndSwitchesToItsChannel() throws Exception {
        serve();
        start(null);
        OrderManager.getInstance().add(booking("cctv2", "新闻联播", 60000, 1800000));
        // The system sends the per-minute time tick, but not under Robolectric, so the test sends
        // it to run the booking check.
        home.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle(0);
        Dialog reminder = ShadowDialog.getLatestDialog();
        assertTrue(reminder instanceof OrderPromtDialog);
        String message = text(reminder, R.id.message);
        // The reminder names the program in 《》 and the channel by its display name.
        assertTrue(message, message.contains("《新闻联播》") && message.contains("CCTV-2"));

        // OK switches playback to the booked channel, closes the reminder and removes the booking.
        reminder.findViewById(R.id.dialog_ok).performClick();
        until(() -> lastPlayed().startsWith("http://live.example/cctv2.m3u8"));
        assertFalse(reminder.isShowing());
        assertTrue(OrderManager.getInstance().getOrderProgramList().isEmpty());
    }

    /** Only bookings due within 2 minutes remind; one on the playing channel is a toast; ended ones go. */
    @Test
    public void minuteCheckTakesOnlyDueBookings() throws Exception {
        serve();
        start(null);
        OrderManager orders = OrderManager.getInstance();
        // Due in 1 minute on the channel already playing, so it gives a toast instead of a dialog
        // and is removed.
        orders.add(booking("cctv1", "早间新闻", 60000, 1800000));
        OrderProgramData later = booking("cctv2", "晚间新闻", 600000, 1800000);
        // Due in 10 minutes, outside the 2-minute window, so it is the only booking left after the
        // check.
        orders.add(later);
        // Began an hour ago and ended 30 minutes ago, so the check drops it.
        orders.add(booking("cctv2", "午间新闻", -3600000, 1800000));
        home.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle(0);
        assertEquals(List.of(later), orders.getOrderProgramList());
        assertFalse(ShadowDialog.getLatestDialog() instanceof OrderPromtDialog);
        String toast = lastToast();
        // The toast names the program in 《》 and says it is about to start.
        assertTrue(toast, toast.contains("《早间新闻》") && toast.contains("即将开始"));
    }

    /** A percent sign in a booked title is shown as it is. */
    @Test
    public void minuteCheckShowsATitleWithAPercentSign() throws Exception {
        serve();
        start(null);
        // Due in 1 minute on the playing channel, so it shows a toast with the title unchanged.
        OrderManager.getInstance().add(booking("cctv1", "100%新闻", 60000, 1800000));
        home.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle(0);
        String toast = lastToast();
        assertTrue(toast, toast.contains("《100%新闻》"));
    }

    @Test
    public void backTwiceLeavesOnlyWithTheBackToExitSwitchOn() throws Exception {
        serve();
        // installed as an app on a box whose own launcher is the home screen
        ResolveInfo boxHome = new ResolveInfo();
        boxHome.activityInfo = new ActivityInfo();
        boxHome.activityInfo.packageName = "com.box.launcher";
        boxHome.activityInfo.name = "com.box.launcher.Home";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), boxHome);
        start(desktop(3));
        // With back-to-exit switched off, two full back presses leave the activity running.
        Preference.getInstance().setBackKey2Exit(false);
        key(KeyEvent.KEYCODE_BACK);
        key(KeyEvent.KEYCODE_BACK);
        assertFalse(home.isFinishing());

        Preference.getInstance().setBackKey2Exit(true);
        // The key down alone shows the "press back again to exit" toast; the following key up does
        // not finish the activity, and a second full press does.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次返回键退出", lastToast());
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(home.isFinishing());
        key(KeyEvent.KEYCODE_BACK);
        assertTrue(home.isFinishing());
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String lastToast() {
        // Reads the message from the toast's custom layout, since the toast is built with its own
        // view.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_msg)).getText().toString();
    }

    /**
     * Sends a full press (down, then up) and then runs whatever the press posted to the main
     * looper.
     */
    private void key(int code) {
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        idle(0);
    }

    /**
     * Advances the main looper's clock by ms and runs each task that falls due; idle(0) runs only
     * what is already due.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The system creates the players' surfaces once the screen is laid out. */
    private static void surfaces(View v) {
        if (v instanceof SurfaceView) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) v).getFakeSurfaceHolder();
            // Iterates over a copy, so a callback that adds or removes callbacks does not break
            // the loop.
            for (SurfaceHolder.Callback cb : new ArrayList<>(holder.getCallbacks())) {
                cb.surfaceCreated(holder);
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                surfaces(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    /** Runs the main looper until the condition holds (the server and background threads answer meanwhile). */
    private static void until(BooleanSupplier condition) {
        // The limit is 30 s of real time, not looper time, because the server and background
        // threads run on the real clock.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Each round advances the looper by 50 ms and sleeps 20 ms of real time so the other
            // threads can make progress.
            idle(50);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of swallowing the interrupt.
                Thread.currentThread().interrupt();
            }
        }
        // Runs the tasks posted by the step that made the condition true.
        idle(0);
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private static Object field(Object o, String name) throws Exception {
        // Looks only at fields declared by the object's own class, not those inherited from
        // superclasses.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static String url(DataSource ds) {
        try {
            // Reads DataSource's private dataSource string. Failures are rethrown unchecked so the
            // provider lambda in serve() can call this method.
            return (String) field(ds, "dataSource");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Robolectric keeps one class loader: the program's singletons are dropped so that each test starts it afresh. */
    private static void reset() throws Exception {
        // Each row holds a class name, its static field and the value to store. Only the PerfUtil
        // flag is set to false; every other field is set to null.
        Object[][] fields = {
                {"com.renmetor.lib.common.PerfUtil", "mInitialized", false},
                {"com.renmetor.livetv.view.AChannelsManager", "sInstance", null},
                {"com.altetro.live.category.CategoryManager", "instance", null},
                {"com.altetro.live.OrderManager", "instance", null},
                {"com.renmetor.launcher.LastEname", "instance", null},
                {"com.renmetor.launcher.cde.CDEManager", "sCdeManager", null},
                {"com.letv.pp.func.CdeHelper", "sInstance", null},
                {"com.renmetor.launcher.cde.OnServiceConnectionListenerHub", "instance", null},
                {"com.renmetor.launcher.desktop.DesktopManager", "sDesktopManager", null},
                {"com.renmetor.launcher.util.GuideShowUtil", "sInstance", null},
                {"com.renmetor.lib.alibs.letv.ReportLogUtil", "sInstance", null},
                {"com.renmetor.launcher.receiver.ConnectivityReceiverHub", "instance", null},
                {"com.renmetor.launcher.VolleyUtil", "instance", null},
                {"com.renmetor.launcher.upgrade.UpgradeManager", "sInstance", null},
                {"com.renmetor.launcher.desktop.app.T2LauncherDao", "t2LauncherDao", null},
        };
        for (Object[] f : fields) {
            // Class.forName also initializes the class if it has not been loaded yet.
            Field field = Class.forName((String) f[0]).getDeclaredField((String) f[1]);
            field.setAccessible(true);
            field.set(null, f[2]);
        }
    }
}
