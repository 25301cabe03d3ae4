/*
 * Robolectric tests that open each diagnostic activity under controlled device state and check the
 * text it shows. The state comes from several sources: build fields set through ShadowBuild,
 * environment paths, a data partition registered with ShadowStatFs, mount lines parsed by
 * VolumeInfo, the JVM's network interfaces plus a connectivity broadcast, a timed key lock, and a
 * POST form answered by a StubServer. The helpers text() and idle() read a TextView by id and
 * advance the paused main looper so posted work runs. Tests that need the server start it over a
 * TemporaryFolder root, which is deleted after each test.
 */
package com.altetro.stub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.altetro.alibs.R;
import com.altetro.alibs.storage.VolumeInfo;
import com.altetro.stub.http.POST;

import java.net.NetworkInterface;
import java.time.Duration;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Each diagnostic screen opens and shows what it reads. */
@RunWith(RobolectricTestRunner.class)
public class DiagnosticScreensTest {

    /**
     * Each test gets a fresh root for the StubServer, removed when the test ends.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The Robolectric application context, used here for system services, string resources and
     * Formatter.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * The cast is unchecked: the id must name a TextView in the activity's current layout, or the
     * call throws.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Moves the main looper's clock forward by ms and runs every task due by then; idle(0) runs
     * only what is already queued, such as a just-sent broadcast.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void buildInfoShowsTheBuildFields() {
        // The activity reads the Build fields while building its text, so the shadow values must
        // be set before setupActivity.
        ShadowBuild.setBrand("Acme");
        ShadowBuild.setModel("TV-55");
        ShadowBuild.setManufacturer("Acme Works");
        String info = text(Robolectric.setupActivity(BuildInfoActivity.class), R.id.textview_build_info);
        assertTrue(info, info.contains("Brand: Acme\nModel: TV-55\n"));
        assertTrue(info, info.contains("Manufacturer: Acme Works\n"));
        // The expected tail uses the runtime's own SDK_INT, so the check holds at any SDK level
        // Robolectric runs; endsWith also pins the SDK line as the last one.
        assertTrue(info, info.endsWith("SDK: " + android.os.Build.VERSION.SDK_INT + "->After Android 4.4: KitKat\n"));
    }

    @Test
    public void environmentShowsThePaths() {
        String env = text(Robolectric.setupActivity(EnvironmentActivity.class), R.id.textview_info);
        // This screen ends lines with "\r\n", unlike the build screen's "\n".
        assertTrue(env, env.contains("data dir: " + Environment.getDataDirectory() + "\r\n"));
        assertTrue(env, env.contains("storage dir: " + Environment.getExternalStorageDirectory() + "\r\n"
                + "storage state: " + Environment.getExternalStorageState() + "\r\n"));
        assertTrue(env, env.contains("DIR Downloads: Download\r\n"));
    }

    @Test
    public void systemInfoShowsTheDataSize() {
        // Registers 1000 total blocks, 300 free and 250 available for /data; the expected text
        // uses available blocks as free, so used = 1000 − 250 = 750 blocks.
        ShadowStatFs.registerStats("/data", 1000, 300, 250);
        String info = text(Robolectric.setupActivity(SystemInfoActivity.class), R.id.textview_info);
        // Robolectric's fixed shadow block size converts each block count to bytes before
        // Formatter renders it.
        long block = ShadowStatFs.BLOCK_SIZE;
        assertTrue(info, info.startsWith("ro.build.id: "));
        assertTrue(info, info.endsWith(String.format("u:%s, f:%s, t:%s", Formatter.formatFileSize(app, 750 * block),
                Formatter.formatFileSize(app, 250 * block), Formatter.formatFileSize(app, 1000 * block))));
    }

    @Test
    public void volumesAreTypedByDeviceAndMountPoint() {
        // A mount line under /mnt/usb on a numbered partition (sda1) is external and typed; the
        // whole-disk line below parses but gets a null type.
        VolumeInfo usb = VolumeInfo.parseLine("/dev/block/vold/179:97 /mnt/usb/sda1 vfat rw,relatime 0 0");
        assertTrue(usb.isExternal());
        assertTrue(usb.toString().contains("mountPoint: /mnt/usb/sda1\r\n"));
        assertTrue(usb.toString().contains("type: U disk\r\n"));
        VolumeInfo whole = VolumeInfo.parseLine("/dev/block/vold/8:0 /mnt/usb/sda vfat rw 0 0");
        assertTrue(whole.toString().contains("type: null\r\n"));
        // The root filesystem line parses but is not external.
        assertFalse(VolumeInfo.parseLine("/dev/root / ext4 ro 0 0").isExternal());
        // A line with fewer fields than a mount entry yields null rather than throwing.
        assertNull(VolumeInfo.parseLine("proc /proc"));
    }

    @Test
    public void connectivityMonitorListsInterfacesAndFollowsAConnectivityChange() throws Exception {
        // setupActivity runs create, start and resume, so any receiver registered in those steps
        // is live when the broadcast is sent.
        ConnMonActivity a = Robolectric.setupActivity(ConnMonActivity.class);
        String ifs = text(a, R.id.textview_id_ifconfig_result);
        // Every interface the JVM reports must appear by name in the ifconfig text.
        for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            assertTrue(ifs, ifs.contains(nif.getName()));
        }

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        ViewGroup all = a.findViewById(R.id.all_network_info_layout);
        int before = all.getChildCount();
        // At start the layout holds one child per NetworkInfo the manager reports.
        assertEquals(cm.getAllNetworkInfo().length, before);
        NetworkInfo ethernet = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED);
        // setNetworkInfo adds the ethernet entry to getAllNetworkInfo and setActiveNetworkInfo
        // makes it the active one, both before the broadcast so the activity reads the new state.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_ETHERNET, ethernet);
        shadowOf(cm).setActiveNetworkInfo(ethernet);
        // The broadcast is queued on the main looper; idle(0) delivers it.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(0);
        assertEquals("" + ethernet, text(a, R.id.active_network_info_value));
        // The list is built anew: one more network, one more line.
        assertEquals(before + 1, all.getChildCount());
        // The new line sits at index before and is prefixed with that index.
        assertEquals(before + ": " + ethernet, ((TextView) all.getChildAt(before)).getText().toString());
    }

    @Test
    public void keyLockSwallowsKeysForTenSeconds() {
        UserInteractionActivity a = Robolectric.setupActivity(UserInteractionActivity.class);
        // The lock is already engaged once the activity is set up.
        assertEquals(app.getString(R.string.locked), text(a, R.id.textview_minimum));
        KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);
        // While locked, onKeyDown consumes the key and toasts it; 29 is the value of KEYCODE_A.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_A, key));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("locked: onKeyDown(29, "));
        // At 9900 ms the lock still holds; the next 100 ms reach ten seconds and the unlock runs.
        idle(9900);
        assertTrue(a.lock.isLocked());
        idle(100);
        assertEquals(app.getString(R.string.open), text(a, R.id.textview_minimum));
        // Once open, the activity no longer consumes the key.
        assertFalse(a.onKeyDown(KeyEvent.KEYCODE_A, key));
    }

    /**
     * Fills the POST form with url and fields, clicks send and returns the response text once it
     * changes from the "waiting" marker.
     */
    private String post(String url, String fields) throws Exception {
        StubServer.start(tmp.getRoot());
        POST a = Robolectric.setupActivity(POST.class);
        ((EditText) a.findViewById(R.id.edittext_id_post_api)).setText(url);
        ((EditText) a.findViewById(R.id.edittext_id_post_param)).setText(fields);
        ((TextView) a.findViewById(R.id.textview_id_post_response)).setText("waiting");
        // The send button is found by position, as the third child of the form that holds the
        // parameter field; a layout change that moves it breaks this lookup.
        ViewGroup form = (ViewGroup) a.findViewById(R.id.edittext_id_post_param).getParent();
        form.getChildAt(2).performClick();
        // The request runs off the main thread and posts its reply, so each round sleeps real time
        // and then idles the looper; after 500 rounds with no reply the result is still "waiting".
        for (int i = 0; i < 500 && text(a, R.id.textview_id_post_response).equals("waiting"); i++) {
            Thread.sleep(10);
            idle(10);
        }
        return text(a, R.id.textview_id_post_response);
    }

    @Test
    public void postFormSendsItsFieldsAndShowsTheReply() throws Exception {
        // Fields split at '&' and then at the first '=' only, so the second value keeps its own
        // '='; non-ASCII text must survive both ways.
        assertEquals("2 fields received\nname = 张三\ncity = 北京=东城",
                post(app.getString(R.string.diag_post_api), "name=张三&city=北京=东城"));
    }

    @Test
    public void postFormShowsNothingWhenTheServerRefuses() throws Exception {
        // When the server refuses the post, the response view is left empty rather than showing an
        // error text.
        assertEquals("", post("http://form.example/no/such/form", "a=1"));
    }
}
