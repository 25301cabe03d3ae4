/*
 * Checks the launcher's upgrade logic under Robolectric. Most tests call
 * UpgradeManager.checkVersion with a hand-built VersionJson and read the result and side effects
 * from the broadcasts it sends. The download tests fetch an APK through FileDownloadUtil from the
 * stub server rooted at the temporary folder, with disk space faked through ShadowStatFs. setUp
 * gives each test a fresh process state and serves that folder, so server files must be written
 * under data before a download starts.
 */
package com.renmetor.launcher.upgrade;

import static com.renmetor.launcher.SettingsTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import com.letv.infrastructure.version.*;
import java.io.*;
import java.nio.file.*;
import java.util.*;
import org.junit.*;
import org.junit.rules.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;
import stubserver.*;

/** The version comparison and the resumable download. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeRulesTest {
    /**
     * The query string must not reach the saved file name; the download tests expect the file to
     * be named launcher-1.1.apk.
     */
    private static final String URL = "http://api.hdtv.letv.com/iptv/apk/launcher-1.1.apk?from=test";

    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private Application app;

    @Before
    public void setUp() throws Exception {
        freshProcess();
        // The server reads from the per-test folder, which is why the download tests put the APK
        // under upgrade/apk there.
        StubServer.start(data.getRoot());
        app = RuntimeEnvironment.getApplication();
    }

    private static VersionJson info(String version, String update, String url) {
        VersionJson v = new VersionJson();
        v.version = version;
        v.update = update;
        v.url = url;
        return v;
    }

    private int check(VersionJson v) {
        // Clearing first means the lookup below can only find a broadcast sent by this check.
        shadowOf(app).clearBroadcastIntents();
        UpgradeManager.getInstance(app).checkVersion(v);
        // getIntExtra returns 99 when the extra is missing, which fails the == 0 and < 0
        // assertions. The tests expect 0 for the same version, a positive value for an older one
        // and a negative value for a newer one.
        return broadcast("com.renmetor.launcher.action.UPGRADE_CHECK_FINISH").getIntExtra("check_result", 99);
    }

    @Test
    public void versionsAreComparedAndUpdateKindsActed() {
        UpgradeManager m = UpgradeManager.getInstance(app);
        assertEquals(0, check(info("1.0", "1", URL)));
        // A newer version without a download URL is expected to count as no upgrade and to store
        // no upgrade info.
        assertEquals(0, check(info("2.0", "1", "")));
        assertNull(m.getUpgradeInfo());
        // An older server version gives a positive result and also leaves the upgrade info empty.
        assertTrue(check(info("0.9", "1", URL)) > 0);
        assertNull(m.getUpgradeInfo());
        // newer but "0": kept, no prompt of any kind
        assertTrue(check(info("1.1", "0", URL)) < 0);
        assertEquals("1.1", m.getUpgradeInfo().getVersion());
        assertNull(broadcast("com.renmetor.launcher.action.FORCE_UPGRADE"));
        // a plain update raises the badge only when asked to
        assertTrue(check(info("1.2", "1", URL)) < 0);
        assertNull(broadcast("android.intent.action.LETV_BADGE_MESSAGE.UPDATE"));
        m.setUpdateBadge(true);
        check(info("1.2", "1", URL));
        Intent badge = broadcast("android.intent.action.LETV_BADGE_MESSAGE.UPDATE");
        assertEquals("com.renmetor.launcher.AboutActivity", badge.getStringExtra("className"));
        // Update kind 2 is expected to send the forced-upgrade broadcast.
        check(info("1.3", "2", URL));
        assertNotNull(broadcast("com.renmetor.launcher.action.FORCE_UPGRADE"));
        // the red sign stays away once this pair of versions was ignored
        assertTrue(m.whetherShowUpgrade());
        m.savePrefence();
        assertFalse(m.whetherShowUpgrade());
    }

    @Test
    public void versionPartsAreComparedAsNumbers() {
        // With 1.9 installed, 1.10 is newer only when each dot-separated part is compared as a
        // number (10 > 9). Compared as strings, 1.10 would sort before 1.9.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9";
        assertTrue(check(info("1.10", "1", URL)) < 0);
        assertEquals("1.10", UpgradeManager.getInstance(app).getUpgradeInfo().getVersion());
    }

    @Test
    public void downloadResumesFromWhatIsOnDisk() throws Exception {
        byte[] apk = new byte[10000];
        // Seed 3 makes the 10000 server bytes the same on every run.
        new Random(3).nextBytes(apk);
        new File(data.getRoot(), "upgrade/apk").mkdirs();
        Files.write(new File(data.getRoot(), "upgrade/apk/launcher-1.1.apk").toPath(), apk);
        // Registers 2^20 total, free and available blocks for the root, so the space check passes.
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
        FileDownloadUtil util = new FileDownloadUtil(app);
        String path = util.getApkPath(URL); // the query is not part of the name
        assertTrue(path.endsWith("/launcher-1.1.apk"));
        // A partial .tmp holds the first 4000 bytes. The download is expected to fetch only the
        // remaining 6000, then leave the full file at the final path with no .tmp.
        Files.write(new File(path + ".tmp").toPath(), Arrays.copyOf(apk, 4000));
        assertTrue(util.downloadFile(URL, null));
        assertArrayEquals(apk, Files.readAllBytes(new File(path).toPath()));
        assertFalse(new File(path + ".tmp").exists());
    }

    @Test
    public void noRoomStopsTheDownload() throws Exception {
        write(data.getRoot(), "upgrade/apk/launcher-1.1.apk", "0123456789");
        // One block with none free or available, so the space check fails and no APK file is left
        // behind.
        ShadowStatFs.registerStats("/", 1, 0, 0);
        FileDownloadUtil util = new FileDownloadUtil(app);
        assertFalse(util.downloadFile(URL, null));
        assertTrue(toastShown(app.getString(com.renmetor.launcher.R.string.space_is_not_enough_msg)));
        assertFalse(new File(util.getApkPath(URL)).exists());
    }
}
