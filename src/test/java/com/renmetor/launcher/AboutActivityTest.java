package com.renmetor.launcher;

import static com.renmetor.launcher.SettingsTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.view.*;
import android.widget.*;
import com.renmetor.launcher.app.*;
import com.renmetor.launcher.service.*;
import com.renmetor.launcher.upgrade.*;
import java.io.*;
import java.nio.file.*;
import java.util.*;
import org.junit.*;
import org.junit.rules.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;
import stubserver.*;

/** About: the version check against the upgrade profile, the download and the forced upgrade. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    private static final String APK = "http://api.hdtv.letv.com/iptv/apk/launcher-1.1.apk";

    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private Application app;
    private final byte[] apk = new byte[20000];

    @Before
    public void setUp() throws Exception {
        freshProcess();
        StubServer.start(data.getRoot());
        app = RuntimeEnvironment.getApplication();
        new Random(7).nextBytes(apk);
        new File(data.getRoot(), "upgrade/apk").mkdirs();
        Files.write(new File(data.getRoot(), "upgrade/apk/launcher-1.1.apk").toPath(), apk);
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20); // room on the disk
        // the download service, bound as the system binds it
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, DownloadService.class),
                new ComponentName(app, DownloadService.class), service.onBind(null));
    }

    private void release(String version, String url, String forceBelow) throws Exception {
        write(data.getRoot(), "upgrade/releases.json", "[{\"package\":\"com.renmetor.launcher\",\"version\":\""
                + version + "\",\"update\":\"1\",\"note\":\"新功能\",\"url\":\"" + url + "\",\"force_below\":\""
                + forceBelow + "\"}]");
    }

    /** Opens About, lets it ask UpdateService for the version and waits for the answer. */
    private AboutActivity check() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(View.VISIBLE, about.findViewById(R.id.upgrade_update_version_msg).getVisibility());
        idleFor(2000);
        Robolectric.buildService(UpdateService.class, startedService("qsp.intent.action.UPDATE_VERSION"))
                .create().startCommand(0, 1);
        until(() -> about.findViewById(R.id.upgrade_check_update).getVisibility() == View.VISIBLE);
        return about;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void newerVersionShowsTheUpgradeInfo() throws Exception {
        release("1.1", APK, "0.1");
        AboutActivity about = check();
        assertEquals(app.getString(R.string.upgrade_update_new, "1.1"), text(about, R.id.upgrade_check_update));
        assertEquals(app.getString(R.string.upgrade_current_version, "1.0"), text(about, R.id.upgrade_current_version));
    }

    @Test
    public void sameVersionShowsLatestAndCloses() throws Exception {
        release("1.0", APK, "0.1");
        AboutActivity about = check();
        assertEquals(app.getString(R.string.back), text(about, R.id.upgrade_check_update));
        about.findViewById(R.id.upgrade_check_update).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void noProfileReportsTheError() throws Exception {
        AboutActivity about = check();
        assertTrue(toastShown(app.getString(R.string.upgrade_unknown_error)));
        assertEquals(app.getString(R.string.upgrade_check_again), text(about, R.id.upgrade_check_update));
    }

    @Test
    public void downloadRunsThroughTheServiceAndEndsInTheInstaller() throws Exception {
        release("1.1", APK, "0.1");
        AboutActivity about = check();
        about.findViewById(R.id.upgrade_check_update).performClick();
        assertEquals(View.VISIBLE, about.findViewById(R.id.about_download_layout).getVisibility());
        Intent install = installIntent();
        assertEquals(app.getString(R.string.upgrade_title_info3, "100", "%"), text(about, R.id.upgrade_update_download_text));
        File file = new File(install.getData().getPath());
        until(file::exists);
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        assertTrue(about.isFinishing());
    }

    private Intent installIntent() throws InterruptedException {
        Intent[] found = new Intent[1];
        until(() -> (found[0] = shadowOf(app).getNextStartedActivity()) != null
                && Intent.ACTION_VIEW.equals(found[0].getAction()));
        assertEquals("application/vnd.android.package-archive", found[0].getType());
        return found[0];
    }

    @Test
    public void brokenDownloadReportsItsError() throws Exception {
        release("1.1", "http://api.hdtv.letv.com/iptv/apk/missing.apk", "0.1");
        AboutActivity about = check();
        about.findViewById(R.id.upgrade_check_update).performClick();
        until(() -> about.findViewById(R.id.download_failed_error).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.upgrade_download_error), text(about, R.id.upgrade_update_download_text));
        assertEquals(View.GONE, about.findViewById(R.id.upgrade_download_undo).getVisibility());
    }

    @Test
    public void forcedUpgradeOpensAboutThatOnlyDownloads() throws Exception {
        release("1.1", APK, "2.0");
        AboutActivity checked = check();
        assertNotNull(broadcast("com.renmetor.launcher.action.FORCE_UPGRADE"));
        // the home screen answers FORCE_UPGRADE with this call
        ICCUtil.gotoForceUpgrade(checked);
        Intent open = shadowOf(app).getNextStartedActivity();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, open).setup().get();
        assertEquals(View.VISIBLE, about.findViewById(R.id.about_download_layout).getVisibility());
        assertEquals(View.GONE, about.findViewById(R.id.upgrade_download_undo).getVisibility());
        about.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(about.isFinishing());
        installIntent();
        assertNotNull(broadcast("com.renmetor.launcher.action.FINISH_LAUNCHER"));
    }
}
