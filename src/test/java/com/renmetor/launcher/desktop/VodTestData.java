package com.renmetor.launcher.desktop;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import com.renmetor.launcher.R;
import com.renmetor.launcher.desktop.vod.DetailPopupWindow;
import com.renmetor.lib.vod.RankingListManager;
import com.renmetor.lib.vod.SearchManager;
import com.renmetor.launcher.videoplayer.QspVideoView;

import java.lang.reflect.Field;

import android.view.SurfaceHolder;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/**
 * The video tests' catalogue for the stand-in server, and the steps the platform takes between
 * the program's parts (key focus moves, starting a service, letting time pass).
 */
public final class VodTestData {

    /** Width of poster n (0 to 4) of the catalogue: each poster has its own, so a shown one tells which it is. */
    public static int posterWidth(int poster) {
        return 30 + poster;
    }

    private static final String CATALOGUE = "["
            + v("11", null, "山海情", "2", "电视剧", 1, "1", "[\"102\",\"104\"]", 0)
            + ",\"sites\":{\"letv\":[" + ep("1101", "1") + "," + ep("1102", "2") + "],\"sohu\":[" + ep("1101", "1") + "]}},"
            + v("12", null, "长津湖", "1", "电影", 1, "1", "[\"102\",\"103\"]", 1) + ",\"sites\":{\"letv\":[" + ep("1201", "1") + "]}},"
            + v("13", null, "哪吒", "5", "动漫", 1, "1", "[\"105\",\"youlike\"]", 2) + ",\"sites\":{\"letv\":[" + ep("1301", "1") + "]}},"
            + v("14", null, "极限挑战", "11", "综艺", 1, "1", "[\"106\",\"youlike\"]", 3) + ",\"sites\":{\"letv\":[" + ep("1401", "1") + "]}},"
            + v("15", "1501", "极限挑战 花絮", "11", "综艺", 2, "1", "[]", 4) + ",\"sites\":{\"letv\":[" + ep("1501", "") + "]}},"
            + v("16", null, "山海情 会员版", "2", "电视剧", 1, "3", "[]", 0) + "},"
            + v("17", null, "山海情 电视版", "2", "电视剧", 1, "1", "[]", 0).replace("420007", "141005") + ",\"payPlatform\":{\"141007\":\"1\"}},"
            + v("18", null, "山海情 幕后", "2", "电视剧", 1, "1", "[]", 0).replace("420007", "141005") + "}]";

    private VodTestData() {
    }

    private static String v(String aid, String vid, String name, String category, String categoryName, int dataType,
            String videoType, String cards, int colour) {
        return "{\"aid\":\"" + aid + "\"" + (vid == null ? "" : ",\"vid\":\"" + vid + "\"") + ",\"name\":\"" + name
                + "\",\"subName\":\"\",\"category\":\"" + category + "\",\"categoryName\":\"" + categoryName
                + "\",\"dataType\":" + dataType + ",\"src\":\"1\",\"videoType\":\"" + videoType
                + "\",\"pushFlag\":\"420007\",\"episodes\":\"2\",\"rating\":8.0,\"cards\":" + cards
                + ",\"poster\":\"http://pic.moretv.com.cn/poster/c" + colour + ".png\"";
    }

    private static String ep(String vid, String order) {
        return "{\"vid\":\"" + vid + "\",\"aorder\":\"" + order + "\",\"name\":\"第" + order + "集\",\"url\":\"" + page(vid) + "\"}";
    }

    /** The page of an episode, which the stream parser reads. */
    public static String page(String vid) {
        return "http://www.letv.com/ptv/vplay/" + vid + ".html";
    }

    /** The media URL of segment n (1-based) of an episode. */
    public static String media(String vid, int n) {
        return "http://g3.letv.cn/v/" + vid + "/" + n + ".mp4";
    }

    /** The managers are process singletons; each test starts the program afresh. */
    public static void freshSingletons() throws Exception {
        for (Class<?> c : new Class<?>[] {RankingListManager.class, SearchManager.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        DetailPopupWindow.closeWindow();
    }

    /** Writes the catalogue, posters and episode pages (episode 1101 in two segments) and starts the server on dir. */
    public static File serve(File dir) throws Exception {
        write(new File(dir, "video/catalogue.json"), CATALOGUE);
        for (int i = 0; i < 5; i++) {
            BufferedImage img = new BufferedImage(posterWidth(i), 28, BufferedImage.TYPE_INT_RGB);
            File f = new File(dir, "files/pic.moretv.com.cn/poster/c" + i + ".png");
            f.getParentFile().mkdirs();
            ImageIO.write(img, "png", f);
        }
        for (String vid : new String[] {"1101", "1102", "1201", "1301", "1401", "1501"}) {
            String segments = "<video src=\"" + media(vid, 1) + "\"/>" + ("1101".equals(vid) ? "<a href=\"" + media(vid, 2) + "\">2</a>" : "");
            write(new File(dir, "files/www.letv.com/ptv/vplay/" + vid + ".html"), "<title>ep " + vid + "</title>" + segments);
        }
        StubServer.start(dir);
        return dir;
    }

    public static void write(File f, String text) throws Exception {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Lets the main looper run, with its clock, for ms of real time (the server answers on other threads). */
    public static void pass(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        do {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    /** Lets time pass until the condition holds; after 10 s the test fails. */
    public static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            pass(50);
        }
    }

    /**
     * A key press on a window as the platform gives it: the views get the key first, and an arrow
     * nobody takes moves the focus.
     */
    public static void press(View root, int code) throws Exception {
        boolean taken = root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        int dir = code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN : code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP
                : code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
        View focused = root.findFocus();
        if (!taken && dir != 0 && focused != null) {
            View next = focused.focusSearch(dir);
            if (next != null) {
                next.requestFocus(dir);
            }
        }
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        pass(600);
    }

    public static void press(Activity activity, int code) throws Exception {
        press(activity.getWindow().getDecorView(), code);
    }

    /** Runs a service intent as the system does: on the service the manifest resolves it to. */
    public static void runService(Intent intent) throws Exception {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
        Class<?> cls = Class.forName(info.serviceInfo.name);
        Robolectric.buildService(cls.asSubclass(android.app.Service.class), intent).create().startCommand(0, 1);
    }

    /**
     * Lets MediaPlayer play any source for 1 s, and returns the list of the sources the players
     * are given, in order.
     */
    public static List<String> mediaPlayer() {
        List<String> played = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try {
                Field name = DataSource.class.getDeclaredField("dataSource");
                name.setAccessible(true);
                played.add((String) name.get(source));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        return played;
    }

    /** Gives the player its surface, as the window does once it shows. */
    public static void play(Activity player) {
        QspVideoView video = player.findViewById(R.id.player_video);
        for (SurfaceHolder.Callback callback : Shadows.shadowOf(video).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(video.getHolder());
        }
    }

    /** The visible texts under a view, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The first visible view under root showing the text. */
    public static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
