package com.renmetor.launcher;

import static com.renmetor.launcher.SettingsTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.renmetor.launcher.app.ICCUtil;
import com.renmetor.launcher.service.UpdateService;
import com.renmetor.launcher.upgrade.DownloadService;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import stubserver.StubServer;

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
        File f = new File(data.getRoot(), "upgrade/apk/launcher-1.1.apk");
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), apk);
        // a disk with room for the download
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
        // the download service as the system binds it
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

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void newerVersionShowsTheUpgradeInfo() throws Exception {
        release("1.1", APK, "0.1");
        AboutActivity about = check();
        assertEquals("发现新版本 1.1，立即更新", text(about, R.id.upgrade_check_update));
        assertEquals("当前版本：1.0", text(about, R.id.upgrade_current_version));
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
        assertTrue(toastShown("检查更新失败，请稍后重试"));
        assertEquals("重新检查", text(about, R.id.upgrade_check_update));
    }

    @Test
    public void downloadRunsThroughTheServiceAndEndsInTheInstaller() throws Exception {
        release("1.1", APK, "0.1");
        AboutActivity about = check();
        about.findViewById(R.id.upgrade_check_update).performClick();
        assertEquals(View.VISIBLE, about.findViewById(R.id.about_download_layout).getVisibility());
        Intent install = installIntent();
        assertEquals("正在下载：100%", text(about, R.id.upgrade_update_download_text));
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
        assertEquals("下载失败，请检查网络后重试", text(about, R.id.upgrade_update_download_text));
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
