/*
 * Exercises the memory cleaner's main and custom-clean screens against a shadowed ActivityManager
 * whose processes, sizes and free memory are set per test. Sizes are shares of the host's real
 * total memory, read from /proc/meminfo. used() sets free memory, process() registers a running
 * process with its size, and a kill through the shadow adds the killed package's size back to free
 * memory. The shadow's static lists and maps are shared by every instance and cleared in setUp.
 * AsyncTasks run inline on the calling thread so scans finish before the looper is idled.
 */
package com.renmetor.memoryclean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ClipDrawable;
import android.os.Debug;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.letv.R;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The memory cleaner with processes set up in Robolectric's ActivityManager: each process holds
 * some memory, and killing its package frees it. The total is what this machine's /proc/meminfo
 * says, as the code reads it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MemoryCleanTest.Processes.class)
public class MemoryCleanTest {

    /** ActivityManager whose kills are logged and give back the memory of the killed package. */
    @Implements(ActivityManager.class)
    public static class Processes extends ShadowActivityManager {
        /**
         * Packages in the order killBackgroundProcesses was called; the tests compare it with
         * ordered lists.
         */
        static final List<String> killed = new ArrayList<>();
        /**
         * Process size in bytes, keyed by the process's first package and removed when that
         * package is killed.
         */
        static final Map<String, Long> sizeOfPkg = new HashMap<>();
        /**
         * Process size in bytes by pid, reported by getProcessMemoryInfo; every pid asked for must
         * have been registered through process().
         */
        static final Map<Integer, Long> sizeOfPid = new HashMap<>();
        /**
         * The memory info last set by used(); kills add to its availMem, so used() must run before
         * any registered package is killed.
         */
        static ActivityManager.MemoryInfo mem;

        @Implementation
        protected void killBackgroundProcesses(String pkg) {
            killed.add(pkg);
            // Removing the size means a repeated kill of the same package frees nothing more; e.g.
            // at 90% used, killing a 30% package raises free memory from 10% to 40% of the total.
            Long size = sizeOfPkg.remove(pkg);
            if (size != null) {
                mem.availMem += size;
                setMemoryInfo(mem);
            }
        }

        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] out = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                out[i] = new Debug.MemoryInfo();
                // Reports the size as dalvikPrivateDirty in kilobytes: the bytes divided by 1024
                // and narrowed to int.
                out[i].dalvikPrivateDirty = (int) (sizeOfPid.get(pids[i]) / 1024);
            }
            return out;
        }
    }

    private Context app;
    private Processes am;
    private final List<ActivityManager.RunningAppProcessInfo> procs = new ArrayList<>();
    private long totalBytes;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Shadow of the application's ActivityManager, so the memory info and process lists set
        // here are what the activities read.
        am = Shadow.extract(app.getSystemService(Context.ACTIVITY_SERVICE));
        Processes.killed.clear();
        Processes.sizeOfPkg.clear();
        Processes.sizeOfPid.clear();
        // AsyncTasks run synchronously on the thread that executes them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        try (BufferedReader r = new BufferedReader(new FileReader("/proc/meminfo"))) {
            // The first /proc/meminfo line is MemTotal followed by a size in kB; stripping every
            // non-digit leaves that number, e.g. MemTotal: 8000000 kB gives 8000000, which times
            // 1024 is bytes.
            totalBytes = Long.parseLong(r.readLine().replaceAll("\\D", "")) * 1024;
        }
    }

    /** Memory in use is share of the machine's total. */
    private void used(double share) {
        // A new MemoryInfo each time drops free memory added by earlier kills; e.g. a share of 0.9
        // leaves availMem at a tenth of the total.
        Processes.mem = new ActivityManager.MemoryInfo();
        Processes.mem.availMem = (long) (totalBytes * (1 - share));
        am.setMemoryInfo(Processes.mem);
    }

    private void process(int pid, String name, double share, String... pkgs) {
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(name, pid, pkgs);
        procs.add(p);
        // Size is the share of the total in bytes and is stored only under the first package, so
        // killing any other package of the process frees nothing. The whole accumulated list is
        // passed each time, so processes add up within a test.
        long size = (long) (totalBytes * share);
        Processes.sizeOfPid.put(pid, size);
        Processes.sizeOfPkg.put(pkgs[0], size);
        am.setProcesses(procs);
    }

    private static void idle() {
        // Runs everything queued on the main looper, including posted UI updates.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int percent(MemoryMainActivity a) {
        // Gauge value as an integer; text that is not a number throws NumberFormatException.
        return Integer.parseInt(((TextView) a.findViewById(R.id.clear_speed_txt)).getText().toString());
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void gaugeShowsMemoryInUseAgainstTotalInItsBand() {
        // One case per band, 90% red, 70% orange and 30% green, each with a freshly built activity
        // after the memory in use is set.
        double[] shares = {0.9, 0.7, 0.3};
        int[] tips = {R.string.memory_red_tip, R.string.memory_orange_tip, R.string.memory_green_tip};
        int[] layers = {R.id.layer_list_red, R.id.layer_list_orange, R.id.layer_list_green};
        for (int i = 0; i < shares.length; i++) {
            used(shares[i]);
            MemoryMainActivity a = Robolectric.buildActivity(MemoryMainActivity.class).setup().get();
            idle();
            assertEquals(shares[i] * 100, percent(a), 1);
            assertEquals(app.getString(tips[i]), text(a, R.id.clean_scanning));
            ClipDrawable level = (ClipDrawable) ((ImageView) a.findViewById(layers[i])).getDrawable();
            // ClipDrawable levels run from 0 to 10000, so 0.9 in use expects about 9000, within
            // 100.
            assertEquals(shares[i] * 10000, level.getLevel(), 100);
            assertEquals(app.getString(R.string.custom_clear),
                    ((TextView) a.findViewById(R.id.memeroy_title_btn).findViewById(R.id.title)).getText().toString());
        }
    }

    @Test
    public void oneKeyCleanKillsWhatIsNotWhiteListedAndGaugeShowsTheFreedMemory() throws Exception {
        used(0.9);
        process(11, "com.example.game", 0.3, "com.example.game");
        // com.letv.utp must survive the clean, and the second package of pid 13 must not appear in
        // the kill list.
        process(12, "com.letv.utp", 0.2, "com.letv.utp");
        process(13, "com.example.player:remote", 0.2, "com.example.player", "android");
        MemoryMainActivity a = Robolectric.buildActivity(MemoryMainActivity.class).setup().get();
        idle();
        assertEquals(90, percent(a), 1);

        a.findViewById(R.id.clean_scan).performClick();
        // The kills are expected at once on the click, in the order the processes were registered.
        assertEquals(List.of("com.example.game", "com.example.player"), Processes.killed);
        assertEquals(app.getString(R.string.clean_begin), text(a, R.id.clean_scanning));
        // The sweep runs on a timer; 0.1 + 0.3 + 0.2 of the memory is free after the kill.
        for (int i = 0; i < 200 && !text(a, R.id.clean_scan).equals(app.getString(R.string.clean_ok)); i++) {
            // Polls for up to 200 rounds of 50 ms, about ten seconds of real time, letting the
            // timer's posts run after each sleep.
            Thread.sleep(50);
            idle();
        }
        assertEquals(app.getString(R.string.clean_ok), text(a, R.id.clean_scan));
        assertEquals(app.getString(R.string.memory_clean_tip), text(a, R.id.clean_scanning));
        // 90% in use minus the 50% freed by the two kills leaves about 40%, which falls in the
        // green band.
        assertEquals(40, percent(a), 1);
        assertEquals(View.VISIBLE, a.findViewById(R.id.layer_list_green).getVisibility());

        // Once the clean is done, the same button closes the screen.
        a.findViewById(R.id.clean_scan).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void customCleanListsProcessesOnPagesAndKillsOnlyTheTickedOnes() {
        used(0.5);
        for (int i = 0; i < 12; i++) {
            String pkg = "com.example.app" + i;
            // Sizes fall from 12 to 1 thousandths of the total, so app0 is the largest and should
            // come first; each package is installed with the label App i.
            process(100 + i, pkg, (12 - i) / 1000.0, pkg);
            PackageInfo pi = new PackageInfo();
            pi.packageName = pkg;
            pi.applicationInfo = new ApplicationInfo();
            pi.applicationInfo.packageName = pkg;
            pi.applicationInfo.nonLocalizedLabel = "App " + i;
            shadowOf(app.getPackageManager()).installPackage(pi);
        }
        // Two processes that must stay off the list: one whose only package is android and one
        // whose package is not installed.
        process(200, "android.process.media", 0.01, "android");
        process(201, "com.example.unknown", 0.01, "com.example.unknown");
        MemoryMainActivity main = Robolectric.buildActivity(MemoryMainActivity.class).setup().get();
        idle();
        main.findViewById(R.id.memeroy_title_btn).performClick();
        // Robolectric records started activities but does not launch them, so the custom-clean
        // screen is built from the captured intent.
        Intent next = shadowOf(main).getNextStartedActivity();
        MemoryCustomCleanActivity a = Robolectric.buildActivity(MemoryCustomCleanActivity.class, next).setup().get();
        idle();

        // White-listed and package-less processes are not listed; ten tiles a page, largest first.
        assertEquals("12", text(a, R.id.processcount));
        // The 12 processes split into pages of 10 and 2.
        assertEquals(2, a.mPager.getAdapter().getCount());
        GridView page1 = (GridView) a.mArrayPagers.get(0);
        GridView page2 = (GridView) a.mArrayPagers.get(1);
        assertEquals(10, page1.getAdapter().getCount());
        assertEquals(2, page2.getAdapter().getCount());
        View tile = page1.getAdapter().getView(0, null, page1);
        assertEquals("App 0", ((TextView) tile.findViewById(R.id.app_label)).getText().toString());
        assertNotNull(((ImageView) tile.findViewById(R.id.app_icon)).getDrawable());

        // Every process starts ticked; untick all but the first of page 1 and the last of page 2.
        for (int i = 1; i < 10; i++) {
            // Clicking tiles 1 to 9 unticks app1 to app9, and tile 0 of page 2 is app10, which
            // leaves only app0 and app11 ticked.
            page1.performItemClick(page1.getAdapter().getView(i, null, page1), i, i);
        }
        page2.performItemClick(page2.getAdapter().getView(0, null, page2), 0, 0);
        idle();
        a.findViewById(R.id.cleanbt).performClick();
        idle();
        assertEquals(List.of("com.example.app0", "com.example.app11"), Processes.killed);
        // The 12 listed minus the 2 killed leaves 10, and the clean button turns into a back
        // button that closes the screen.
        assertEquals("10", text(a, R.id.processcount));
        assertEquals(app.getString(R.string.reback), text(a, R.id.cleanbt));
        a.findViewById(R.id.cleanbt).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void customCleanWithNothingTickedKillsNothing() {
        used(0.5);
        process(100, "com.example.app", 0.01, "com.example.app");
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.example.app";
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = "com.example.app";
        shadowOf(app.getPackageManager()).installPackage(pi);
        // Built without an intent, unlike the custom clean opened from the main screen in the
        // previous test.
        MemoryCustomCleanActivity a = Robolectric.buildActivity(MemoryCustomCleanActivity.class).setup().get();
        idle();
        GridView page = (GridView) a.mArrayPagers.get(0);
        // Clicking the only tile unticks it, so the clean must kill nothing, keep the count at 1
        // and leave the screen open.
        page.performItemClick(page.getAdapter().getView(0, null, page), 0, 0);
        a.findViewById(R.id.cleanbt).performClick();
        idle();
        assertTrue(Processes.killed.isEmpty());
        assertEquals("1", text(a, R.id.processcount));
        assertFalse(a.isFinishing());
    }

    /** With a password saved the screen is locked, yet every key still does what it does: Back closes it. */
    @Test
    public void lockedModeStillTakesTheKeys() {
        used(0.5);
        // A saved pass value under lock_info is what puts the screen in locked mode.
        app.getSharedPreferences("lock_info", Context.MODE_PRIVATE).edit().putString("pass", "1234").commit();
        MemoryMainActivity locked = Robolectric.buildActivity(MemoryMainActivity.class).setup().get();
        assertTrue(locked.mIsLocked);
        press(locked, KeyEvent.KEYCODE_1);
        press(locked, KeyEvent.KEYCODE_DPAD_LEFT);
        assertFalse(locked.isFinishing());
        press(locked, KeyEvent.KEYCODE_BACK);
        assertTrue(locked.isFinishing());
    }

    private static void press(android.app.Activity a, int code) {
        // Calls onKeyDown directly with only a down event, skipping dispatch and the matching
        // key-up.
        a.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }
}
