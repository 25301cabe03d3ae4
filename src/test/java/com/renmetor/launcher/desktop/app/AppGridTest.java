/*
 * Checks how the home screen builds its app grid from launcher activities and keeps it in the
 * AppItem provider. The five prebuilt entries come first in a fixed order, T2LauncherActivity is
 * left out, and there is one AppItem row per grid cell. A moved icon keeps its place across a
 * restart, and a restart drops rows of uninstalled apps, frees an app whose folder has no row and
 * puts a newly installed app first. A restart is made by resetting the singletons and calling
 * start again on the same temporary folder, so only what was stored carries over.
 */
package com.renmetor.launcher.desktop.app;

import static com.renmetor.launcher.desktop.app.AppsTestSupport.key;
import static com.renmetor.launcher.desktop.app.AppsTestSupport.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;

import com.renmetor.launcher.R;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi-notouch-dpad")
public class AppGridTest {
    @org.junit.Rule
    public org.junit.rules.TemporaryFolder tmp = new org.junit.rules.TemporaryFolder();


    @After
    public void tearDown() throws Exception {
        AppsTestSupport.resetSingletons();
    }

    @Test
    public void gridListsLauncherActivitiesPrebuiltFirstAndKeepsItsRows() throws Exception {
        AppsTestSupport.install("com.example.video", "com.example.video.Main", "Video", false);
        android.app.Activity home = AppsTestSupport.start(tmp.getRoot());
        AppsCustomizePagedView grid = home.findViewById(R.id.vericalTabHost);
        List<String> t = titles(grid);
        // The first five entries are identified by activity class, in this exact order.
        assertEquals(Arrays.asList("com.renmetor.launcher.AppsRecommend", "com.renmetor.launcher.SettingActivity",
                "com.renmetor.memoryclean.MemoryMainActivity", "com.renmetor.weather.WeatherActivity",
                "com.renmetor.calendar.CalendarActivity"), AppsTestSupport.classes(grid).subList(0, 5));
        assertTrue(t.contains("Video"));
        assertTrue(!AppsTestSupport.classes(grid).contains("com.renmetor.launcher.T2LauncherActivity"));
        // The stored cellIndex is written asynchronously; it must end equal to Video's position in
        // the titles.
        AppsTestSupport.waitFor(() -> cellIndexOf(home, "com.example.video") == t.indexOf("Video"));
        try (Cursor c = home.getContentResolver().query(AppItem.CONTENT_URI, null, null, null, null)) {
            // Rows and cells must match one for one, prebuilt entries included.
            assertEquals(t.size(), c.getCount());
        }
    }

    @Test
    public void movedIconKeepsItsPlaceAcrossARestart() throws Exception {
        AppsTestSupport.install("com.example.video", "com.example.video.Main", "Video", false);
        android.app.Activity home = AppsTestSupport.start(tmp.getRoot());
        AppsCustomizePagedView grid = home.findViewById(R.id.vericalTabHost);
        int video = titles(grid).indexOf("Video");
        grid.getAppsCustomizePage(0).getChildAt(video).requestFocus();
        key(home, KeyEvent.KEYCODE_MENU);
        assertEquals(View.VISIBLE, home.findViewById(R.id.app_menu_view).getVisibility());
        key(home, KeyEvent.KEYCODE_DPAD_CENTER); // 移动
        // RIGHT carries Video one cell on, OK drops it and BACK leaves move mode: Video at cell 6
        // ends at cell 7.
        key(home, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(home, KeyEvent.KEYCODE_DPAD_CENTER);
        key(home, KeyEvent.KEYCODE_BACK);
        List<String> moved = titles(grid);
        assertEquals("Video", moved.get(video + 1));
        AppsTestSupport.waitFor(() -> cellIndexOf(home, "com.example.video") == video + 1);

        // Drops the in-memory state so the second start can only rebuild the grid from what the
        // first one stored.
        AppsTestSupport.resetSingletons();
        android.app.Activity again = AppsTestSupport.start(tmp.getRoot());
        assertEquals(moved, titles(again.findViewById(R.id.vericalTabHost)));
    }

    @Test
    public void restartDropsRowsOfGoneAppsFreesAppsOfGoneFoldersAndPutsNewAppsFirst() throws Exception {
        AppsTestSupport.install("com.example.video", "com.example.video.Main", "Video", false);
        android.app.Activity home = AppsTestSupport.start(tmp.getRoot());
        AppsTestSupport.waitFor(() -> cellIndexOf(home, "com.example.video") >= 0);
        // Adds a row for a package that was never installed; the restart should delete it.
        android.content.ContentValues gone = new android.content.ContentValues();
        gone.put("packageName", "com.example.gone");
        gone.put("className", "com.example.gone.Main");
        gone.put("itemType", 1);
        gone.put("launcherIntent", "");
        home.getContentResolver().insert(AppItem.CONTENT_URI, gone);
        // Points Video's row at container 999, where the restart is expected to take it back out
        // to the top level.
        android.content.ContentValues inFolder = new android.content.ContentValues();
        inFolder.put("container", 999);
        home.getContentResolver().update(AppItem.CONTENT_URI, inFolder, "packageName = ?", new String[] {"com.example.video"});
        // Installed after the first start, so News is new to the stored rows at the restart.
        AppsTestSupport.install("com.example.news", "com.example.news.Main", "News", false);

        AppsTestSupport.resetSingletons();
        android.app.Activity again = AppsTestSupport.start(tmp.getRoot());
        List<String> t = titles(again.findViewById(R.id.vericalTabHost));
        assertEquals("News", t.get(0));
        assertTrue(t.contains("Video"));
        AppsTestSupport.waitFor(() -> cellIndexOf(again, "com.example.gone") == -1);
        assertEquals(-1, cellIndexOf(again, "com.example.gone"));
        try (Cursor c = again.getContentResolver().query(AppItem.CONTENT_URI, new String[] {"container"},
                "packageName = ?", new String[] {"com.example.video"}, null)) {
            assertTrue(c.moveToFirst());
            // -100 is the container of apps on the grid itself, as AppFolderTest's "Video|-100"
            // also shows.
            assertEquals(-100, c.getInt(0));
        }
    }

    /**
     * Reads the stored cellIndex of the package's first AppItem row, or -1 when it has none;
     * AppChangesTest uses it too.
     */
    static int cellIndexOf(android.content.Context ctx, String pkg) {
        try (Cursor c = ctx.getContentResolver().query(AppItem.CONTENT_URI, new String[] {"cellIndex"},
                "packageName = ?", new String[] {pkg}, null)) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }
}
