/*
 * Checks the live TV data layer end to end under Robolectric. Before each test, a channel list and
 * a programme schedule are written under the temporary folder and served. Each test then starts
 * the layer through LiveStart, as a process start would. Tests read AChannelsManager's lists by
 * category code and restart to check what survives in files and preferences. They also read the
 * server's request logs. Waits go through LiveStart.until, which pumps the main looper so that
 * work posted there runs.
 */
package com.renmetor.lib.common;

import static com.renmetor.lib.common.LiveStart.app;
import static com.renmetor.lib.common.LiveStart.channel;
import static com.renmetor.lib.common.LiveStart.enames;
import static com.renmetor.lib.common.LiveStart.firstStart;
import static com.renmetor.lib.common.LiveStart.freshInstall;
import static com.renmetor.lib.common.LiveStart.requests;
import static com.renmetor.lib.common.LiveStart.restart;
import static com.renmetor.lib.common.LiveStart.start;
import static com.renmetor.lib.common.LiveStart.until;
import static com.renmetor.lib.common.LiveStart.write;
import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.renmetor.launcher.desktop.live.channels.Channel;
import com.renmetor.lib.alibs.letv.ReportLogUtil;
import com.renmetor.lib.channels.CustomChannelManager;
import com.renmetor.livetv.view.AChannelsManager;
import com.altetro.live.FavoriteManager;
import com.altetro.live.HistoryManager;
import com.altetro.live.OftenWatchManager;
import com.altetro.live.OrderManager;
import com.altetro.live.custom.CustomChannelListEntry;
import com.altetro.live.custom.CustomChannelListJson;
import com.altetro.live.data.OrderProgramData;
import com.altetro.jlibs.utils.SerializeUtil;
import com.altetro.live.category.CategoryManager;
import com.altetro.live.category.ChannelCategory;
import com.altetro.live.data.ChannelData;
import com.altetro.live.data.ProgramData;
import com.altetro.live.data.ProgramUtil;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The jobs of the live TV data, each from the program's start (PerfUtil.initData). */
@RunWith(RobolectricTestRunner.class)
public class LiveTvDataTest {
    /**
     * Request path of the channel list; counting it in the log separates a server fetch from a
     * start that used the cache.
     */
    private static final String LIST = "/iptv/api/live/playlist/channellist";

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    @Before
    public void serve() throws Exception {
        // Five channels. The first test's expected list leaves out ws_zjws, served to client 999,
        // and radio_cnr, with source 9. It also holds further enames that this JSON does not
        // contain.
        write(data.getRoot(), "live/channellist.json", "[" + channel(133, "cctv1", "CCTV-1综合", "2", "1014")
                + "," + channel(160, "ws_hunanwsHD", "湖南卫视高清", "2", "1014")
                + "," + channel(161, "ws_zjws", "浙江卫视", "2", "999")
                + "," + channel(201, "letv_movie", "乐视电影", "5", "1014")
                + "," + channel(900, "radio_cnr", "中国之声", "9", "1014") + "]");
        // One schedule is keyed by channel id 201 and the other by channelName; the % in DAYS
        // becomes each channel's own word.
        write(data.getRoot(), "live/schedule.json", "{\"201\":" + DAYS.replace("%", "电影")
                + ",\"CCTV-1综合\":" + DAYS.replace("%", "新闻") + "}");
        StubServer.start(data.getRoot());
    }

    /** A programme all day, and on 2 January 2024 two others. */
    private static final String DAYS = "{\"daily\":[{\"time\":\"00:00\",\"title\":\"全天%\"}],"
            + "\"20240102\":[{\"time\":\"08:00\",\"title\":\"早间%\"},{\"time\":\"20:00\",\"title\":\"晚间%\"}]}";

    @Test
    public void channelListComesFromTheServerIsCachedAndLoadedFromTheCacheNextStart() throws Exception {
        // Expected order of the available list, including enames the program adds that this JSON
        // does not serve.
        List<String> served = Arrays.asList("cctv1", "ws_hunanwsHD", "fakeHuNan", "letv_movie",
                "fake_hqgw", "dfgw", "jygw", "zksc", "zjycd");
        AChannelsManager cm = firstStart();
        assertEquals(served, enames(cm.getAvailChannelList()));
        assertEquals("乐视电影", cm.getChannel("letv_movie").title);
        String cache = new File(app().getCacheDir(), "channel.list").getPath();
        // The cache is written after the list arrives, so the test waits for a readable
        // channel.list before restarting.
        until(() -> SerializeUtil.read(cache) != null);
        assertEquals(1, requests(data.getRoot(), LIST));

        AChannelsManager next = restart();
        until(next::isReady);
        assertEquals(served, enames(next.getAvailChannelList()));
        // Still one fetch: the second start read the cached list.
        assertEquals(1, requests(data.getRoot(), LIST));

        // A cache that cannot be read back must lead to a second fetch, after which the list is
        // the same as before.
        Files.write(new File(cache).toPath(), "broken".getBytes("UTF-8"));
        AChannelsManager third = restart();
        until(() -> requests(data.getRoot(), LIST) == 2 && !third.getChannelList("16").isEmpty());
        assertEquals(served, enames(third.getAvailChannelList()));
    }

    @Test
    public void aChannelsGuideForADateAndTheCurrentProgrammeOfEveryChannel() throws Exception {
        AChannelsManager cm = firstStart();
        ChannelData movie = cm.getChannel("letv_movie");
        ChannelData news = cm.getChannel("cctv1");
        // the Letv channel's previous, current and next programme; the TV channel's current one
        until(() -> movie.getProgramList().size() == 3 && news.getProgramList().size() == 1);
        assertEquals("全天电影", ProgramUtil.getCurrentProgram(movie.getProgramList()).title);
        assertEquals("全天新闻", ProgramUtil.getCurrentProgram(news.getProgramList()).title);

        // Parsed in the default time zone, so day is that zone's midnight, the same zone in which
        // guide formats HH:mm.
        Date day = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2024-01-02 00:00");
        boolean[] merged = new boolean[2];
        Thread[] movieMergedOn = new Thread[1];
        // Records the thread that delivered the merge; it is checked below against the main
        // looper's thread.
        movie.subscribe(list -> {
            movieMergedOn[0] = Thread.currentThread();
            merged[0] = true;
        });
        news.subscribe(list -> merged[1] = true);
        // Both requests are for the same day. The wait below ends only when each subscriber has
        // seen its channel's merge.
        movie.requestProgramList(day, true);
        news.requestProgramList(day, true);
        until(() -> merged[0] && merged[1]);
        assertEquals(Arrays.asList("08:00 早间电影", "20:00 晚间电影"), guide(movie, day));
        // the Letv guide is merged on the main thread, where the views read it
        assertEquals(Looper.getMainLooper().getThread(), movieMergedOn[0]);
        assertEquals(Arrays.asList("08:00 早间新闻", "20:00 晚间新闻"), guide(news, day));
    }

    @Test
    public void deletingThroughAnItemUriRemovesOnlyThatRow() {
        freshInstall();
        ContentValues v = new ContentValues();
        v.put("channel_ename", "one");
        Uri one = app().getContentResolver().insert(Channel.CONTENT_URI_CHANNEL, v);
        v.put("channel_ename", "two");
        app().getContentResolver().insert(Channel.CONTENT_URI_CHANNEL, v);

        // Deleting through the URI returned by insert must remove one row, and the query then
        // finds only the second one.
        assertEquals(1, app().getContentResolver().delete(one, null, null));
        try (Cursor c = app().getContentResolver().query(Channel.CONTENT_URI_CHANNEL,
                new String[] {"channel_ename"}, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("two", c.getString(0));
        }
    }

    @Test
    public void favouritesHistoryAndOftenWatchedChannelsAreKeptAcrossARestart() {
        firstStart();
        // By the end, favourites hold letv_movie only, history holds cctv1 and letv_movie, and
        // often-watched has letv_movie added twice, cctv1 once and no dfgw.
        FavoriteManager.getInstance().add("cctv1");
        FavoriteManager.getInstance().add("letv_movie");
        FavoriteManager.getInstance().remove("cctv1");
        HistoryManager.getInstance().add("cctv1");
        HistoryManager.getInstance().add("ws_hunanwsHD");
        HistoryManager.getInstance().add("letv_movie");
        HistoryManager.getInstance().remove("ws_hunanwsHD");
        OftenWatchManager.getInstance().add("cctv1");
        OftenWatchManager.getInstance().add("letv_movie");
        OftenWatchManager.getInstance().add("letv_movie");
        OftenWatchManager.getInstance().add("dfgw");
        OftenWatchManager.getInstance().remove("dfgw");

        AChannelsManager cm = restart();
        until(cm::isReady);
        // After the restart, code 2 is expected to return the favourites, 1 the history and 0 the
        // often-watched channels. The last two are expected with letv_movie first.
        assertEquals(Arrays.asList("letv_movie"), enames(cm.getChannelList("2")));
        assertEquals(Arrays.asList("letv_movie", "cctv1"), enames(cm.getChannelList("1")));
        assertEquals(Arrays.asList("letv_movie", "cctv1"), enames(cm.getChannelList("0")));
    }

    @Test
    public void aBookingIsKeptAcrossARestart() {
        AChannelsManager cm = firstStart();
        // The current channel is expected to survive the restart along with the bookings.
        cm.setCurrent(cm.indexOfAvailChannelList("letv_movie"));
        long now = System.currentTimeMillis();
        // Bookings one and three minutes ahead, expected back in the order they were added.
        OrderManager.getInstance().add(order("晚间电影", now + 60000));
        OrderManager.getInstance().add(order("午夜电影", now + 180000));

        AChannelsManager next = restart();
        until(next::isReady);
        assertEquals("letv_movie", next.getCurrentChannel().getEname());
        assertEquals(Arrays.asList("晚间电影", "午夜电影"), titles());
    }

    private static OrderProgramData order(String title, long begin) {
        OrderProgramData o = new OrderProgramData();
        o.channelEname = "letv_movie";
        // Using the begin time gives each booked programme its own ename.
        o.programEname = "p" + begin;
        o.programTitle = title;
        o.programBeginTimeMs = begin;
        // Each booked programme lasts one hour (3600000 ms).
        o.programEndTimeMs = begin + 3600000;
        return o;
    }

    private static List<String> titles() {
        List<String> out = new ArrayList<>();
        for (OrderProgramData o : OrderManager.getInstance().getOrderProgramList()) {
            out.add(o.programTitle);
        }
        return out;
    }

    @Test
    public void customChannelsFromTheCloudAreChosenAndKept() throws Exception {
        // Two entries share one title but have different streams. The test expects them to become
        // a single channel whose second stream is the later URL.
        write(data.getRoot(), "leancloud/channel_index.json", "[{\"name\":\"家庭影院\",\"stream\":\"http://a/1.m3u8\"},"
                + "{\"name\":\"少儿台\",\"stream\":\"http://a/2.m3u8\"},{\"name\":\"家庭影院\",\"stream\":\"http://a/3.m3u8\"}]");
        AChannelsManager cm = firstStart();
        // Saves only the chosen title; the later save of another title is expected to add to the
        // kept channel, not replace it.
        cm.saveCustomChannels(choose("家庭影院"));
        assertEquals(Arrays.asList("家庭影院"), channelTitles(cm.getChannelList("5")));

        AChannelsManager next = restart();
        until(next::isReady);
        List<ChannelData> custom = next.getChannelList("5");
        assertEquals(Arrays.asList("家庭影院"), channelTitles(custom));
        assertEquals(2, custom.get(0).getStreamList().size());
        assertEquals("http://a/3.m3u8", custom.get(0).getStreamList().get(1).tv);

        next.saveCustomChannels(choose("少儿台"));
        AChannelsManager third = restart();
        until(third::isReady);
        assertEquals(Arrays.asList("家庭影院", "少儿台"), channelTitles(third.getChannelList("5")));
    }

    /** The cloud's channels of that title, as the custom channel screen hands them on. */
    private static Map<String, ChannelData> choose(String title) {
        CustomChannelListJson[] got = new CustomChannelListJson[1];
        // The callback fills the holder, and until pumps the main looper so the result can arrive.
        CustomChannelManager.getInstance().requestChannels(json -> got[0] = json);
        until(() -> got[0] != null);
        Map<String, ChannelData> chosen = new HashMap<>();
        for (CustomChannelListEntry e : got[0].channels) {
            if (e.title.equals(title)) {
                // The map is keyed by ename, so entries that map to the same ename share one slot.
                chosen.put(e.toData().getEname(), e.toData());
            }
        }
        return chosen;
    }

    @Test
    public void theChannelProvidersCustomChannelsAreImportedOnce() {
        freshInstall();
        // A provider row with sourceId 1111 present before the first start is expected to appear
        // in custom category 5.
        provide("家庭影院", "http://a/1.m3u8");
        AChannelsManager cm = start();
        until(() -> !cm.getChannelList("5").isEmpty());
        assertEquals(Arrays.asList("家庭影院"), channelTitles(cm.getChannelList("5")));

        // A row added after the first import is expected to be ignored at the next start, and the
        // first channel keeps its URL.
        provide("少儿台", "http://a/2.m3u8");
        AChannelsManager next = restart();
        until(next::isReady);
        assertEquals(Arrays.asList("家庭影院"), channelTitles(next.getChannelList("5")));
        assertEquals("http://a/1.m3u8", next.getChannelList("5").get(0).getDefStream().tv);
    }

    private static void provide(String name, String url) {
        ContentValues v = new ContentValues();
        v.put("channelName", name);
        // The name's hashCode gives each provided title its own ename.
        v.put("channel_ename", "old_" + name.hashCode());
        v.put("sourceId", "1111");
        v.put("streamUrl", url);
        app().getContentResolver().insert(Channel.CONTENT_URI_CHANNEL, v);
    }

    private static List<String> channelTitles(List<ChannelData> channels) {
        List<String> out = new ArrayList<>();
        for (ChannelData c : channels) {
            out.add(c.title);
        }
        return out;
    }

    @Test
    public void aPlayReportCarriesThePlayedChannelToTheLogServer() throws Exception {
        AChannelsManager cm = firstStart();
        // The played channel supplies the report's cid, st and ch.
        cm.setRealPlayedChannelIndex(cm.indexOfAvailChannelList("letv_movie"));
        ReportLogUtil log = ReportLogUtil.getInstance(app());
        log.reportPlayLog(log.createPlayReportInfo("init", false, "http://live.gslb.letv.com/m.m3u8?a=1", 1234L));

        File received = new File(data.getRoot(), "received/log.log");
        String[] play = new String[1];
        until(() -> (play[0] = find(received, "/api/log/sample/play")) != null);
        Map<String, String> q = new HashMap<>();
        // The fourth tab field is the query string. Each pair is split at its first '=' and the
        // value stays URL-encoded, hence the encoded URL in the assertion below.
        for (String pair : play[0].split("\t")[3].split("&")) {
            q.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
        assertEquals("init", q.get("ac"));
        assertEquals("201", q.get("cid"));
        assertEquals("letv_movie", q.get("st"));
        assertEquals("letv", q.get("ch"));
        assertEquals(URLEncoder.encode("http://live.gslb.letv.com/m.m3u8?a=1", "utf-8"), q.get("url"));
        // uuid is expected to be the mac field, then the 1234 passed in, then _0.
        assertEquals(log.mac + "1234_0", q.get("uuid"));
    }

    private static String find(File log, String path) {
        try {
            // Returns the first logged line whose path field matches. With no log file yet it
            // returns null, so until keeps waiting.
            for (String line : log.isFile() ? Files.readAllLines(log.toPath()) : new ArrayList<String>()) {
                if (line.split("\t")[2].equals(path)) {
                    return line;
                }
            }
            return null;
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The programmes of the channel on that day, as "HH:mm title". */
    private static List<String> guide(ChannelData channel, Date day) {
        List<String> out = new ArrayList<>();
        SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm");
        // Iterates over a copy, so the loop reads one snapshot of the list.
        for (ProgramData p : new ArrayList<>(channel.getProgramList())) {
            long t = p.getBeginTimeMs() - day.getTime();
            // Keeps programmes that begin in [day, day + 86400000 ms). For example, an 08:00 start
            // gives t = 28800000 and is kept.
            if (t >= 0 && t < 24 * 3600 * 1000L) {
                out.add(hhmm.format(new Date(p.getBeginTimeMs())) + " " + p.title);
            }
        }
        return out;
    }

    @Test
    public void channelsAreSortedIntoTheCategoriesOfCategoryXml() {
        AChannelsManager cm = firstStart();
        List<String> codes = new ArrayList<>();
        for (ChannelCategory c : CategoryManager.getInstance().getCategoryList()) {
            codes.add(c.code + c.title);
        }
        // Categories are expected in this order, each code followed by its title.
        assertEquals(Arrays.asList("0常看", "2收藏", "11央视", "12卫视", "15乐视", "16购物", "5自定义"), codes);
        assertEquals(Arrays.asList("cctv1"), enames(cm.getChannelList("11")));
        // fakeHuNan is expected in category 12 after ws_hunanwsHD, although the served JSON does
        // not list it.
        assertEquals(Arrays.asList("ws_hunanwsHD", "fakeHuNan"), enames(cm.getChannelList("12")));
        assertEquals(Arrays.asList("letv_movie"), enames(cm.getChannelList("15")));
        assertEquals("15", CategoryManager.getInstance().getCategory(cm.getChannel("letv_movie")));
    }
}
