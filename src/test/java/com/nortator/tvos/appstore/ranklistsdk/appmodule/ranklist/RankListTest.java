/*
 * Robolectric tests of the rank-list SDK. The public SDK call starts RankListActivity, which loads
 * rankings and icons over HTTP from a StubServer serving a temporary data folder, lays them out as
 * pages of cells in a ViewPager, and moves a focus frame with the D-pad. Clicking a cell either
 * sends the store's dispatch intent, when the installed store's versionCode is high enough, or
 * downloads the store APK behind a cancellable dialog and starts an install intent. setUp creates
 * the folder and icon; each test decides whether the rankings file and APK exist, then waits on
 * background work by alternating looper time with real sleeps.
 */
package com.nortator.tvos.appstore.ranklistsdk.appmodule.ranklist;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.nortator.tvos.appstore.ranklistsdk.NortatorStoreSDK;
import com.nortator.tvos.appstore.ranklistsdk.R;
import com.nortator.tvos.appstore.ranklistsdk.widget.DialogView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * The SDK's public call opens the rank list, fed by the stand-in store (rank list, store APK).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class RankListTest {

    /**
     * The package name the activity checks to choose between launching the store and downloading
     * it.
     */
    private static final String STORE = "com.nortator.tvos.appstore";
    /**
     * Four rankings; the first holds three apps and only its first app has an icon URL, whose file
     * setUp writes under files/ by host and path.
     */
    private static final String RANKINGS = "[{\"id\":1,\"name\":\"热门\",\"apps\":["
            + "{\"name\":\"直播\",\"packageName\":\"com.example.live\",\"icon\":[{\"type\":[1],\"url\":\"http://api.appstore.example/icons/a.png\"}]},"
            + "{\"name\":\"影视\",\"packageName\":\"com.example.film\"},{\"name\":\"体育\",\"packageName\":\"com.example.sport\"}]},"
            + "{\"id\":2,\"name\":\"游戏\",\"apps\":[{\"name\":\"赛车\",\"packageName\":\"com.example.race\"}]},"
            + "{\"id\":3,\"name\":\"新品\",\"apps\":[{\"name\":\"菜谱\",\"packageName\":\"com.example.food\"}]},"
            + "{\"id\":4,\"name\":\"教育\",\"apps\":[{\"name\":\"识字\",\"packageName\":\"com.example.words\"}]}]";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    /**
     * The folder the StubServer serves; it is recreated for each test.
     */
    private File data;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        data = tmp.newFolder("data");
        // The APK directory exists but stays empty; only the tests that need an APK write one.
        new File(data, "appstore/apk").mkdirs();
        File icons = new File(data, "files/api.appstore.example/icons");
        icons.mkdirs();
        // An 8×8 PNG, enough for the icon to decode into a drawable.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", new File(icons, "a.png"));
        StubServer.start(data);
    }

    /**
     * Only tests that call this get a rankings file; without it the load fails and the reload
     * dialog appears.
     */
    private void rankings() throws Exception {
        Files.write(new File(data, "appstore/ranklist.json").toPath(), RANKINGS.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Installs a minimal PackageInfo for the store with the given versionCode; the tests use 4022
     * to launch and 4021 to download.
     */
    private void store(int versionCode) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = STORE;
        pi.versionCode = versionCode;
        pi.applicationInfo = new android.content.pm.ApplicationInfo();
        pi.applicationInfo.packageName = STORE;
        shadowOf(app.getPackageManager()).installPackage(pi);
    }

    /** The SDK's public call, then the activity it starts. */
    private RankListActivity open() {
        // Robolectric records the activity the SDK starts on the application instead of launching
        // it, so the intent is taken from the shadow.
        NortatorStoreSDK.initAndStartNortatorStoreSdk(app);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(RankListActivity.class.getName(), started.getComponent().getClassName());
        // Building with the recorded intent gives the activity whatever extras the SDK set; setup
        // runs create through resume.
        return Robolectric.buildActivity(RankListActivity.class, started).setup().get();
    }

    /**
     * Each round advances the main looper 20 ms and sleeps 10 ms of real time so background
     * threads progress; after at most 500 rounds the final assert fails the test if the condition
     * never held.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Sends a full down/up pair, then runs 800 ms of looper time so focus moves, page scrolls and
     * frame animation finish.
     */
    private static void key(RankListActivity a, int code) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
    }

    /**
     * Reads the private field "current" of the focus view's class by reflection: the rectangle the
     * frame now occupies.
     */
    private static Rect frame(RankListActivity a) throws Exception {
        Field f = a.focusView.getClass().getDeclaredField("current");
        f.setAccessible(true);
        return (Rect) f.get(a.focusView);
    }

    /**
     * The expected frame is the view's window position made relative to the focus view and grown
     * by 5 px on each side; a 300×150 cell at (100,200) with the focus view at (0,0) gives
     * Rect(95,195,405,355).
     */
    private static Rect around(RankListActivity a, View v) {
        int[] at = new int[2];
        int[] self = new int[2];
        v.getLocationInWindow(at);
        a.focusView.getLocationInWindow(self);
        int left = at[0] - self[0];
        int top = at[1] - self[1];
        return new Rect(left - 5, top - 5, left + v.getWidth() + 5, top + v.getHeight() + 5);
    }

    private View cell(RankListActivity a, int page, int row, int column) {
        // viewCache holds page views by page index and getItemViewId maps page, row and column to
        // a cell id.
        return a.viewCache.get(page).findViewById(a.getItemViewId(page, row, column));
    }

    private RankListActivity loaded() throws Exception {
        rankings();
        RankListActivity a = open();
        // The adapter is set only after the rankings arrive from the server.
        waitFor(() -> a.adapter != null);
        return a;
    }

    @Test
    public void sdkCallShowsTheRankingsWithIconsAndTheFocusFrameFollowsTheKeys() throws Exception {
        RankListActivity a = loaded();
        // The SDK asks for the rankings 0..2: three of the four pages.
        assertEquals(3, a.adapter.getCount());
        // Each cell carries its ItemViewHolder as its tag.
        ItemViewHolder first = (ItemViewHolder) cell(a, 0, 0, 0).getTag();
        assertEquals("直播", first.titleView.getText().toString());
        // The icon loads after the title, so it is awaited separately.
        waitFor(() -> first.iconView.getDrawable() != null);
        assertEquals(app.getString(R.string.rank_list),
                ((TextView) a.findViewById(R.id.backbutton_title)).getText().toString());

        // Initial focus and the frame's visibility come after layout, so both are awaited before
        // comparing positions.
        waitFor(() -> cell(a, 0, 0, 0).isFocused() && a.focusView.getVisibility() == View.VISIBLE);
        assertEquals(around(a, cell(a, 0, 0, 0)), frame(a));
        key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(cell(a, 0, 0, 1).isFocused());
        assertEquals(around(a, cell(a, 0, 0, 1)), frame(a));
        // Right from the last column turns the page; the focus goes to the next page's first cell.
        key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        // The page turns at once, but focus lands on the new page's cell later, hence the wait.
        assertEquals(1, a.viewPager.getCurrentItem());
        waitFor(() -> cell(a, 1, 0, 0).isFocused());
        assertEquals(around(a, cell(a, 1, 0, 0)), frame(a));
    }

    @Test
    public void okWithTheStoreInstalledSendsTheStoreIntent() throws Exception {
        // A versionCode of 4022 is high enough for a click to open the store directly.
        store(4022);
        RankListActivity a = loaded();
        // Column 1 of row 0 on page 0 is the second app of the first ranking.
        cell(a, 0, 0, 1).performClick();
        Intent sent = shadowOf(a).getNextStartedActivity();
        assertEquals("com.nortator.tvos.appstore.intentdispatch", sent.getAction());
        assertEquals("101", sent.getStringExtra("type_id"));
        assertEquals("sdk", sent.getStringExtra("from"));
        assertEquals("com.example.film", sent.getStringExtra("package_name"));
    }

    @Test
    public void withoutTheStoreOrWithAnOlderOneTheStoreIsDownloadedAndInstalled() throws Exception {
        // One version lower than the launch case, so the click starts a download instead.
        store(4021);
        byte[] apk = "stand-in store apk".getBytes(StandardCharsets.UTF_8);
        Files.write(new File(data, "appstore/apk/market_sdk_apk.apk").toPath(), apk);
        RankListActivity a = loaded();
        cell(a, 0, 0, 0).performClick();
        // No intent is started from the activity itself: the store is not launched.
        assertNull(shadowOf(a).getNextStartedActivity());
        // The install intent is started on the application after the download ends; peek leaves it
        // queued for the next line.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file named by the install intent holds exactly the served bytes, so the download is
        // complete.
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        // The download dialog is a fragment tagged with the empty string; it is removed after the
        // install starts.
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("") == null);
    }

    @Test
    public void cancelStopsTheDownload() throws Exception {
        // The APK is a pipe: the stand-in's answer waits until the test writes it.
        File pipe = new File(data, "appstore/apk/market_sdk_apk.apk");
        // mkfifo must exist and exit with 0; reading the pipe blocks until the test writes, which
        // holds the download open.
        assertEquals(0, new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor());
        RankListActivity a = loaded();
        cell(a, 0, 0, 0).performClick();
        // The dialog appears once the download has begun.
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("") != null);
        View dialog = a.getSupportFragmentManager().findFragmentByTag("").getView();
        assertNotNull(dialog);
        // Cancel is pressed before any byte has been served.
        dialog.findViewById(R.id.btn_dialog_updata_cancle).performClick();
        // Writing unblocks the served read, so the download thread receives data and can see that
        // it was cancelled.
        try (FileOutputStream out = new FileOutputStream(pipe)) {
            out.write(new byte[4096]);
        }
        // Joins every live thread whose class is named DownloadThread, up to ten seconds each, so
        // the checks below see the download finished.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getClass().getSimpleName().equals("DownloadThread")) {
                t.join(10000);
            }
        }
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("") == null);
        // A cancelled download starts no install intent.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aFailedLoadShowsTheReloadViewAndReloadTriesAgain() throws Exception {
        // No rankings file has been written, so the first load fails.
        RankListActivity a = open();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DialogView);
        DialogView reload = (DialogView) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.letvstore_reload_title),
                ((TextView) reload.findViewById(R.id.tv_dialog_reminder)).getText().toString());
        assertNull(a.adapter);

        // With the file now written, the positive button reloads in the same activity.
        rankings();
        reload.findViewById(R.id.ll_dialog_positiveButton).performClick();
        waitFor(() -> a.adapter != null);
        assertEquals(3, a.adapter.getCount());
        assertTrue(!reload.isShowing());
    }
}
