package com.renmetor.launcher;

import static com.renmetor.launcher.SettingsTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.view.*;
import android.widget.*;
import com.renmetor.launcher.baidu.*;
import com.renmetor.launcher.util.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

/** Settings: the two entries and every switch of the desktop settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    @Rule
    public org.junit.rules.TemporaryFolder data = new org.junit.rules.TemporaryFolder();
    private Application app;

    @Before
    public void setUp() throws Exception {
        freshProcess();
        stubserver.StubServer.start(data.getRoot());
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void opensDesktopSettingsAndAbout() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_RL).performClick();
        assertEquals(DesktopSettingActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());

        settings = Robolectric.buildActivity(SettingActivity.class,
                new Intent(app, SettingActivity.class).putExtra("focusIndex", 1)).setup().get();
        settings.findViewById(R.id.about_RL).performClick();
        Intent about = shadowOf(app).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        // back from About returns to the settings, on the About entry
        Robolectric.buildActivity(AboutActivity.class, about).setup().get().onBackPressed();
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(1, back.getIntExtra("focusIndex", 0));
    }

    private static void press(Activity a, int id, int key) {
        assertTrue(a.findViewById(id).requestFocus());
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
    }

    private static String value(Activity a, int id) {
        ViewGroup row = a.findViewById(id);
        return ((TextView) row.getChildAt(row.getChildCount() - 1)).getText().toString();
    }

    private static final int[] SWITCHES = {R.id.bg_boot_mode, R.id.bg_boot_completed_bg, R.id.bg_video_bg,
            R.id.bg_desktop_show, R.id.back_desktop, R.id.desktop_auto_sort, R.id.decode_mode};

    @Test
    public void everySwitchIsKeptAndSendsItsBroadcast() {
        otherDefaultLauncher();
        DesktopSettingActivity d = Robolectric.buildActivity(DesktopSettingActivity.class).setup().get();
        String[] before = new String[SWITCHES.length];
        for (int i = 0; i < SWITCHES.length; i++) {
            before[i] = value(d, SWITCHES[i]);
            press(d, SWITCHES[i], KeyEvent.KEYCODE_DPAD_RIGHT);
        }
        assertArrayEquals(new String[] {"开", "开", "开", "直播桌面", "开", "关", "硬解码"}, before);
        idleFor(500);

        assertFalse(PreferenceHelper.getBootStatus(app));
        assertEquals(0, PreferenceHelper.getBootCompletedBg(app));
        assertEquals(0, PreferenceHelper.getVideoBackgroundStatus(app));
        assertEquals(3, PreferenceHelper.getDesktopFinalIndex(app));
        assertFalse(PreferenceHelper.getBackKeyToExit(app));
        assertEquals(0, PreferenceHelper.getAutoSortByClickRepeat(app));
        assertEquals(1, PreferenceHelper.getPreferenceInt(app, PreferenceHelper.KEY_DECODE_MODE, 0));
        assertEquals(1, BaiduPlayerConfigure.useBaiduPlayer);
        assertNotNull(broadcast("com.letv.action.destop_video_off"));
        assertNotNull(broadcast("com.letv.action.auto_sort_by_click_repeat"));
        assertNotNull(broadcast("com.renmetor.launcher.decode_mode"));

        // kept: the screen opened again shows the new values
        d = Robolectric.buildActivity(DesktopSettingActivity.class).setup().get();
        String[] after = new String[SWITCHES.length];
        for (int i = 0; i < SWITCHES.length; i++) {
            after[i] = value(d, SWITCHES[i]);
        }
        assertArrayEquals(new String[] {"关", "关", "关", "应用桌面", "关", "开", "软解码"}, after);
    }

    @Test
    public void videoOnAndSortingOffAndNoBackSwitchOnTheDefaultLauncher() {
        PreferenceHelper.setVideoBackgroundStatus(app, 0);
        PreferenceHelper.setAutoSortByClickRepeat(app, 0);
        DesktopSettingActivity d = Robolectric.buildActivity(DesktopSettingActivity.class).setup().get();
        assertEquals(View.GONE, d.findViewById(R.id.back_desktop).getVisibility());
        press(d, R.id.bg_video_bg, KeyEvent.KEYCODE_DPAD_LEFT);
        press(d, R.id.desktop_auto_sort, KeyEvent.KEYCODE_DPAD_LEFT);
        idleFor(500);
        assertNotNull(broadcast("com.letv.action.destop_video_on"));
        assertNull(broadcast("com.letv.action.destop_video_off"));
        assertEquals(1, PreferenceHelper.getAutoSortByClickRepeat(app));
        assertNull(broadcast("com.letv.action.auto_sort_by_click_repeat"));
    }
}
