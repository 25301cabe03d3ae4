/*
 * Test helpers that stop and restart the live TV data layer inside one Robolectric process. stop
 * cancels every queued live request and waits for a running AChannelsManager to become ready. It
 * then resets PerfUtil's flag and the listed singletons by reflection, so start and restart can
 * call PerfUtil.initData again. freshInstall additionally wipes the cache files, the channel
 * preferences and the channel provider rows. until pumps the main looper, and the file helpers
 * write server data and count what the server logged.
 */
package com.renmetor.lib.common;

import static org.junit.Assert.fail;

import android.app.Application;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.renmetor.launcher.VolleyUtil;
import com.renmetor.launcher.desktop.live.channels.Channel;
import com.renmetor.livetv.view.AChannelsManager;
import com.altetro.live.data.ChannelData;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * Starts the live TV data layer as the process start does (PerfUtil.initData), after ending the
 * one that runs: the singletons of a process are dropped, its queued requests cancelled; files and
 * preferences stay, as they do across a restart.
 */
final class LiveStart {

    private LiveStart() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Returns without waiting; callers wait on isReady or on a non-empty list themselves.
     */
    static AChannelsManager restart() {
        stop();
        PerfUtil.initData(app());
        return AChannelsManager.getInstance();
    }

    private static void stop() {
        RequestQueue queue = VolleyUtil.getInstance().getLiveRQ();
        if (queue != null) {
            // The filter accepts every request, so Volley delivers no response from the old run
            // after its singletons are reset.
            queue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
            queue.stop();
        }
        // Waits for a load still in progress to end before the fields below are reset.
        AChannelsManager running = (AChannelsManager) get("com.renmetor.livetv.view.AChannelsManager", "sInstance");
        if (running != null) {
            until(running::isReady);
        }
        // Each pair is a class and one of its static fields; the flag gets FALSE and every other
        // field null. A renamed class or field fails the test through the AssertionError thrown by
        // set.
        for (String[] f : new String[][] {{"com.renmetor.lib.common.PerfUtil", "mInitialized"},
                {"com.renmetor.livetv.view.AChannelsManager", "sInstance"},
                {"com.altetro.live.category.CategoryManager", "instance"},
                {"com.altetro.live.FavoriteManager", "instance"},
                {"com.altetro.live.HistoryManager", "instance"},
                {"com.altetro.live.OftenWatchManager", "instance"},
                {"com.altetro.live.OrderManager", "instance"},
                {"com.altetro.live.CustomChannelsManager", "instance"},
                {"com.renmetor.launcher.LastEname", "instance"},
                {"com.renmetor.lib.alibs.letv.ReportLogUtil", "sInstance"}}) {
            set(f[0], f[1], f[1].equals("mInitialized") ? Boolean.FALSE : null);
        }
    }

    /** A first start after a fresh install: no cache files, no channel preferences or rows. */
    static AChannelsManager firstStart() {
        freshInstall();
        return start();
    }

    static void freshInstall() {
        // Stopping first leaves no request of the old run to write into the cache while it is
        // emptied.
        stop();
        File[] files = app().getCacheDir().listFiles();
        // listFiles returns null when the directory cannot be listed; that case is treated as
        // empty.
        for (File f : files == null ? new File[0] : files) {
            f.delete();
        }
        // commit writes synchronously, so the next start reads the cleared preferences.
        app().getSharedPreferences("channel", 0).edit().clear().commit();
        // A delete with no selection removes every row, here of channels and then of streams.
        app().getContentResolver().delete(Channel.CONTENT_URI_CHANNEL, null, null);
        app().getContentResolver().delete(Channel.CONTENT_URI_CHANNEL_STREAM, null, null);
    }

    /** Starts, and waits for the channel list from the server. */
    static AChannelsManager start() {
        PerfUtil.initData(app());
        AChannelsManager cm = AChannelsManager.getInstance();
        // getChannelList waits for a parse under way; "16" lists the channels the program adds.
        until(() -> !cm.getChannelList("16").isEmpty());
        return cm;
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Idling runs the work posted to the main looper, and the 10 ms sleep gives background
            // threads time between checks.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more idle runs whatever was posted while the condition turned true.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> enames(List<ChannelData> channels) {
        List<String> out = new ArrayList<>();
        for (ChannelData c : channels) {
            // Null entries stay null, so positions in the result match positions in the input.
            out.add(c == null ? null : c.getEname());
        }
        return out;
    }

    /** How many requests the stand-in server took on a path. */
    static int requests(File data, String path) {
        // The server appends one tab-separated line per request; the third field is the request
        // path.
        File log = new File(data, "received/live.log");
        int n = 0;
        try {
            // With no log file yet, the count is zero.
            for (String line : log.isFile() ? Files.readAllLines(log.toPath(), StandardCharsets.UTF_8) : new ArrayList<String>()) {
                if (line.split("\t")[2].equals(path)) {
                    n++;
                }
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        return n;
    }

    static void write(File data, String rel, String text) throws Exception {
        File f = new File(data, rel);
        // Creates missing directories so any relative path can be written.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** One channel list item: its streams of rates 800 and 1300 are served to the given client. */
    static String channel(int id, String ename, String name, String source, String client) {
        // For channel(1, "x", …, "1014") this builds two stream items, rates 800 and 1300, each
        // with clientProducts 1014 and a tv URL ending in x_800.m3u8 or x_1300.m3u8.
        StringBuilder s = new StringBuilder();
        for (String rate : new String[] {"800", "1300"}) {
            // The comma goes before every item except the first.
            s.append(s.length() > 0 ? "," : "").append("{\"rate\":\"").append(rate)
                    .append("\",\"clientProducts\":\"").append(client).append("\",\"platform\":{\"tv\":\"http://live.gslb.letv.com/")
                    .append(ename).append('_').append(rate).append(".m3u8\"}}");
        }
        // channelId is written as a bare JSON number, while sourceId and ch are written as
        // strings.
        return "{\"channel\":{\"channelId\":" + id + ",\"channel_ename\":\"" + ename + "\",\"channelName\":\"" + name
                + "\",\"sourceId\":\"" + source + "\",\"ch\":\"letv\"},\"stream\":[" + s + "]}";
    }

    private static Field field(String cls, String name) throws Exception {
        // Loading with initialize set to true runs the class's static initializers before the
        // field is used, and setAccessible opens private fields.
        Field f = Class.forName(cls, true, LiveStart.class.getClassLoader()).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static Object get(String cls, String name) {
        try {
            // A null receiver addresses the static field, and any reflection failure becomes an
            // AssertionError.
            return field(cls, name).get(null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void set(String cls, String name, Object value) {
        try {
            field(cls, name).set(null, value);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
