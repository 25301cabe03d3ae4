package com.renmetor.livetv.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import com.renmetor.launcher.R;
import com.renmetor.launcher.T2LauncherActivity;
import com.renmetor.launcher.util.GuideShowUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import stubserver.StubServer;

/**
 * The live TV desktop in the home screen, for the tests: the stand-in server with a channel list,
 * the program's own start (the application, then the home screen with live TV as desktop 2).
 */
final class LiveTvHome {
    /** Data sources the players were given, in order. */
    static final List<String> played = new ArrayList<>();

    final ActivityController<T2LauncherActivity> controller;
    final Activity activity;
    final LiveTvView tv;

    private LiveTvHome(ActivityController<T2LauncherActivity> controller, LiveTvView tv) {
        this.controller = controller;
        this.activity = controller.get();
        this.tv = tv;
    }

    /** Channel list reply in the channel list endpoint's form. */
    static String channel(String ename, String name, String sourceId, String... rateAndUrl) {
        StringBuilder streams = new StringBuilder();
        for (int i = 0; i < rateAndUrl.length; i += 2) {
            streams.append(i == 0 ? "" : ",").append("{\"rate\":\"").append(rateAndUrl[i])
                    .append("\",\"platform\":{\"tv\":\"").append(rateAndUrl[i + 1]).append("\"}}");
        }
        return "{\"channel\":{\"channelId\":" + Math.abs(ename.hashCode() % 1000) + ",\"channelName\":\"" + name
                + "\",\"channel_ename\":\"" + ename + "\",\"sourceId\":\"" + sourceId
                + "\",\"beginTime\":\"2016-01-01 00:00:00\"},\"stream\":[" + streams + "]}";
    }

    /**
     * Programme guide entry of a TV channel (the live/schedule.json form the stand-in server reads): for the
     * channel titled title, programmes given as name, start (seconds from now) and length (seconds).
     */
    static String guide(String title, Object... nameStartLength) {
        long now = System.currentTimeMillis() / 1000;
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < nameStartLength.length; i += 3) {
            list.append(i == 0 ? "" : ",").append("{\"title\":\"").append(nameStartLength[i])
                    .append("\",\"begin\":").append(now + (Integer) nameStartLength[i + 1])
                    .append(",\"duration\":").append(nameStartLength[i + 2]).append("}");
        }
        return "\"" + title + "\":{\"programmes\":[" + list + "]}";
    }

    static void serveGuides(File dir, String... guides) throws Exception {
        // the local clock reads midday, so that programmes given from now all fall on today's guide
        com.renmetor.weather.WeatherTestSupport.localTime(12, 0);
        File f = new File(dir, "live/schedule.json");
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), ("{" + String.join(",", guides) + "}").getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Serves the channels from dir and lets the program fetch them again, as it does when the
     * network comes back (the categories are the program's own, assets/category.xml).
     */
    static void serve(File dir, String... channels) throws Exception {
        File list = new File(dir, "live/channellist.json");
        list.getParentFile().mkdirs();
        Files.write(list.toPath(), ("{\"channellist\":[" + String.join(",", channels) + "]}")
                .getBytes(StandardCharsets.UTF_8));
        StubServer.start(dir);
        AChannelsManager.getInstance().forceRequestChannelList();
        until(() -> AChannelsManager.getInstance().getAvailChannelList().size() > channels.length);
    }

    /**
     * Starts the home screen (T2LauncherActivity, live TV its default desktop) as the launcher is
     * started, once the channels are served; the players get their surfaces.
     */
    static LiveTvHome start() {
        players();
        // the first-run guide was seen before
        GuideShowUtil.getInstance(RuntimeEnvironment.getApplication()).setHasShowGuide(1);
        ActivityController<T2LauncherActivity> controller = Robolectric.buildActivity(T2LauncherActivity.class).setup();
        LiveTvView tv = (LiveTvView) controller.get().findViewById(R.id.livetv_desktop);
        surfaces(tv);
        return new LiveTvHome(controller, tv);
    }

    /** The player created last. */
    static ShadowMediaPlayer player;

    /** The players play any stream for an hour but those named "broken", which they refuse. */
    private static void players() {
        played.clear();
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player = shadow);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            played.add(url(ds));
            return url(ds).contains("broken") ? null : new ShadowMediaPlayer.MediaInfo(3600000, 0);
        });
    }

    private static String url(DataSource ds) {
        try {
            Field f = DataSource.class.getDeclaredField("dataSource");
            f.setAccessible(true);
            return (String) f.get(ds);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The system creates the players' surfaces once the desktop is laid out. */
    static void surfaces(View v) {
        if (v instanceof android.view.SurfaceView) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((android.view.SurfaceView) v).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback cb : new ArrayList<>(holder.getCallbacks())) {
                cb.surfaceCreated(holder);
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                surfaces(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    /** Runs the main looper until the condition holds (background threads and the server answer meanwhile). */
    static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    void key(int code) {
        // Through the window, as the system delivers keys: focus moves on unhandled arrows there.
        android.view.ViewRootImpl root = activity.getWindow().getDecorView().getViewRootImpl();
        ((org.robolectric.shadows.ShadowViewRootImpl) org.robolectric.shadow.api.Shadow.extract(root)).callWindowFocusChanged(true);
        root.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        shadowOf(Looper.getMainLooper()).idle();
        root.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Robolectric keeps one class loader, so the program's singletons outlive a test; clearing
     * them lets the next test's application start the program afresh.
     */
    static void resetSingletons() throws Exception {
        Object[][] fields = {
                {"com.renmetor.lib.common.PerfUtil", "mInitialized", false},
                {"com.renmetor.livetv.view.AChannelsManager", "sInstance", null},
                {"com.renmetor.livetv.view.LastStreamRate", "sInstance", null},
                {"com.altetro.live.category.CategoryManager", "instance", null},
                {"com.altetro.live.category.CategoryConfig", "categoryList", null},
                {"com.altetro.live.FavoriteManager", "instance", null},
                {"com.altetro.live.HistoryManager", "instance", null},
                {"com.altetro.live.OftenWatchManager", "instance", null},
                {"com.altetro.live.OrderManager", "instance", null},
                {"com.altetro.live.CustomChannelsManager", "instance", null},
                {"com.renmetor.launcher.LastEname", "instance", null},
                {"com.renmetor.launcher.cde.CDEManager", "sCdeManager", null},
                {"com.letv.pp.func.CdeHelper", "sInstance", null},
                {"com.renmetor.launcher.cde.OnServiceConnectionListenerHub", "instance", null},
                {"com.renmetor.launcher.desktop.DesktopManager", "sDesktopManager", null},
                {"com.renmetor.launcher.desktop.live.ProgramForecastUtil", "sInstance", null},
                {"com.renmetor.launcher.util.GuideShowUtil", "sInstance", null},
                {"com.renmetor.lib.alibs.letv.ReportLogUtil", "sInstance", null},
                {"com.renmetor.launcher.receiver.ConnectivityReceiverHub", "instance", null},
                {"com.renmetor.launcher.VolleyUtil", "instance", null},
                {"com.renmetor.launcher.baidu.BaiduPlayerConfigure", "useBaiduPlayer", 2},
                {"com.renmetor.launcher.T2LauncherActivity", "sKeepFreeze", false},
        };
        for (Object[] f : fields) {
            Field field = Class.forName((String) f[0]).getDeclaredField((String) f[1]);
            field.setAccessible(true);
            field.set(null, f[2]);
        }
    }
}
