/*
 * Starts the home screen with twelve extra apps so the app grid has two pages, then drives it with
 * the D-pad. One test checks that moving down from page 0's bottom row turns to page 1 and keeps
 * the column. The page dots and the home indicator's up and down arrows must follow. The other
 * test checks that showing a page at once in the middle of a page scroll leaves the arrow keys
 * working.
 */
package com.renmetor.launcher.desktop.app;

import static com.renmetor.launcher.desktop.app.AppsTestSupport.key;
import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;
import android.view.View;

import com.renmetor.launcher.R;
import com.renmetor.launcher.widget.IndicatorView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The grid pages with the arrow keys; the page dots and the home indicator's arrows follow. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi-notouch-dpad")
public class AppPagingTest {
    /**
     * A fresh data folder for StubServer in each test.
     */
    @org.junit.Rule
    public org.junit.rules.TemporaryFolder tmp = new org.junit.rules.TemporaryFolder();


    @After
    public void tearDown() throws Exception {
        // Without this, the next test's activity would reuse the grid, database and desktop
        // singletons of this one.
        AppsTestSupport.resetSingletons();
    }

    /** Twelve installed apps besides the built-in ones: the grid has two pages. */
    private android.app.Activity startWithTwelveApps() throws Exception {
        for (int i = 0; i < 12; i++) {
            AppsTestSupport.install("com.example.app" + i, "com.example.app" + i + ".Main", "App " + i, false);
        }
        return AppsTestSupport.start(tmp.getRoot());
    }

    @Test
    public void keysPageTheGridAndTheIndicatorsFollow() throws Exception {
        android.app.Activity home = startWithTwelveApps();
        AppsCustomizePagedView grid = home.findViewById(R.id.vericalTabHost);
        IndicatorView dots = home.findViewById(R.id.indicator_top_container);
        View app = home.findViewById(R.id.home_indicator).findViewById(R.id.app_image);
        assertEquals(2, grid.getPageCount());
        assertEquals(2, dots.getCount());

        // The third column has index 2, so keeping the column on the next page means child 2 of
        // page 1.
        grid.getAppsCustomizePage(0).getChildAt(12).requestFocus(); // bottom row, third column
        key(home, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(1, grid.getCurrentPage());
        assertEquals(1, dots.getSelect());
        assertEquals(grid.getAppsCustomizePage(1).getChildAt(2), home.getWindow().getDecorView().findFocus());
        // On page 1 of 2 there is a page above but none below: the up arrow shows and the down
        // arrow is hidden.
        assertEquals(View.VISIBLE, app.findViewById(R.id.up_image).getVisibility());
        assertEquals(View.INVISIBLE, app.findViewById(R.id.down_image).getVisibility());
    }

    /** A page shown at once while a page scroll runs ends that scroll, so the keys work again. */
    @Test
    public void showingAPageDuringAScrollLeavesTheKeysWorking() throws Exception {
        android.app.Activity home = startWithTwelveApps();
        AppsCustomizePagedView grid = home.findViewById(R.id.vericalTabHost);
        grid.getAppsCustomizePage(0).getChildAt(0).requestFocus();

        // Starts an animated scroll towards page 1; setCurrentPage(0) then jumps to page 0 while
        // that scroll is still running.
        grid.snapToPageY(1);
        grid.setCurrentPage(0);
        // Lets 300 ms of posted animation work run before a frame is laid out and drawn.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        AppsTestSupport.frame(home);
        key(home, KeyEvent.KEYCODE_DPAD_RIGHT);
        // If the cut-short scroll still blocked keys, focus would stay on child 0 instead of
        // moving right to child 1.
        assertEquals(grid.getAppsCustomizePage(0).getChildAt(1), home.getWindow().getDecorView().findFocus());
    }
}
