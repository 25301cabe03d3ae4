/*
 * Sends package broadcasts and badge broadcasts to the running home screen and checks what reaches
 * the grid's titles and the AppItem and AppBadge providers. Install, update and removal add,
 * rename and drop a grid entry; a badge broadcast sets the icon's badge text and an AppBadge row.
 * With auto sort set, an app's stored cellIndex equals its place in the grid, and a package added
 * during a move stays out of the grid until the move ends. Each change lands asynchronously, so
 * every check first polls with AppsTestSupport.waitFor and then asserts.
 */
package com.renmetor.launcher.desktop.app;

import static com.renmetor.launcher.desktop.app.AppsTestSupport.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.renmetor.launcher.R;
import com.renmetor.launcher.util.PreferenceHelper;
import com.renmetor.launcher.widget.PagedViewIcon;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Package broadcasts and badge broadcasts reaching the grid. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi-notouch-dpad")
public class AppChangesTest {
    @org.junit.Rule
    public org.junit.rules.TemporaryFolder tmp = new org.junit.rules.TemporaryFolder();


    @After
    public void tearDown() throws Exception {
        AppsTestSupport.resetSingletons();
    }

    /**
     * Builds the broadcast as the platform sends it: data "package:" plus the name, with
     * EXTRA_REPLACING true only when an installed package is being updated.
     */
    private static void packageBroadcast(String action, String pkg, boolean replacing) {
        Intent i = new Intent(action, Uri.parse("package:" + pkg)).putExtra(Intent.EXTRA_REPLACING, replacing);
        RuntimeEnvironment.getApplication().sendBroadcast(i);
    }

    @Test
    public void installUpdateAndRemoveUpdateTheGrid() throws Exception {
        android.app.Activity home = AppsTestSupport.start(tmp.getRoot());
        AppsCustomizePagedView grid = home.findViewById(R.id.vericalTabHost);
        assertFalse(titles(grid).contains("Music"));

        AppsTestSupport.install("com.example.music", "com.example.music.Main", "Music", false);
        // Installing alone does not change the grid; the broadcast is what tells the launcher.
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.music", false);
        AppsTestSupport.waitFor(() -> titles(grid).contains("Music"));
        assertTrue(titles(grid).contains("Music"));

        // The same package and activity come back under a new label, so the replacing broadcast
        // should swap the title to "Music HD".
        AppsTestSupport.install("com.example.music", "com.example.music.Main", "Music HD", false);
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.music", true);
        AppsTestSupport.waitFor(() -> titles(grid).contains("Music HD"));
        assertTrue(titles(grid).contains("Music HD"));

        // The badge broadcast names the app by package and class and carries the count in
        // "msgCount".
        home.sendBroadcast(new Intent("android.intent.action.LETV_BADGE_MESSAGE.UPDATE")
                .putExtra("packageName", "com.example.music").putExtra("className", "com.example.music.Main")
                .putExtra("msgCount", 2));
        AppsTestSupport.waitFor(() -> badgeCount(home, "com.example.music") == 2);
        // The package is deleted from the shadow package manager before the broadcast, so the
        // launcher no longer finds it when it reacts.
        shadowOf(home.getPackageManager()).deletePackage("com.example.music");
        packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.music", false);
        AppsTestSupport.waitFor(() -> !titles(grid).contains("Music HD"));
        assertFalse(titles(grid).contains("Music HD"));
        // Removal drops the app's AppItem row as well as its grid entry; cellIndexOf gives -1 once
        // the row is gone.
        AppsTestSupport.waitFor(() -> AppGridTest.cellIndexOf(home, "com.example.music") == -1);
        assertEquals(-1, AppGridTest.cellIndexOf(home, "com.example.music"));
        assertEquals(-1, badgeCount(home, "com.example.music")); // its badge row goes with it
    }

    /** With auto sort on, the grid is renumbered from 0, so a stored index is the place an update puts the app back at. */
    @Test
    public void withAutoSortAnAppIsStoredAtItsPlace() throws Exception {
        PreferenceHelper.setAutoSortByClickRepeat(RuntimeEnvironment.getApplication(), 0);
        AppsTestSupport.install("com.example.music", "com.example.music.Main", "Music", false);
        android.app.Activity home = AppsTestSupport.start(tmp.getRoot());
        AppsCustomizePagedView grid = home.findViewById(R.id.vericalTabHost);
        // Both sides count from 0: an app at grid position 4 should have cellIndex 4 stored.
        assertEquals(titles(grid).indexOf("Music"), AppGridTest.cellIndexOf(home, "com.example.music"));
    }

    @Test
    public void packageAddedWhileMovingWaitsUntilTheMoveEnds() throws Exception {
        android.app.Activity home = AppsTestSupport.start(tmp.getRoot());
        AppsCustomizePagedView grid = home.findViewById(R.id.vericalTabHost);
        // Focuses the second cell of the first page, whichever app is there, to start a move from
        // it.
        grid.getAppsCustomizePage(0).getChildAt(1).requestFocus();
        AppsTestSupport.key(home, android.view.KeyEvent.KEYCODE_MENU);
        AppsTestSupport.key(home, android.view.KeyEvent.KEYCODE_DPAD_CENTER); // 移动
        AppsTestSupport.install("com.example.music", "com.example.music.Main", "Music", false);
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.music", false);
        // Runs the main looper, then sleeps in real time for other threads, then runs it again so
        // anything they posted is delivered; Music must still be absent after all three.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Thread.sleep(500); // time for the loader thread, had it been handed the change
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertFalse(titles(grid).contains("Music"));

        // BACK ends the move; the four seconds of looper time let any held change run before the
        // wait for Music.
        AppsTestSupport.key(home, android.view.KeyEvent.KEYCODE_BACK);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        AppsTestSupport.waitFor(() -> titles(grid).contains("Music"));
        assertTrue(titles(grid).contains("Music"));
    }

    /**
     * Reads msgCount from the first AppBadge row of the package, or -1 when it has no row.
     */
    private static int badgeCount(android.content.Context ctx, String pkg) {
        try (Cursor c = ctx.getContentResolver().query(AppBadge.CONTENT_URI, new String[] {"msgCount"},
                "packageName = ?", new String[] {pkg}, null)) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }

    @Test
    public void badgeBroadcastShowsTheCountAndKeepsItsRow() throws Exception {
        AppsTestSupport.install("com.example.mail", "com.example.mail.Inbox", "Mail", false);
        android.app.Activity home = AppsTestSupport.start(tmp.getRoot());
        AppsCustomizePagedView grid = home.findViewById(R.id.vericalTabHost);
        int mail = titles(grid).indexOf("Mail");
        home.sendBroadcast(new Intent("android.intent.action.LETV_BADGE_MESSAGE.UPDATE")
                .putExtra("packageName", "com.example.mail").putExtra("className", "com.example.mail.Inbox")
                .putExtra("msgType", 1).putExtra("msgCount", 3));
        // The badge is shown as text, so a count of 3 is the string "3".
        AppsTestSupport.waitFor(() -> "3".equals(((PagedViewIcon) grid.getAppsCustomizePage(0).getChildAt(mail)).getBadge()));
        assertEquals("3", ((PagedViewIcon) grid.getAppsCustomizePage(0).getChildAt(mail)).getBadge());
        assertEquals(3, badgeCount(home, "com.example.mail"));
    }
}
