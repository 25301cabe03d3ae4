/*
 * Drives the live TV screen through key presses into replay of an earlier programme, then checks
 * the URLs the player was asked to open and its play state. LiveTvHome serves a channel list and a
 * guide from a temporary folder and starts the screen. It records each URL handed to the player in
 * its played list, and the replay position is read back from the timeshift parameter of the latest
 * one. Static singletons are reset before the class and after each test so no channel or player
 * state carries over.
 */
package com.renmetor.livetv.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import com.renmetor.launcher.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Pins a 1280x720 landscape mdpi configuration, which decides the resources and layouts the screen
 * loads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class ReplayViewTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private static final String CCTV1 = "http://live.example/cctv1.m3u8?id=1";

    @BeforeClass
    public static void fresh() throws Exception {
        LiveTvHome.resetSingletons();
    }

    @After
    public void clear() throws Exception {
        LiveTvHome.resetSingletons();
    }

    /**
     * Latest URL handed to the player; callers wait until played is not empty first, since an
     * empty list would make the index -1.
     */
    private static String last() {
        return LiveTvHome.played.get(LiveTvHome.played.size() - 1);
    }

    /**
     * Reads the first timeshift value with its sign, e.g. a URL ending in &timeshift=-5400 gives
     * -5400; a live URL without the parameter gives 0.
     */
    private static long timeshift(String url) {
        Matcher m = Pattern.compile("&timeshift=(-?\\d+)").matcher(url);
        return m.find() ? Long.parseLong(m.group(1)) : 0;
    }

    /**
     * Serves CCTV-1 with an earlier and a current programme, starts the home screen and, through the
     * channel menu's programme column, replays the earlier one.
     */
    private LiveTvHome replayEarlierProgramme() throws Exception {
        LiveTvHome.serve(data.getRoot(),
                LiveTvHome.channel("cctv1", "CCTV-1", "2", "1300", CCTV1));
        LiveTvHome.serveGuides(data.getRoot(), LiveTvHome.guide("CCTV-1",
                "Early Show", -5400, 3600, "Morning News", -1800, 3600));
        LiveTvHome home = LiveTvHome.start();
        // Waits until playback has started and the current channel knows its current programme, so
        // the guide is loaded before the menu is opened.
        LiveTvHome.until(() -> !LiveTvHome.played.isEmpty()
                && AChannelsManager.getInstance().getCurrentChannel().getCurrentProgram() != null);

        // the channel menu, the programme column, the earlier programme
        ListView programmes = (ListView) home.tv.findViewById(R.id.channel_lv);
        ListView channels = (ListView) home.tv.findViewById(R.id.channel_list);
        home.key(KeyEvent.KEYCODE_BACK);
        home.key(KeyEvent.KEYCODE_DPAD_CENTER);
        LiveTvHome.until(() -> channels.getSelectedItemPosition() == 0);
        // In the programme column the selection starts at index 1, the second guide entry (Morning
        // News); UP moves it to index 0, Early Show, and CENTER asks for its replay.
        home.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        LiveTvHome.until(() -> programmes.getSelectedItemPosition() == 1);
        home.key(KeyEvent.KEYCODE_DPAD_UP);
        home.key(KeyEvent.KEYCODE_DPAD_CENTER);
        LiveTvHome.until(() -> last().contains("&timeshift="));
        return home;
    }

    @Test
    public void replaySeeksPausesAndReturnsToLive() throws Exception {
        LiveTvHome home = replayEarlierProgramme();
        ReplayView replay = (ReplayView) home.tv;
        long start = timeshift(last());
        // The offset must be -5400 or up to 59 seconds below it, which leaves room for time
        // passing between serving the guide and requesting the replay.
        assertTrue(start + " ", start <= -5400 && start > -5460);
        assertEquals(home.tv.STATE_PLAYBACK, replay.getPlayState());

        home.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(replay.isPlaying());
        assertEquals(View.VISIBLE, home.tv.findViewById(R.id.replay_pause_flag).getVisibility());
        home.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(replay.isPlaying());

        home.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        // Counts the URLs before the seek, so the wait ends only on a newly requested one.
        int played = LiveTvHome.played.size();
        LiveTvHome.until(() -> LiveTvHome.played.size() > played);
        long seeked = timeshift(last());
        // Seeking right must move the position forward by at least 30 and less than 60 seconds;
        // e.g. a start of -5410 must give a seek between -5380 and -5351.
        assertTrue(start + " " + seeked, seeked - start >= 30 && seeked - start < 60);

        // Two Back presses leave replay; the wait ends once the player gets a URL with no
        // timeshift, and the state must then be live.
        home.key(KeyEvent.KEYCODE_BACK);
        home.key(KeyEvent.KEYCODE_BACK);
        LiveTvHome.until(() -> !last().contains("&timeshift="));
        assertEquals(home.tv.STATE_LIVE, replay.getPlayState());
    }

    @Test
    public void replayTimeGoesOnAfterTheScreenStopsAndResumes() throws Exception {
        LiveTvHome home = replayEarlierProgramme();
        ReplayView replay = (ReplayView) home.tv;
        assertEquals(home.tv.STATE_PLAYBACK, replay.getPlayState());

        // the home screen goes away and comes back while the programme is replayed
        replay.stop();
        replay.resume();
        SeekBar progress = (SeekBar) home.tv.findViewById(R.id.replay_seekbar);
        int before = progress.getProgress();
        LiveTvHome.idle(20000);
        assertTrue(before + " " + progress.getProgress(), progress.getProgress() > before);
    }
}
