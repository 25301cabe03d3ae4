/*
 * Checks how RankingListManager keeps its ranking lists on disk and refreshes them. Each list
 * lives under files/rankinglist/<type>/ as a <type>.txt JSON list, with one poster file per entry
 * named by getImageId. keep() plants a list from an earlier run before the manager is first
 * created, and UpdateService, started by intent action, merges freshly served entries into it.
 * setUp clears the singletons and starts the VodTestData server. Loading, downloading and saving
 * happen off the main thread, so every check waits with until().
 */
package com.renmetor.lib.vod;

import static com.renmetor.launcher.desktop.VodTestData.until;
import static com.renmetor.launcher.desktop.VodTestData.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Intent;

import com.renmetor.launcher.desktop.VodTestData;
import com.renmetor.launcher.service.UpdateService;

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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RankingListManagerTest {
    /**
     * The root holds the served files, and the tests delete files in it to make a download fail.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Clearing the singletons makes getInstance read the files that keep() writes in each
        // test.
        VodTestData.freshSingletons();
        VodTestData.serve(data.getRoot());
    }

    /** A list kept by an earlier run, each entry with its poster file unless noPoster names it. */
    private String keep(String type, String noPoster, String... names) throws Exception {
        // A list holding one or more names, written as JSON objects with a name and a poster20
        // url.
        StringBuilder json = new StringBuilder("[");
        for (String name : names) {
            // Each name hashes to its own poster url, so different names map to different image
            // files.
            String poster = "http://pic.moretv.com.cn/poster/kept" + name.hashCode() + ".png";
            json.append(json.length() > 1 ? "," : "").append("{\"name\":\"").append(name).append("\",\"poster20\":\"").append(poster).append("\"}");
            // Leaving out the poster file of noPoster makes that entry look like one whose poster
            // never arrived.
            if (!name.equals(noPoster)) {
                write(new File(app.getFilesDir(), "rankinglist/" + type + "/" + RankingListManager.getImageId(poster)), "png");
            }
        }
        write(new File(app.getFilesDir(), "rankinglist/" + type + "/" + type + ".txt"), json + "]");
        // Returns the relative path of the first entry's poster, so a test can check whether that
        // file was deleted.
        return "rankinglist/" + type + "/" + RankingListManager.getImageId("http://pic.moretv.com.cn/poster/kept" + names[0].hashCode() + ".png");
    }

    private static List<String> names(List<ResultDataList.ResultData> list) {
        List<String> names = new ArrayList<>();
        // The manager's threads may change the list, so it is read under the list's own lock.
        synchronized (list) {
            for (ResultDataList.ResultData data : list) {
                names.add(data.name);
            }
        }
        return names;
    }

    private void update(String action) throws Exception {
        VodTestData.runService(new Intent(action).setClass(app, UpdateService.class));
    }

    @Test
    public void updateServiceRefreshesAKeptListAndDropsItsOldPosters() throws Exception {
        // The kept movie list has one entry, 旧片, with its poster on disk.
        String oldPoster = keep("movie", null, "旧片");
        RankingListManager manager = RankingListManager.getInstance(app);
        // Waiting for the kept entry shows that the start-up load has finished before the update
        // is requested.
        until(() -> names(manager.getMergeList(RankingListManager.TYPE_MOVIE)).equals(Arrays.asList("旧片")));

        update("qsp.intent.action.UPDATE_MOVIE");
        // Both the replacement of the list and the deletion of the old poster happen in the
        // background, so both are waited for.
        until(() -> names(manager.getMergeList(RankingListManager.TYPE_MOVIE)).equals(Arrays.asList("长津湖"))
                && !new File(app.getFilesDir(), oldPoster).exists());
        assertEquals(Arrays.asList("长津湖"), names(manager.getMergeList(RankingListManager.TYPE_MOVIE)));
        assertFalse(new File(app.getFilesDir(), oldPoster).exists());
        String kept = new String(Files.readAllBytes(new File(app.getFilesDir(), "rankinglist/movie/movie.txt").toPath()), "UTF-8");
        // The file's contents serve as the failure message, and it must name the new entry and not
        // the old one.
        assertEquals(kept, true, kept.contains("长津湖") && !kept.contains("旧片"));
    }

    @Test
    public void anEntryWhosePosterDoesNotLoadKeepsTheOldEntryInItsPlace() throws Exception {
        keep("youlike", null, "旧一", "旧二");
        // Deleting the served c3.png means one of the fresh entries' posters can never download.
        new File(data.getRoot(), "files/pic.moretv.com.cn/poster/c3.png").delete();
        RankingListManager manager = RankingListManager.getInstance(app);
        until(() -> names(manager.getMergeList(RankingListManager.TYPE_YOULIKE)).size() == 2);

        update("qsp.intent.action.UPDATE_YOU_LIKE");
        until(() -> names(manager.getMergeList(RankingListManager.TYPE_YOULIKE)).contains("哪吒"));
        // The new entry 哪吒 takes the first place, while the second place keeps the old 旧二 because
        // the fresh entry meant for it had no poster.
        assertEquals(Arrays.asList("哪吒", "旧二"), names(manager.getMergeList(RankingListManager.TYPE_YOULIKE)));
    }

    @Test
    public void atStartKeptEntriesWithoutPostersGiveWayToTheBuiltInListOrAreDropped() throws Exception {
        // Both lists are planted with one entry that has no poster file: 乙 in the hot list and 丙
        // in the movie list.
        keep("hotsearch", "乙", "甲", "乙");
        keep("movie", "丙", "丙", "丁");
        RankingListManager manager = RankingListManager.getInstance(app);
        // The movie list shrinking to one entry shows that the start-up check of missing posters
        // has run.
        until(() -> names(manager.getMergeList(RankingListManager.TYPE_MOVIE)).size() == 1);
        // The hot list takes the entry at the same place of assets/hotsearch.txt.
        assertEquals(Arrays.asList("甲", "流浪地球"), names(manager.getMergeList(RankingListManager.TYPE_HOTSEARCH)));
        // The movie list has no built-in entry to fall back on here, so 丙 is simply dropped.
        assertEquals(Arrays.asList("丁"), names(manager.getMergeList(RankingListManager.TYPE_MOVIE)));
    }
}
