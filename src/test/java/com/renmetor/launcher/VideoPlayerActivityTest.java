package com.renmetor.launcher;

import static com.renmetor.launcher.desktop.VodTestData.pass;
import static com.renmetor.launcher.desktop.VodTestData.playing;
import static com.renmetor.launcher.desktop.VodTestData.texts;
import static com.renmetor.launcher.desktop.VodTestData.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.renmetor.launcher.desktop.VodTestData;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {
    private static final String AD = "http://g3.letv.cn/ad/1.mp4";
    private static final String PART1 = VodTestData.media("2101", 1);
    private static final String PART2 = VodTestData.media("2101", 2);

    /** The player as the detail popup starts it for a resolved video without an episode list. */
    private VideoPlayerActivity start(String ad, String... parts) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putExtra("ad_url", ad).putExtra("file_name", "ep 2101").putExtra("duration", 0)
                .putExtra("videoList", parts).putExtra("category", "11");
        return Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
    }

    private static String toast() {
        return texts(ShadowToast.getLatestToast().getView()).get(0);
    }

    @Test
    public void anAdPlaysBeforeTheSegmentsAndTheEndOfTheLastOneClosesThePlayer() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        VideoPlayerActivity player = start(AD, PART1, PART2);
        List<String> played = VodTestData.play(player);
        until(() -> playing(player, played).size() == 3 && ShadowToast.getLatestToast() != null);
        assertEquals(Arrays.asList(AD, PART1, PART2), played);
        assertTrue(texts(player.getWindow().getDecorView()).contains("片段 2/2"));
        assertEquals("视频已播放完毕", toast());
        pass(1500);
        assertTrue(player.isFinishing());
    }

    @Test
    public void aStreamThePlayerCannotOpenShowsTheErrorAndClosesIt() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.addException(DataSource.toDataSource(PART1), new IOException("no stream"));
        VideoPlayerActivity player = start(null, PART1, PART2);
        VodTestData.play(player);
        pass(500);
        assertEquals("视频播放出错，退出播放", toast());
        pass(1500);
        assertTrue(player.isFinishing());
    }

    @Test
    public void withoutStreamsThePlayerCloses() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class);
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        pass(1500);
        assertTrue(player.isFinishing());
    }
}
