/*
 * Exercises LiveTvView as the home screen's live desktop, mostly through remote-control keys sent
 * by LiveTvHome.key. home() serves three channels (cctv1 with two rates, cctv2 and ws_zjws) and a
 * programme guide for CCTV-1, optionally sets the last channel, starts T2LauncherActivity, and
 * waits for the first play. The tests cover switching channels, the channel and settings menus,
 * favourites, custom channels, bookings, a failing stream, the CDE service code, the half-hour
 * time report, the channel logo and the change of player. Singletons are reset before the class
 * and after each test, so each start loads the program anew.
 */
package com.renmetor.livetv.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.altetro.live.FavoriteManager;
import com.altetro.live.OrderManager;
import com.altetro.live.category.CategoryManager;
import com.altetro.live.data.ChannelData;
import com.altetro.live.data.OrderProgramData;
import com.renmetor.livetv.adapter.FavoriteAdapter;
import com.letv.pp.func.CdeHelper;
import com.renmetor.launcher.baidu.BaiduCpuSoChecker;
import com.renmetor.launcher.baidu.BaiduPlayerConfigure;
import com.renmetor.launcher.R;
import com.renmetor.launcher.cde.CDEManager;
import com.renmetor.lib.alibs.TimeReportUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class LiveTvViewTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    static final String CCTV1 = "http://live.example/cctv1.m3u8?id=1";
    static final String CCTV2 = "http://live.example/cctv2.m3u8?id=2";
    /**
     * Each url ends in a query, so the program's appended parameters start with "&", which
     * untilPlaying matches.
     */
    static final String ZJWS = "http://live.example/zjws.m3u8?id=3";

    @BeforeClass
    public static void fresh() throws Exception {
        LiveTvHome.resetSingletons();
    }

    @After
    public void clear() throws Exception {
        LiveTvHome.resetSingletons();
    }

    private LiveTvHome home(String last) throws Exception {
        LiveTvHome.serve(data.getRoot(),
                LiveTvHome.channel("cctv1", "CCTV-1", "2", "800", CCTV1 + "&q=800", "1300", CCTV1),
                LiveTvHome.channel("cctv2", "CCTV-2", "2", "1300", CCTV2),
                LiveTvHome.channel("ws_zjws", "ZJWS", "2", "1300", ZJWS));
        // Counted from now, Morning News began 1800 s ago and runs 1920 s, so it is current with
        // 120 s left, Weather follows in 120 s, and Late Film starts in an hour.
        LiveTvHome.serveGuides(data.getRoot(), LiveTvHome.guide("CCTV-1",
                "Morning News", -1800, 1920, "Weather", 120, 1800, "Late Film", 3600, 1800));
        if (last != null) {
            // The last channel must be saved before the start, because the start reads it to pick
            // the first channel.
            com.renmetor.launcher.LastEname.getInstance().setLast(last);
        }
        LiveTvHome home = LiveTvHome.start();
        // After this wait, played is non-empty, so lastPlayed can index it without a check.
        LiveTvHome.until(() -> !LiveTvHome.played.isEmpty());
        return home;
    }

    private static String lastPlayed() {
        return LiveTvHome.played.get(LiveTvHome.played.size() - 1);
    }

    private static void untilPlaying(String url) {
        // The "&" makes the prefix match only urls with appended parameters, and CCTV1 + "&" also
        // matches the 800 url.
        LiveTvHome.until(() -> lastPlayed().startsWith(url + "&"));
    }

    private String text(LiveTvHome home, int id) {
        return ((TextView) home.tv.findViewById(id)).getText().toString();
    }

    @Test
    public void playsTheLastChannel() throws Exception {
        home("cctv2");
        assertTrue(lastPlayed(), lastPlayed().startsWith(CCTV2 + "&"));
    }

    private static long playerThreads() {
        // The players' background threads are counted by their thread name.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().equals("event handler thread")).count();
    }

    @Test
    public void closingTheHomeEndsThePlayersBackgroundThread() throws Exception {
        LiveTvHome home = home(null);
        long open = playerThreads();
        home.controller.pause().stop().destroy();
        // Destroying the activity must end exactly one such thread.
        LiveTvHome.until(() -> playerThreads() == open - 1);
    }

    @Test
    public void channelKeysSwitchAndTheInfoBarShowsTheProgrammes() throws Exception {
        LiveTvHome home = home(null);
        untilPlaying(CCTV1);
        home.key(KeyEvent.KEYCODE_BACK);
        // UP moves from CCTV-1 at index 0 to CCTV-2, numbered 002.
        home.key(KeyEvent.KEYCODE_DPAD_UP);
        untilPlaying(CCTV2);
        assertEquals("CCTV-2", text(home, R.id.channel_name));
        assertEquals("002", text(home, R.id.channel_number));

        // A single typed digit, 1, plays the channel numbered 001.
        home.key(KeyEvent.KEYCODE_1);
        untilPlaying(CCTV1);
        assertEquals("CCTV-1", text(home, R.id.channel_name));
        assertEquals("001", text(home, R.id.channel_number));
        // The current programme is Morning News, given the guide times served in home().
        assertTrue(text(home, R.id.current_program), text(home, R.id.current_program).contains("Morning News"));
        // The forecast line fills in asynchronously, so the test waits for Weather, the next
        // programme.
        LiveTvHome.until(() -> text(home, R.id.desktop_video_layer_forecast).contains("Weather"));
    }

    @Test
    public void okOpensTheChannelMenuByCategoryAndTheChosenChannelPlays() throws Exception {
        LiveTvHome home = home(null);
        untilPlaying(CCTV1);
        home.key(KeyEvent.KEYCODE_BACK);
        ChannelMenu menu = (ChannelMenu) home.tv.findViewById(R.id.channel_menu_layout);
        assertFalse(menu.isShown());

        home.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(menu.isShown());
        ListView channels = (ListView) menu.findViewById(R.id.channel_list);
        // The list holds two rows, so ZJWS is not in the category the menu opens on.
        assertEquals(2, channels.getCount());
        assertEquals("CCTV-2", ((ChannelData) channels.getItemAtPosition(1)).title);
        // Until row 0 is selected, the DOWN key below would not land on CCTV-2.
        LiveTvHome.until(() -> channels.getSelectedItemPosition() == 0);
        // the number shown is the one that plays the channel when typed
        assertEquals("002", ((TextView) channels.getChildAt(1).findViewById(R.id.ChannelNumber)).getText().toString());
        home.key(KeyEvent.KEYCODE_DPAD_DOWN);
        home.key(KeyEvent.KEYCODE_DPAD_CENTER);
        untilPlaying(CCTV2);
        assertFalse(menu.isShown());
    }

    @Test
    public void menuKeyOpensTheSettingsAndTheirChangesTakeEffectAndAreKept() throws Exception {
        LiveTvHome home = home(null);
        untilPlaying(CCTV1);
        home.key(KeyEvent.KEYCODE_BACK);
        home.key(KeyEvent.KEYCODE_MENU);
        MenuLayout menu = (MenuLayout) home.tv.findViewById(R.id.channel_radio_layout);
        assertTrue(menu.isShown());
        MenuSwitcher rate = (MenuSwitcher) menu.findViewById(R.id.stream_rate_switcher);
        // Index 1 is the 1300 rate that plays by default.
        assertEquals(Arrays.asList("标清", "高清"), Arrays.asList(rate.getArrayData()));
        assertEquals(1, rate.getIndex());
        home.key(KeyEvent.KEYCODE_DPAD_DOWN);
        // RIGHT on the row before the rate switcher changes the setting that the display-mode
        // preference check at the end expects to be "1".
        home.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        home.key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(rate.hasFocus());
        // LEFT on the rate switcher picks the 800 rate, which plays at once.
        home.key(KeyEvent.KEYCODE_DPAD_LEFT);
        untilPlaying(CCTV1 + "&q=800");
        // The chosen rate is kept in LastStreamRate and the display mode in the "channel"
        // preferences, so both outlast the menu.
        assertEquals("800", LastStreamRate.getInstance(home.activity).getRate());
        assertEquals("1", home.activity.getSharedPreferences("channel", 0).getString("pref_key_display_mode", null));
    }

    @Test
    public void favouriteAddedFromTheMenuShowsInTheFavouritesManagerAndIsRemovedThere() throws Exception {
        LiveTvHome home = home(null);
        untilPlaying(CCTV1);
        home.key(KeyEvent.KEYCODE_BACK);
        home.key(KeyEvent.KEYCODE_MENU);
        home.key(KeyEvent.KEYCODE_DPAD_DOWN);
        home.key(KeyEvent.KEYCODE_DPAD_DOWN);
        home.key(KeyEvent.KEYCODE_DPAD_DOWN);
        // Three rows down, RIGHT adds the playing channel, cctv1, to the favourites.
        home.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(Arrays.asList("cctv1"), FavoriteManager.getInstance().getFavoriteList());
        home.key(KeyEvent.KEYCODE_BACK);

        // channel menu, up to the favourites category, its first row opens the manager
        home.key(KeyEvent.KEYCODE_DPAD_CENTER);
        home.key(KeyEvent.KEYCODE_DPAD_LEFT);
        home.key(KeyEvent.KEYCODE_DPAD_UP);
        // The favourites category has code 2, and the category moves asynchronously, so the test
        // waits for it.
        LiveTvHome.until(() -> "2".equals(CategoryManager.getInstance().getCurrentCode()));
        ListView channels = (ListView) home.tv.findViewById(R.id.channel_list);
        // The two rows are the manager entry and the single favourite, cctv1.
        assertEquals(2, channels.getCount());
        home.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        LiveTvHome.until(() -> channels.getSelectedItemPosition() == 0);
        home.key(KeyEvent.KEYCODE_DPAD_CENTER);
        FavoriteManagerLayout manager = (FavoriteManagerLayout) home.tv.findViewById(R.id.favorite_manager_layout);
        assertTrue(manager.isShown());
        FavoriteGridView grid = (FavoriteGridView) manager.findViewById(R.id.favorite_grid_view);
        LiveTvHome.until(() -> grid.getSelectedView() != null);
        FavoriteAdapter.ViewHolder cell = (FavoriteAdapter.ViewHolder) grid.getSelectedView().getTag();
        // The cell shows the channel number and title together, with the favourite flag set.
        assertEquals("001 CCTV-1", cell.titleTextView.getText().toString());
        assertTrue(cell.isFavorite);

        // OK on the selected cell removes the favourite and clears the cell's flag straight away.
        home.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(FavoriteManager.getInstance().getFavoriteList().isEmpty());
        assertFalse(cell.isFavorite);
    }

    @Test
    public void aChannelThatFailsToPlayGivesWayToTheNextOne() throws Exception {
        LiveTvHome.serve(data.getRoot(),
                LiveTvHome.channel("cctv1", "CCTV-1", "2", "1300", "http://live.example/broken.m3u8?id=1"),
                LiveTvHome.channel("cctv2", "CCTV-2", "2", "1300", CCTV2));
        LiveTvHome home = LiveTvHome.start();
        LiveTvHome.until(() -> !LiveTvHome.played.isEmpty());
        // The prompt's play_error_adjust_channel text must appear before CCTV-2 takes over.
        LiveTvHome.until(() -> text(home, R.id.tv_prompt_speed).equals(
                home.activity.getString(R.string.play_error_adjust_channel)));
        untilPlaying(CCTV2);
        // After the failure, the current index moves on to 1, CCTV-2.
        assertEquals(1, AChannelsManager.getInstance().getIndex());
    }

    @Test
    public void cdeStartsWithTheProgramAndTechnicalSupportShowsItsServiceCode() throws Exception {
        LiveTvHome home = home(null);
        untilPlaying(CCTV1);
        // The CDE service is already running once a channel plays, with no test step starting it.
        assertTrue(CDEManager.getInstance(home.activity).getCDEStatus());
        home.key(KeyEvent.KEYCODE_BACK);
        home.key(KeyEvent.KEYCODE_MENU);
        // Four rows down, OK opens the technical support panel.
        for (int i = 0; i < 4; i++) {
            home.key(KeyEvent.KEYCODE_DPAD_DOWN);
        }
        home.key(KeyEvent.KEYCODE_DPAD_CENTER);
        // The code is fetched from CdeHelper as the panel fetches it, so the two must match.
        String code = CdeHelper.getInstance(home.activity, "").getHelpNumber("");
        LiveTvHome.until(() -> text(home, R.id.service_code_text).equals(code));
        assertEquals("服务码：" + code, text(home, R.id.service_code_full_text));
    }

    @Test
    public void theTimeIsReportedOnTheHalfHourWhilePlaying() throws Exception {
        LiveTvHome home = home(null);
        untilPlaying(CCTV1);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) home.activity.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm report = null;
        // The scheduled alarms are scanned for the one whose saved intent carries TIME_REPORT.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if ("com.renmetor.launcher.TIME_REPORT".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                report = alarm;
            }
        }
        assertEquals(AlarmManager.INTERVAL_HALF_HOUR, report.getIntervalMs());
        // Sending the alarm's PendingIntent stands for the half-hour firing.
        report.operation.send();
        LiveTvHome.idle(100);
        TextView time = (TextView) home.tv.findViewById(R.id.time_report);
        assertEquals(View.VISIBLE, time.getVisibility());
        assertEquals(TimeReportUtil.getTimeString(), time.getText().toString());
        // 30 s after the time report appears, it hides again.
        LiveTvHome.idle(30000);
        assertEquals(View.GONE, time.getVisibility());
    }

    @Test
    public void theChannelLogoIsShownOverThePicture() throws Exception {
        // The logo is stored under the server root at the path that the served watermarkUrl maps
        // to.
        File logo = new File(data.getRoot(), "files/g3.letv.cn/logo/cctv5.png");
        logo.getParentFile().mkdirs();
        // A real PNG from the resources is copied so that the downloaded logo decodes into a
        // drawable.
        Files.copy(new File("res/drawable/ic_play.png").toPath(), logo.toPath());
        LiveTvHome.serve(data.getRoot(),
                LiveTvHome.channel("cctv5", "CCTV-5", "5", "1300", CCTV1).replace("\"sourceId\"",
                        "\"watermarkUrl\":\"http://g3.letv.cn/logo/cctv5.png\",\"sourceId\""));
        LiveTvHome home = LiveTvHome.start();
        ImageView mark = (ImageView) home.tv.findViewById(R.id.water_mark);
        LiveTvHome.until(() -> mark.getVisibility() == View.VISIBLE);
        assertTrue(mark.getDrawable() != null);
    }

    @Test
    public void theBaiduPlayerTakesOverWhenThatDecodeModeIsChosen() throws Exception {
        LiveTvHome home = home(null);
        untilPlaying(CCTV1);
        // the start's check of the Baidu player's decoder library, now that the server is up: it downloads the library
        BaiduCpuSoChecker.checkCPU(home.activity.getApplicationContext());
        // The check downloads the player's library in the background, so the test waits until
        // checkCpuName reports success.
        LiveTvHome.until(BaiduCpuSoChecker::checkCpuName);

        // as the desktop settings hand a decode mode to the player
        BaiduPlayerConfigure.useBaiduPlayer = 3;
        home.activity.sendBroadcast(new Intent("com.renmetor.launcher.decode_mode"));
        int before = LiveTvHome.played.size();
        // The broadcast leads to a new data source being played, and after that the url must again
        // be CCTV-1's.
        LiveTvHome.until(() -> LiveTvHome.played.size() > before);
        untilPlaying(CCTV1);
        assertEquals(View.VISIBLE, home.tv.findViewById(R.id.baiduview).getVisibility());
        // After the switch, baiduview is visible in place of the player view.
        assertEquals(View.GONE, home.tv.findViewById(R.id.player).getVisibility());
    }

    @Test
    public void customChannelsAreImportedInTheirManagerAndRemovedFromTheSettingsMenu() throws Exception {
        File store = new File(data.getRoot(), "leancloud/channel_index.json");
        store.getParentFile().mkdirs();
        // A stored list with one custom channel is written where the custom-channel manager looks
        // it up.
        Files.write(store.toPath(), "[{\"name\":\"My TV\",\"stream\":\"http://custom.example/my.m3u8\"}]".getBytes("UTF-8"));
        LiveTvHome home = home(null);
        untilPlaying(CCTV1);

        // the channel menu: the custom category, its first row opens the manager
        home.key(KeyEvent.KEYCODE_BACK);
        home.key(KeyEvent.KEYCODE_DPAD_CENTER);
        home.key(KeyEvent.KEYCODE_DPAD_LEFT);
        CategoryManager categories = CategoryManager.getInstance();
        // DOWN is pressed once for each category between the current one and the one with code 5.
        for (int i = categories.getCurrentIndex(); i < categories.getIndex("5"); i++) {
            home.key(KeyEvent.KEYCODE_DPAD_DOWN);
        }
        LiveTvHome.until(() -> "5".equals(categories.getCurrentCode()));
        ListView channels = (ListView) home.tv.findViewById(R.id.channel_list);
        home.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        LiveTvHome.until(() -> channels.getSelectedItemPosition() == 0);
        home.key(KeyEvent.KEYCODE_DPAD_CENTER);
        ListView offered = (ListView) home.tv.findViewById(R.id.maiList);
        // The manager offers the single stored channel, selected at row 0.
        LiveTvHome.until(() -> offered.getCount() == 1 && offered.getSelectedItemPosition() == 0);
        home.key(KeyEvent.KEYCODE_DPAD_CENTER);
        home.key(KeyEvent.KEYCODE_BACK);
        // OK imports the offered channel and BACK leaves the manager, so one custom channel now
        // exists.
        assertEquals(1, AChannelsManager.getInstance().getCustomChannelList().size());

        // The custom category now holds the manager row plus My TV, so DOWN then OK plays it.
        LiveTvHome.until(() -> channels.getCount() == 2 && channels.isShown());
        home.key(KeyEvent.KEYCODE_DPAD_DOWN);
        home.key(KeyEvent.KEYCODE_DPAD_CENTER);
        // The custom url is matched exactly, with no "&", because it is expected to play
        // unchanged.
        LiveTvHome.until(() -> lastPlayed().equals("http://custom.example/my.m3u8"));

        home.key(KeyEvent.KEYCODE_MENU);
        View remove = home.tv.findViewById(R.id.remove_channel);
        // The settings menu shows remove_channel while the custom channel plays.
        assertTrue(remove.isShown());
        remove.performClick();
        // The removal takes effect only after the confirmation dialog's OK.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertTrue(AChannelsManager.getInstance().getCustomChannelList().isEmpty());
    }

    @Test
    public void atTheBookingLimitYesInTheProgrammeGuideBooksNothing() throws Exception {
        LiveTvHome home = home(null);
        untilPlaying(CCTV1);
        OrderManager orders = OrderManager.getInstance();
        // Bookings on cctv2, ten minutes apart, are added until checkOrderListMax reports the list
        // full.
        for (int i = 0; orders.checkOrderListMax() == false; i++) {
            OrderProgramData booking = new OrderProgramData();
            booking.channelEname = "cctv2";
            booking.programTitle = "Show " + i;
            booking.programBeginTimeMs = System.currentTimeMillis() + 600000 * (i + 1);
            booking.programEndTimeMs = booking.programBeginTimeMs + 600000;
            orders.add(booking);
        }
        // A copy of the full list is kept so that the final assertion can prove nothing was added.
        List<OrderProgramData> full = new ArrayList<>(orders.getOrderProgramList());

        // the channel menu, CCTV-1's programme guide, down to the programme in an hour
        home.key(KeyEvent.KEYCODE_BACK);
        home.key(KeyEvent.KEYCODE_DPAD_CENTER);
        ListView channels = (ListView) home.tv.findViewById(R.id.channel_list);
        LiveTvHome.until(() -> channels.getSelectedItemPosition() == 0);
        // RIGHT enters CCTV-1's guide, and two DOWNs pass Morning News and Weather to reach Late
        // Film, an hour away.
        home.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        home.key(KeyEvent.KEYCODE_DPAD_DOWN);
        home.key(KeyEvent.KEYCODE_DPAD_DOWN);
        home.key(KeyEvent.KEYCODE_DPAD_CENTER);
        Dialog ask = ShadowDialog.getLatestDialog();
        // Choosing a programme when the bookings are full asks with the order_fail_max message.
        assertEquals(home.activity.getString(R.string.order_fail_max), ((TextView) ask.findViewById(R.id.message)).getText().toString());
        ask.findViewById(R.id.ok).performClick();
        // Confirming with OK leaves the booking list equal to the full copy.
        assertEquals(full, orders.getOrderProgramList());
    }
}
