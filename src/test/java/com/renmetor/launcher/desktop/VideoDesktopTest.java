/*
 * Robolectric tests of the video desktop inside the home screen, run against data that VodTestData
 * serves from a temporary folder. setUp resets singletons, starts T2LauncherActivity and moves
 * left until the video desktop is shown and its search box has focus. The tests drive the desktop
 * with key presses and text input and read what it shows through grid() and VodTestData.texts: the
 * six ranking lists, search results with their empty and offline texts, the detail popup, playback
 * through VideoPlayerActivity, and the browser fallback when a stream page has no video.
 */
package com.renmetor.launcher.desktop;

import static com.renmetor.launcher.desktop.VodTestData.find;
import static com.renmetor.launcher.desktop.VodTestData.pass;
import static com.renmetor.launcher.desktop.VodTestData.press;
import static com.renmetor.launcher.desktop.VodTestData.texts;
import static com.renmetor.launcher.desktop.VodTestData.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.renmetor.launcher.R;
import com.renmetor.launcher.T2LauncherActivity;
import com.renmetor.launcher.VideoPlayerActivity;
import com.renmetor.launcher.desktop.vod.DetailPopupWindow;
import com.renmetor.launcher.service.UpdateService;
import com.renmetor.lib.vod.SearchManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

/**
 * A 1280x720 dp screen for the home screen's layout.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp")
public class VideoDesktopTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private Activity home;
    private VideoDesktop desktop;

    @Before
    public void setUp() throws Exception {
        // Singletons are reset before serving, so no state from a previous test reaches the new
        // start.
        VodTestData.freshSingletons();
        VodTestData.serve(data.getRoot());
        // The home screen, moved one desktop to the left: the video desktop.
        ActivityController<T2LauncherActivity> controller = Robolectric.buildActivity(T2LauncherActivity.class).setup();
        // Gives the window focus, which the key-driven steps below rely on.
        controller.windowFocusChanged(true);
        home = controller.get();
        desktop = home.findViewById(R.id.video_desktop);
        // Live TV's first play opens its channel list, which takes the arrows: BACK closes it.
        until(() -> {
            // Each round presses BACK, then LEFT, then waits 500 ms, and repeats until the video
            // desktop is shown; this copes with a channel list that opens at any point.
            press(home, KeyEvent.KEYCODE_BACK);
            press(home, KeyEvent.KEYCODE_DPAD_LEFT);
            pass(500);
            return desktop.isShown();
        });
        until(() -> desktop.findViewById(R.id.search_edit).hasFocus());
    }

    /**
     * Returns the first text of each visible cell, or an empty list while the grid is hidden.
     */
    private List<String> grid(int id) {
        GridView grid = desktop.findViewById(id);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount() && grid.isShown(); i++) {
            names.add(texts(grid.getChildAt(i)).get(0));
        }
        return names;
    }

    private void search(String keyword) throws Exception {
        EditText edit = desktop.findViewById(R.id.search_edit);
        edit.requestFocus();
        // Setting the text starts the search; the caret is moved to the end of the keyword.
        edit.setText(keyword);
        edit.setSelection(keyword.length());
        // Waits until every search task is done, then allows 2 s of looper time for the results to
        // be shown.
        until(() -> SearchManager.getInstance(app).isAllTaskDone());
        pass(2000);
    }

    @Test
    public void theSixRankingListsLoadAreKeptAndShowInTheirTabsWithPosters() throws Exception {
        // The program's start asks UpdateService for auto-update; it sets the ranking alarms, which go off.
        VodTestData.runService(new Intent("com.renmetor.action.auto-update.start").setClass(app, UpdateService.class));
        // Each scheduled alarm carries a PendingIntent; its saved intent is the service request
        // the alarm would send when it goes off.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // Only the six ranking-list update actions are run.
            if (intent.getAction().matches(".*UPDATE_(HOT|MOVIE|SOAP_OPERA|ANIME|VARIETY|YOU_LIKE)")) {
                VodTestData.runService(intent);
            }
        }
        String[] types = {"hotsearch", "movie", "soapopera", "anime", "variety", "youlike"};
        // Waits until each of the six lists has been saved under
        // filesDir/rankinglist/<type>/<type>.txt.
        until(() -> Arrays.stream(types).allMatch(t -> new File(app.getFilesDir(), "rankinglist/" + t + "/" + t + ".txt").exists()));

        // Expected names per tab, in tab order. Each row of posters gives the VodTestData image
        // index for the names in the matching row; the image is identified by its width.
        String[][] lists = {{"山海情", "长津湖"}, {"长津湖"}, {"山海情"}, {"哪吒"}, {"极限挑战"}, {"哪吒", "极限挑战"}};
        int[][] posters = {{0, 1}, {1}, {0}, {2}, {3}, {2, 3}};
        // DOWN once from the search box, then RIGHT before each tab after the first, and CENTER to
        // open the tab.
        press(home, KeyEvent.KEYCODE_DPAD_DOWN);
        for (int tab = 0; tab < 6; tab++) {
            if (tab > 0) {
                press(home, KeyEvent.KEYCODE_DPAD_RIGHT);
            }
            press(home, KeyEvent.KEYCODE_DPAD_CENTER);
            List<String> expected = Arrays.asList(lists[tab]);
            until(() -> grid(2131559077).equals(expected));
            assertEquals(expected, grid(2131559077));
            GridView grid = desktop.findViewById(2131559077);
            for (int i = 0; i < expected.size(); i++) {
                ImageView poster = grid.getChildAt(i).findViewById(2131559061);
                Bitmap shown = ((BitmapDrawable) poster.getDrawable()).getBitmap();
                assertEquals(VodTestData.posterWidth(posters[tab][i]), shown.getWidth());
            }
            // The saved file of each tab must contain that tab's first expected name.
            String kept = new String(Files.readAllBytes(new File(app.getFilesDir(),
                    "rankinglist/" + types[tab] + "/" + types[tab] + ".txt").toPath()), "UTF-8");
            assertTrue(kept, kept.contains(lists[tab][0]));
        }
    }

    @Test
    public void aKeywordShowsTheMatchingFreeVideosAndNoMatchShowsTheEmptyText() throws Exception {
        search("山海情");
        // The member-only album (video type 3) and the one paid on TV (push flag 5 with a TV price) are left out.
        assertEquals(Arrays.asList("山海情", "山海情 幕后"), grid(R.id.vod_result_gridview));

        // A keyword without a match leaves the grid empty and shows the "no related video found"
        // text.
        search("不存在的片名");
        assertEquals(Arrays.asList(), grid(R.id.vod_result_gridview));
        assertTrue(texts(desktop).contains("没有找到相关视频"));
    }

    @Test
    public void withoutNetworkASearchShowsTheOfflineText() throws Exception {
        // With no active network, a search shows the "network not connected, cannot search" text
        // and no results.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        search("山海情");
        assertEquals(Arrays.asList(), grid(R.id.vod_result_gridview));
        assertTrue(texts(desktop).contains("网络未连接，无法搜索"));
    }

    private PopupWindow openResult(String keyword) throws Exception {
        // After the search, DOWN moves into the results and CENTER opens the first one as a popup
        // window.
        search(keyword);
        press(home, KeyEvent.KEYCODE_DPAD_DOWN);
        press(home, KeyEvent.KEYCODE_DPAD_CENTER);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertNotNull(popup);
        // the detail's title, once loaded, holds the keyword ("花絮" finds "极限挑战 花絮")
        until(() -> texts(popup.getContentView()).stream().anyMatch(t -> t.contains(keyword)));
        return popup;
    }

    @Test
    public void okOnAResultOpensItsDetailWithEpisodesOrItsSingleVideo() throws Exception {
        List<String> series = texts(openResult("山海情").getContentView());
        assertTrue(series.toString(), series.containsAll(Arrays.asList("山海情", "乐视", "1", "2")));

        // Closes the first popup before the second search opens a new one.
        DetailPopupWindow.closeWindow();
        List<String> single = texts(openResult("花絮").getContentView());
        assertTrue(single.toString(), single.containsAll(Arrays.asList("极限挑战 花絮", "(综艺)")));
        // The title also appears after the category label "(综艺)" in the popup's text order.
        assertTrue(single.toString(), single.lastIndexOf("极限挑战 花絮") > single.indexOf("(综艺)"));
    }

    @Test
    public void playResolvesTheStreamAndThePlayerPlaysItThenTheNextEpisode() throws Exception {
        View popup = openResult("山海情").getContentView();
        // Clicking episode 1 resolves its stream and starts the player with an intent.
        find(popup, "1").performClick();
        until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());

        List<String> played = VodTestData.mediaPlayer();
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().get();
        VodTestData.play(player);
        until(() -> player.isFinishing());
        // Both segments of episode 1101 play first, and then the first segment of the next
        // episode, 1102.
        assertEquals(Arrays.asList(VodTestData.media("1101", 1), VodTestData.media("1101", 2), VodTestData.media("1102", 1)), played);
        assertEquals("视频已播放完毕", texts(ShadowToast.getLatestToast().getView()).get(0));
    }

    @Test
    public void aStreamPageWithoutVideoShowsTheFailureAndOpensThePageInTheBrowser() throws Exception {
        // With the stream page of episode 1102 gone, resolving episode 2 finds no video.
        new File(data.getRoot(), "files/www.letv.com/ptv/vplay/1102.html").delete();
        View popup = openResult("山海情").getContentView();
        find(popup, "2").performClick();
        until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The fallback opens that episode's page with ACTION_VIEW and shows the "video parsing
        // failed, cannot play" toast.
        assertEquals(VodTestData.page("1102"), browser.getDataString());
        assertEquals("视频解析失败，无法播放", texts(ShadowToast.getLatestToast().getView()).get(0));
    }
}
