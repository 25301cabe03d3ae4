package com.renmetor.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.renmetor.launcher.desktop.DesktopManagerService;
import com.renmetor.launcher.upgrade.DownloadService;
import com.renmetor.launcher.widget.DefinedDialog;
import com.renmetor.launcher.widget.GestureView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Rules the home screen's jobs rest on: the splash of an ad channel, desktop bounds, the gesture strips. */
@RunWith(RobolectricTestRunner.class)
public class HomeRulesTest {

    /** The policy is a singleton that never forgets an ad channel: the next test's start makes it afresh. */
    @After
    public void dropPolicy() throws Exception {
        java.lang.reflect.Field f = QspPolicy.class.getDeclaredField("sInstance");
        f.setAccessible(true);
        f.set(null, null);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A delivery channel with ads shows the splash for 5 s; the OK key offers the recommended app instead. */
    @Test
    public void adChannelShowsTheSplashForFiveSeconds() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.sd_ad).getVisibility());
        idle(4900);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idle(100);
        assertEquals(T2LauncherActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        idle(6000);
        assertNull(shadowOf(splash).getNextStartedActivity());
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer instanceof DefinedDialog);
        assertEquals(app().getString(R.string.recommend_download_apk),
                ((TextView) offer.findViewById(R.id.message)).getText().toString());
        offer.findViewById(R.id.cancle).performClick();
        idle(0);
        assertEquals(T2LauncherActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    /** The install test's dialog: cancel only closes it, the confirm button starts the recommended download. */
    @Test
    public void qspTestConfirmInstallStartsTheDownload() {
        QSPTestActivity test = Robolectric.buildActivity(QSPTestActivity.class).setup().get();
        shadowOf(app()).clearStartedServices();
        test.findViewById(R.id.button_install_test).performClick();
        TextView cancel = ShadowDialog.getLatestDialog().findViewById(R.id.cancle);
        assertEquals(app().getString(R.string.cancel_install), cancel.getText().toString());
        cancel.performClick();
        assertNull(shadowOf(app()).getNextStartedService());

        test.findViewById(R.id.button_install_test).performClick();
        TextView ok = ShadowDialog.getLatestDialog().findViewById(R.id.ok);
        assertEquals(app().getString(R.string.ok_install), ok.getText().toString());
        ok.performClick();
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("is_recommend", false));
    }

    /** Desktops 1 to 3 only; an animated switch counts as switching for 1300 ms; the index outlives the process. */
    @Test
    public void desktopServiceKeepsToItsBoundsAndTimesTheSwitch() {
        DesktopManagerService dm = new DesktopManagerService(app());
        assertEquals(2, dm.getCurrentDesktopIndex());
        dm.setCurrentDesktopIndex(3);
        assertFalse(dm.switchToRightDesktop());
        assertNull(shadowOf(app()).getNextStartedActivity());

        assertTrue(dm.switchToLeftDesktop());
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(T2LauncherActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra("toDesktopIndex", -1));
        assertTrue(started.getBooleanExtra("extraWithAnim", false));
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(dm.isSwitching());
        idle(1299);
        assertTrue(dm.isSwitching());
        idle(1);
        assertFalse(dm.isSwitching());

        dm.setCurrentDesktopIndex(1);
        assertFalse(dm.switchToLeftDesktop());
        assertEquals(0, dm.getNextDesktopIndex());
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertEquals(1, new DesktopManagerService(app()).getCurrentDesktopIndex());
    }

    /** On the app desktop the top and bottom strips turn the page once per entry; elsewhere they do nothing. */
    @Test
    public void gestureStripsTurnTheAppPageOncePerEntry() {
        final List<String> calls = new ArrayList<>();
        GestureView gesture = new GestureView(app());
        gesture.setGestureListener(new GestureView.GestureListener() {
            @Override
            public void appDeskTopPrevious() {
                calls.add("previous");
            }

            @Override
            public void appDeskTopNext() {
                calls.add("next");
            }

            @Override
            public void switchDestop(int direction) {
                calls.add("switch " + direction);
            }
        });
        DisplayMetrics dm = app().getResources().getDisplayMetrics();
        float middle = dm.heightPixels / 2f;
        float bottom = dm.heightPixels - 1;
        assertTrue(gesture.isPositionEdge(hover(dm.widthPixels / 2f, 1), 3));
        assertTrue(gesture.isPositionEdge(hover(dm.widthPixels / 2f, 1), 3));
        assertFalse(gesture.isPositionEdge(hover(dm.widthPixels / 2f, middle), 3));
        assertTrue(gesture.isPositionEdge(hover(dm.widthPixels / 2f, bottom), 3));
        assertFalse(gesture.isPositionEdge(hover(dm.widthPixels / 2f, middle), 2));
        assertFalse(gesture.isPositionEdge(hover(dm.widthPixels / 2f, 1), 2));
        assertFalse(gesture.isPositionEdge(hover(dm.widthPixels - 1, middle), 2));
        assertEquals(List.of("previous", "next"), calls);
    }

    private static MotionEvent hover(float x, float y) {
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_HOVER_MOVE, x, y, 0);
    }
}
