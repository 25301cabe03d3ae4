/*
 * Drives the live TV desktop through LiveTvHome to check its error rules: a channel number that no
 * channel has, the offer of a lower rate while buffering, losing and regaining the network, and
 * waiting for the CDE service before playing. home() serves cctv1, with 800 and 1300 streams, and
 * cctv2, with one stream, then starts the home screen. The program's singletons are reset before
 * the class and after each test, because Robolectric keeps them across tests. Played urls are
 * matched by prefix with "&", because the player receives each served url with further parameters
 * appended.
 */
package com.renmetor.livetv.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.renmetor.launcher.R;
import com.renmetor.launcher.cde.CDEManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Rules and error paths under the live TV jobs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class LiveTvRulesTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    /**
     * The urls already carry a query, so any parameters the program appends begin with "&".
     */
    private static final String CCTV1 = "http://live.example/cctv1.m3u8?id=1";
    private static final String CCTV2 = "http://live.example/cctv2.m3u8?id=2";

    @BeforeClass
    public static void fresh() throws Exception {
        LiveTvHome.resetSingletons();
    }

    @After
    public void clear() throws Exception {
        LiveTvHome.resetSingletons();
    }

    private LiveTvHome home() throws Exception {
        // The channels are served before the activity starts, so the desktop finds them on its
        // first load.
        LiveTvHome.serve(data.getRoot(),
                LiveTvHome.channel("cctv1", "CCTV-1", "2", "800", CCTV1 + "&q=800", "1300", CCTV1),
                LiveTvHome.channel("cctv2", "CCTV-2", "2", "1300", CCTV2));
        return LiveTvHome.start();
    }

    private static String last() {
        // An empty string rather than an exception before the first play lets until() poll
        // startsWith from the very start.
        return LiveTvHome.played.isEmpty() ? "" : LiveTvHome.played.get(LiveTvHome.played.size() - 1);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void aChannelNumberNoChannelHasIsRefusedAndTheChannelStays() throws Exception {
        LiveTvHome home = home();
        LiveTvHome.until(() -> last().startsWith(CCTV1 + "&"));
        home.key(KeyEvent.KEYCODE_BACK);
        // Typing 9 then 9 asks for channel 99, and with only two channels no channel has that
        // number.
        home.key(KeyEvent.KEYCODE_9);
        home.key(KeyEvent.KEYCODE_9);
        // After 1600 ms the number field holds the invalid_no text in place of the typed digits.
        LiveTvHome.idle(1600);
        assertEquals(home.activity.getString(R.string.invalid_no), text(home.tv, R.id.channel_number));
        // Another 1100 ms later, the refused number has changed nothing: CCTV-1 and index 0
        // remain.
        LiveTvHome.idle(1100);
        assertEquals("CCTV-1", text(home.tv, R.id.channel_name));
        assertEquals(0, AChannelsManager.getInstance().getIndex());
    }

    @Test
    public void bufferingOffersTheLowerRateAndOkSwitchesToIt() throws Exception {
        LiveTvHome home = home();
        LiveTvHome.until(() -> last().startsWith(CCTV1 + "&") && home.tv.isPlaying());
        // The listener of the last created player receives a buffering start, as a stalling stream
        // would send.
        LiveTvHome.player.invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        // The test advances the clock 15100 ms before expecting the rate tip dialog, which offers
        // cctv1's other rate by its name.
        LiveTvHome.idle(15100);
        TextView tip = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message);
        assertEquals(home.activity.getString(R.string.rate_tip, "标清"), tip.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        // The &q=800& prefix tells the 800 stream apart from the 1300 one.
        LiveTvHome.until(() -> last().startsWith(CCTV1 + "&q=800&"));
    }

    @Test
    public void losingTheNetworkStopsAndShowsTheErrorAndItsReturnPlaysAgain() throws Exception {
        LiveTvHome home = home();
        LiveTvHome.until(() -> home.tv.isPlaying());
        setNetwork(false);
        // The connectivity broadcast alone, with no player error, stops playback.
        assertTrue(!home.tv.isPlaying());
        assertEquals(View.VISIBLE, home.tv.findViewById(R.id.desktop_video_layer_network_error).getVisibility());
        // The count taken before reconnecting lets the test see that a new data source, not the
        // old one, is played.
        int before = LiveTvHome.played.size();
        setNetwork(true);
        LiveTvHome.until(() -> LiveTvHome.played.size() > before && home.tv.isPlaying());
        assertEquals(View.GONE, home.tv.findViewById(R.id.desktop_video_layer_network_error).getVisibility());
    }

    private static void setNetwork(boolean connected) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // An ethernet NetworkInfo with a state matching the flag becomes the active network, so
        // the program's own connectivity check agrees with the broadcast.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(connected
                ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, true, connected));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The receiver runs on the main looper, so the looper is advanced to deliver the
        // broadcast.
        LiveTvHome.idle(100);
    }

    @Test
    public void playingWaitsForTheCdeServiceToConnect() throws Exception {
        CDEManager cde = CDEManager.getInstance(RuntimeEnvironment.getApplication());
        // The service is stopped before the home screen starts, so the desktop starts without a
        // connected CDE.
        cde.stopCDE();
        LiveTvHome home = home();
        LiveTvHome.idle(2000);
        // Two seconds pass with no data source given to any player.
        assertTrue(LiveTvHome.played.isEmpty());
        cde.startCDE();
        LiveTvHome.until(() -> last().startsWith(CCTV1 + "&"));
    }
}
