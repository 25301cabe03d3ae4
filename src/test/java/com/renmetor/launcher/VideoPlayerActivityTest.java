/*
 * Robolectric tests of VideoPlayerActivity, using the VodTestData helpers to record played sources
 * and to advance time. The tests cover an ad followed by two segments, an open failure, a start
 * without streams, a new intent replacing the video, and whether repeated playing ticks leave file
 * descriptors open.
 */
package com.renmetor.launcher;

import static com.renmetor.launcher.desktop.VodTestData.pass;
import static com.renmetor.launcher.desktop.VodTestData.texts;
import static com.renmetor.launcher.desktop.VodTestData.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.renmetor.launcher.desktop.VodTestData;
import com.renmetor.launcher.videoplayer.QspVideoView;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {
    private static final String AD = "http://g3.letv.cn/ad/1.mp4";
    /**
     * Two segment URLs of the same video, built by VodTestData.media from one id and the segment
     * numbers 1 and 2.
     */
    private static final String PART1 = VodTestData.media("2101", 1);
    private static final String PART2 = VodTestData.media("2101", 2);

    /** The player as the detail popup starts it for a resolved video without an episode list. */
    private VideoPlayerActivity start(String ad, String... parts) {
        // Duration 0 and category "11" are passed together with the ad, the title and the segment
        // list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putExtra("ad_url", ad).putExtra("file_name", "ep 2101").putExtra("duration", 0)
                .putExtra("videoList", parts).putExtra("category", "11");
        return Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
    }

    private static String toast() {
        // The first text found in the latest toast's view.
        return texts(ShadowToast.getLatestToast().getView()).get(0);
    }

    @Test
    public void anAdPlaysBeforeTheSegmentsAndTheEndOfTheLastOneClosesThePlayer() throws Exception {
        // The list fills with each source the media player opens, in order.
        List<String> played = VodTestData.mediaPlayer();
        VideoPlayerActivity player = start(AD, PART1, PART2);
        VodTestData.play(player);
        // Three entries: the ad first, then both segments.
        until(() -> played.size() == 3);
        assertEquals(Arrays.asList(AD, PART1, PART2), played);
        // The clip label shows segment 2 of 2 while the last segment plays; when it ends, the
        // player finishes and shows the "video finished" toast.
        assertEquals("片段 2/2", ((TextView) player.findViewById(R.id.controller_clip)).getText().toString());
        until(() -> player.isFinishing());
        assertEquals("视频已播放完毕", toast());
    }

    @Test
    public void aStreamThePlayerCannotOpenShowsTheErrorAndClosesIt() throws Exception {
        // Every source reports 1000 ms; opening PART1 throws an IOException.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.addException(DataSource.toDataSource(PART1), new IOException("no stream"));
        VideoPlayerActivity player = start(null, PART1, PART2);
        VodTestData.play(player);
        // The error toast appears within 500 ms and the player finishes by 2000 ms in all.
        pass(500);
        assertEquals("视频播放出错，退出播放", toast());
        pass(1500);
        assertTrue(player.isFinishing());
    }

    @Test
    public void withoutStreamsThePlayerCloses() throws Exception {
        // An intent with no extras, so there is no video list to play.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class);
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        pass(1500);
        assertTrue(player.isFinishing());
    }

    @Test
    public void aNewIntentPlaysTheNewVideo() {
        Intent first = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putExtra("file_name", "ep 2101").putExtra("videoList", new String[] {PART1, PART2}).putExtra("category", "11");
        ActivityController<VideoPlayerActivity> c = Robolectric.buildActivity(VideoPlayerActivity.class, first).setup();
        // The second intent replaces the title and the video view's URL with those of the new
        // video.
        c.newIntent(new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putExtra("file_name", "ep 2102").putExtra("videoList", new String[] {PART2}).putExtra("category", "11"));
        VideoPlayerActivity player = c.get();
        assertEquals("ep 2102", ((TextView) player.findViewById(R.id.topinfo_filename)).getText().toString());
        assertEquals(PART2, ((QspVideoView) player.findViewById(R.id.player_video)).mUrl);
    }

    /** Each playing tick reads the received bytes and closes what it opened. */
    @Test
    public void playingTicksDoNotLeakFileDescriptors() {
        VideoPlayerActivity player = start(null, PART1, PART2);
        // Each entry under /proc/self/fd is one open descriptor of this process.
        int before = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 100; i++) {
            player.onPlaying(0);
        }
        // After 100 ticks, fewer than 10 new descriptors may remain open, which allows for
        // descriptors opened elsewhere at the same time.
        assertTrue(new File("/proc/self/fd").list().length - before < 10);
    }
}
