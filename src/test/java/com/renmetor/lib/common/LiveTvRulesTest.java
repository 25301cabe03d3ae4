/*
 * Checks the rules behind the live TV channel data: which served channels and streams survive
 * parsing, how a category configuration merges repeated and deleted entries, what a failed channel
 * list reply falls back to, that custom-channel removals persist across restarts, and how the
 * history and often-watched lists order and limit their entries. serve() writes a four-channel
 * list into the temporary folder and starts StubServer on it before each test. The LiveStart
 * helpers then start the program (firstStart), start it again over the same files (restart), and
 * poll with until() while the loading threads and the server answer.
 */
package com.renmetor.lib.common;

import static com.renmetor.lib.common.LiveStart.app;
import static com.renmetor.lib.common.LiveStart.channel;
import static com.renmetor.lib.common.LiveStart.enames;
import static com.renmetor.lib.common.LiveStart.firstStart;
import static com.renmetor.lib.common.LiveStart.freshInstall;
import static com.renmetor.lib.common.LiveStart.requests;
import static com.renmetor.lib.common.LiveStart.restart;
import static com.renmetor.lib.common.LiveStart.until;
import static com.renmetor.lib.common.LiveStart.write;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.renmetor.launcher.R;
import com.renmetor.livetv.view.AChannelsManager;
import com.altetro.live.HistoryManager;
import com.altetro.live.OftenWatchManager;
import com.altetro.live.category.CategoryManager;
import com.altetro.live.category.ChannelCategory;
import com.altetro.live.data.ChannelData;
import com.altetro.live.data.CustomChannel;
import com.altetro.live.data.StreamData;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The rules and error paths under the live TV data jobs. */
@RunWith(RobolectricTestRunner.class)
public class LiveTvRulesTest {
    /**
     * The folder's root is the stub server's document root, and each test gets an empty one.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    @Before
    public void serve() throws Exception {
        // The four channels are shaped for the first test: cctv1 and letv_movie come from
        // LiveStart.channel, cctv2 has a 350 stream with a url and an 800 stream whose tv url is
        // empty, and cctv5 has an empty stream array plus a top-level streamUrl.
        write(data.getRoot(), "live/channellist.json", "[" + channel(133, "cctv1", "CCTV-1综合", "2", "1014")
                + "," + channel(201, "letv_movie", "乐视电影", "5", "1014")
                + ",{\"channel\":{\"channel_ename\":\"cctv2\",\"channelName\":\"CCTV-2\",\"sourceId\":\"2\"},\"stream\":["
                + "{\"rate\":\"350\",\"clientProducts\":\"1014\",\"platform\":{\"tv\":\"http://a/350.m3u8\"}},"
                + "{\"rate\":\"800\",\"clientProducts\":\"1014\",\"platform\":{\"tv\":\"\"}}]},"
                + "{\"channel\":{\"channel_ename\":\"cctv5\",\"channelName\":\"CCTV-5\",\"sourceId\":\"2\"},\"stream\":[],"
                + "\"streamUrl\":\"http://a/cctv5.m3u8\"}]");
        // The whole of serve() also runs again at the end of the failure test, where it rewrites
        // the list that test spoiled and restarts the server.
        StubServer.start(data.getRoot());
    }

    @Test
    public void aChannelWithoutAPlayableStreamIsLeftOutAndAStreamUrlAloneGivesOneStream() {
        AChannelsManager cm = firstStart();
        // The test expects cctv2 to be absent from category 11 even though one of its streams
        // carries a url, while cctv5 is kept on the strength of its streamUrl alone.
        assertEquals(Arrays.asList("cctv1", "cctv5"), enames(cm.getChannelList("11")));
        List<String> rates = new ArrayList<>();
        for (StreamData s : cm.getChannel("cctv1").getStreamList()) {
            rates.add(s.rate + s.rate_name);
        }
        // Each stream is read as rate plus rate_name, so this asserts both the order and the
        // naming of cctv1's streams: 800 first, then 1300.
        assertEquals(Arrays.asList("800标清", "1300高清"), rates);
        // With an empty stream array, the streamUrl becomes the channel's single stream, and that
        // stream is given rate 1000 and its name.
        StreamData only = cm.getChannel("cctv5").getDefStream();
        assertEquals(1, cm.getChannel("cctv5").getStreamList().size());
        assertEquals("http://a/cctv5.m3u8", only.tv);
        assertEquals("1000高清", only.rate + only.rate_name);
    }

    @Test
    public void aDeletedChannelLeavesItsCategoriesAndARepeatedCategoryKeepsItsFirstList() throws Exception {
        CategoryManager categories = new CategoryManager();
        // The XML is fed straight to parseConfigure, with no server involved: channel x sits
        // outside every category, category 11 appears twice, b is listed in both 11 and 12, and
        // the delete block names b.
        categories.parseConfigure(new ByteArrayInputStream(("<sort><channel id=\"x\"/>"
                + "<category id=\"11\" name=\"央视\"><channel id=\"a\"/><channel id=\"b\"/></category>"
                + "<category id=\"11\" name=\"央视\"><channel id=\"c\"/></category>"
                + "<category id=\"12\" name=\"卫视\"><channel id=\"d\"/><channel id=\"b\"/></category>"
                + "<delete><channel id=\"b\"/></delete></sort>").getBytes("UTF-8")));
        List<String> codes = new ArrayList<>();
        for (ChannelCategory c : categories.getCategoryList()) {
            codes.add(c.code);
        }
        // The second category 11 adds no entry, and code 5 follows even though the XML has no such
        // category, so the manager appends it after the configured ones.
        assertEquals(Arrays.asList("11", "12", "5"), codes);

        // The list must be mutable because removeBlackChannels takes b out of it in place.
        List<String> served = new ArrayList<>(Arrays.asList("x", "d", "c", "b", "a"));
        categories.removeBlackChannels(served);
        List<String> avail = new ArrayList<>();
        // Tracing the call: a is taken from the first category 11 (b is deleted there), c is
        // ignored because it only belongs to the dropped duplicate 11, d comes from 12, and x
        // belongs to no category, so avail comes out as [a, d].
        categories.parseAvailChannels(served, avail);
        assertEquals(Arrays.asList("a", "d"), avail);
        assertEquals(Arrays.asList("d"), categories.getChannelList("12"));
    }

    @Test
    public void whenTheServerFailsTheFirstStartPlaysTheDefaultChannelAndTheNextStartAsksAgain() throws Exception {
        // Overwriting the list before the program starts makes its very first request fail to
        // parse.
        write(data.getRoot(), "live/channellist.json", "not a channel list");
        // The program is started by hand here, not through firstStart, so the test can observe the
        // state the failed request leaves behind.
        freshInstall();
        PerfUtil.initData(app());
        AChannelsManager cm = AChannelsManager.getInstance();
        // Waiting for exactly one request ensures the failed reply has been handled before the
        // fallback is checked.
        until(() -> cm.isReady() && requests(data.getRoot(), "/iptv/api/live/playlist/channellist") == 1);
        // After the failure, the available list falls back to the single default channel.
        assertEquals(Arrays.asList("cctv1"), enames(cm.getAvailChannelList()));
        assertEquals(cm.getDefaultChannel(), cm.getCurrentChannel());
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_msg);
        // The toast's message view must hold the string string_7f0600cf.
        assertEquals(app().getString(R.string.string_7f0600cf), toast.getText().toString());

        // This restores the valid list and restarts the server, so only a fresh request can fill
        // the categories.
        serve();
        AChannelsManager next = restart();
        // Category 15 can only receive a channel if the restarted manager fetches the rewritten
        // list.
        until(() -> next.getChannelList("15").size() == 1);
        // A count of two proves that the second start asked the server again rather than keeping
        // the fallback.
        assertEquals(2, requests(data.getRoot(), "/iptv/api/live/playlist/channellist"));
    }

    @Test
    public void aRemovedCustomChannelStaysRemovedAfterARestart() {
        AChannelsManager cm = firstStart();
        Map<String, ChannelData> chosen = new HashMap<>();
        for (String title : new String[] {"家庭影院", "少儿台", "体育台"}) {
            CustomChannel c = new CustomChannel(title);
            StreamData s = new StreamData();
            // The title's hash only gives each custom channel a distinct url.
            s.tv = "http://a/" + title.hashCode() + ".m3u8";
            c.add(s);
            chosen.put(c.getEname(), c);
        }
        cm.saveCustomChannels(chosen);
        // The removal key comes from a new CustomChannel with the same title, which relies on the
        // ename being derived from the title alone.
        cm.removeCustomChannel(new CustomChannel("少儿台").getEname(), null);

        AChannelsManager next = restart();
        until(next::isReady);
        List<String> titles = new ArrayList<>();
        for (ChannelData c : next.getChannelList("5")) {
            titles.add(c.title);
        }
        // Only the set of titles is asserted, so the list is sorted first.
        titles.sort(null);
        assertEquals(Arrays.asList("体育台", "家庭影院"), titles);

        // Clearing everything must also persist, because a third start is expected to find
        // category 5 empty.
        next.removeAllCustomChannels(null);
        AChannelsManager third = restart();
        until(third::isReady);
        assertEquals(0, third.getChannelList("5").size());
    }

    @Test
    public void historyPutsTheLastChannelFirstAndKeeps21AndOftenWatchedRanksByPlays() {
        firstStart();
        HistoryManager history = HistoryManager.getInstance();
        // After 25 adds the list runs from c24 down to c4, since only 21 entries are kept.
        for (int i = 0; i < 25; i++) {
            history.add("c" + i);
        }
        // Adding c20 again moves it to the front instead of adding a copy, giving c20, c24, c23,
        // c22, c21, c19 … c4, still 21 entries with c4 last.
        history.add("c20");
        assertEquals(21, history.enameList.size());
        assertEquals(Arrays.asList("c20", "c24", "c23"), history.enameList.subList(0, 3));
        assertEquals("c4", history.enameList.get(20));

        OftenWatchManager often = OftenWatchManager.getInstance();
        // Channel ci is added (i % 7) + 1 times, so c6 and c13 get 7 plays each, c5 and c12 get 6,
        // and so on; of the 14 channels, 11 are kept.
        for (int i = 0; i < 14; i++) {
            for (int n = 0; n <= i % 7; n++) {
                often.add("c" + i);
            }
        }
        assertEquals(11, often.enameList.size());
        // Where plays are equal, the channel added earlier comes first, as c6 before c13 and c5
        // before c12 show.
        assertEquals(Arrays.asList("c6", "c13", "c5", "c12"), often.enameList.subList(0, 4));
    }
}
