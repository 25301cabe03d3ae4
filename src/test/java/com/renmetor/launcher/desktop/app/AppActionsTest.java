/*
 * Drives the home screen's app grid with D-pad keys on a Robolectric TV device (1280x720 dp,
 * landscape, mdpi, no touch, D-pad) and checks what each action on an installed app starts. OK
 * launches the app; the menu's Uninstall sends ACTION_DELETE for its package; a one-second hold
 * opens AppDetailActivity, whose buttons force-stop and uninstall; uninstall mode refuses an app
 * installed as a system app with a toast. Every test begins in startOnVideo, and the intents the
 * launcher fires are read back from the shadow activity's queue of started activities.
 */
package com.renmetor.launcher.desktop.app;

import static com.renmetor.launcher.desktop.app.AppsTestSupport.key;
import static com.renmetor.launcher.desktop.app.AppsTestSupport.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.renmetor.launcher.AppDetailActivity;
import com.renmetor.launcher.R;
import com.renmetor.launcher.util.MoveController;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** OK, the app menu's actions, the detail screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi-notouch-dpad")
public class AppActionsTest {
    /**
     * Gives each test its own directory, which is handed to AppsTestSupport.start.
     */
    @org.junit.Rule
    public org.junit.rules.TemporaryFolder tmp = new org.junit.rules.TemporaryFolder();


    /**
     * Runs after every test so the next one starts its launcher without the singletons this one
     * left behind.
     */
    @After
    public void tearDown() throws Exception {
        AppsTestSupport.resetSingletons();
    }

    /**
     * Installs "Video", starts home and focuses Video's cell. The position of its title in
     * titles(grid) is used as a child index on page 0, so Video must sit on the first page; an
     * indexOf of -1 makes getChildAt return null and the requestFocus call throw.
     */
    private android.app.Activity startOnVideo() throws Exception {
        AppsTestSupport.install("com.example.video", "com.example.video.Main", "Video", false);
        android.app.Activity home = AppsTestSupport.start(tmp.getRoot());
        AppsCustomizePagedView grid = home.findViewById(R.id.vericalTabHost);
        grid.getAppsCustomizePage(0).getChildAt(titles(grid).indexOf("Video")).requestFocus();
        return home;
    }

    @Test
    public void okStartsTheApp() throws Exception {
        android.app.Activity home = startOnVideo();
        key(home, KeyEvent.KEYCODE_DPAD_CENTER);
        // Pops the next queued start; it is null when nothing was started.
        Intent started = shadowOf(home).getNextStartedActivity();
        // The short form drops the package from the class when the class starts with it:
        // com.example.video plus com.example.video.Main gives com.example.video/.Main.
        assertEquals("com.example.video/.Main", started.getComponent().flattenToShortString());
    }

    @Test
    public void menuOffersMoveFolderAndUninstallAndUninstallAsksTheSystem() throws Exception {
        android.app.Activity home = startOnVideo();
        key(home, KeyEvent.KEYCODE_MENU);
        View menu = home.findViewById(R.id.app_menu_view);
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals("移动", ((TextView) menu.findViewById(R.id.app_move)).getText().toString());
        assertEquals("新建文件夹", ((TextView) menu.findViewById(R.id.create_folder)).getText().toString());
        assertEquals("卸载", ((TextView) menu.findViewById(R.id.app_uninstall)).getText().toString());
        // A background check for a removable app turns Uninstall from grey to the colour of Move.
        TextView move = menu.findViewById(R.id.app_move);
        TextView uninstall = menu.findViewById(R.id.app_uninstall);
        // The colour changes only after the background check, so the test waits for it before
        // moving through the menu.
        AppsTestSupport.waitFor(() -> uninstall.getCurrentTextColor() == move.getCurrentTextColor());
        // The menu reads Move, New folder, Uninstall, as the assertions above show, so two DOWNs
        // from Move reach Uninstall.
        key(home, KeyEvent.KEYCODE_DPAD_DOWN);
        key(home, KeyEvent.KEYCODE_DPAD_DOWN);
        key(home, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(MoveController.Mode.MODE_UNINSTALL, MoveController.getMoveController().getMode());
        // Focus is back on Video, so this second OK picks the app to remove in uninstall mode.
        key(home, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent delete = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.example.video", delete.getDataString());
    }

    @Test
    public void longPressOpensDetailsWhichForceStopsAndUninstalls() throws Exception {
        android.app.Activity home = startOnVideo();
        // The long press is made by hand: the key is held for one second of main-looper time
        // between down and up, which is what opens the details instead of launching the app.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        Intent details = shadowOf(home).getNextStartedActivity();
        assertEquals(AppDetailActivity.class.getName(), details.getComponent().getClassName());

        // setup() takes the detail screen through create, start and resume with the intent home
        // sent.
        AppDetailActivity detail = Robolectric.buildActivity(AppDetailActivity.class, details).setup().get();
        detail.findViewById(R.id.btn_force_stop).performClick();
        ActivityManager am = (ActivityManager) detail.getSystemService(Context.ACTIVITY_SERVICE);
        // The shadow ActivityManager records each package force-stopped through it.
        assertTrue(shadowOf(am).isPackageForceStopped("com.example.video"));
        detail.findViewById(R.id.btn_uninstall).performClick();
        // The detail screen starts the uninstall for a result, so it is taken from the for-result
        // queue rather than the plain one.
        Intent delete = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.example.video", delete.getDataString());
    }

    @Test
    public void uninstallModeRefusesASystemApp() throws Exception {
        // Tuner is installed with the flag set to true, and this test expects it to be refused as
        // a system app.
        AppsTestSupport.install("com.example.tuner", "com.example.tuner.Main", "Tuner", true);
        android.app.Activity home = startOnVideo();
        AppsCustomizePagedView grid = home.findViewById(R.id.vericalTabHost);
        key(home, KeyEvent.KEYCODE_MENU);
        TextView move = home.findViewById(R.id.app_move);
        TextView uninstall = home.findViewById(R.id.app_uninstall);
        AppsTestSupport.waitFor(() -> uninstall.getCurrentTextColor() == move.getCurrentTextColor());
        key(home, KeyEvent.KEYCODE_DPAD_DOWN);
        key(home, KeyEvent.KEYCODE_DPAD_DOWN);
        key(home, KeyEvent.KEYCODE_DPAD_CENTER);
        // Uninstall mode was entered on Video; focus moves to Tuner before the OK that should be
        // refused.
        grid.getAppsCustomizePage(0).getChildAt(titles(grid).indexOf("Tuner")).requestFocus();
        key(home, KeyEvent.KEYCODE_DPAD_CENTER);
        // No delete request is started for Tuner.
        assertEquals(null, shadowOf(home).getNextStartedActivity());
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        assertEquals("系统应用不能卸载", ((TextView) toast.getView().findViewById(R.id.tv_toast_msg)).getText().toString());
    }
}
