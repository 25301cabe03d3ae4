package com.renmetor.launcher.desktop.app;

import static com.renmetor.launcher.desktop.app.AppsTestSupport.key;
import static com.renmetor.launcher.desktop.app.AppsTestSupport.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.renmetor.launcher.R;
import com.renmetor.launcher.util.MoveController;
import com.renmetor.launcher.widget.FolderPagedView;
import com.renmetor.launcher.widget.FolderPagedViewIcon;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** A folder made on the grid, renamed and removed again, each step kept in the AppItem provider. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi-notouch-dpad")
public class AppFolderTest {
    @org.junit.Rule
    public org.junit.rules.TemporaryFolder tmp = new org.junit.rules.TemporaryFolder();


    @After
    public void tearDown() throws Exception {
        AppsTestSupport.resetSingletons();
    }

    /** "title|container" of the rows of the given type, or of the package's row. */
    private static String row(Context ctx, String where, String arg) {
        try (Cursor c = ctx.getContentResolver().query(AppItem.CONTENT_URI, new String[] {"title", "container", "_id"},
                where, new String[] {arg}, null)) {
            return c.moveToFirst() ? c.getString(0) + "|" + c.getInt(1) + "|" + c.getInt(2) : null;
        }
    }

    @Test
    public void folderIsMadeRenamedAndRemovedAndKept() throws Exception {
        AppsTestSupport.install("com.example.video", "com.example.video.Main", "Video", false);
        AppsTestSupport.install("com.example.music", "com.example.music.Main", "Music", false);
        android.app.Activity home = AppsTestSupport.start(tmp.getRoot());
        AppsCustomizePagedView grid = home.findViewById(R.id.vericalTabHost);
        int video = titles(grid).indexOf("Video");
        grid.getAppsCustomizePage(0).getChildAt(video).requestFocus();

        // Menu, New folder: the folder takes Video's place; OK on Video drops it into the folder.
        key(home, KeyEvent.KEYCODE_MENU);
        key(home, KeyEvent.KEYCODE_DPAD_DOWN);
        key(home, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(MoveController.Mode.MODE_NEW_FOLDER, MoveController.getMoveController().getMode());
        key(home, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(home, KeyEvent.KEYCODE_DPAD_CENTER);
        key(home, KeyEvent.KEYCODE_BACK);
        View folder = grid.getAppsCustomizePage(0).getChildAt(video);
        assertTrue(folder instanceof FolderPagedViewIcon);
        AppsTestSupport.waitFor(() -> row(home, "itemType = 2 AND recommend_type = ?", "0") != null);
        String folderRow = row(home, "itemType = 2 AND recommend_type = ?", "0");
        String folderId = folderRow.split("\\|")[2];
        assertEquals("文件夹|-100|" + folderId, folderRow);
        AppsTestSupport.waitFor(() -> ("Video|" + folderId).equals(sub(row(home, "packageName = ?", "com.example.video"))));
        assertEquals("Video|" + folderId, sub(row(home, "packageName = ?", "com.example.video")));

        // OK opens the folder; its name is edited in the field above the icons.
        folder.requestFocus();
        key(home, KeyEvent.KEYCODE_DPAD_CENTER);
        FolderPagedView open = home.findViewById(R.id.folderpagerview);
        assertEquals(View.VISIBLE, open.getVisibility());
        EditText name = home.findViewById(R.id.folder_name);
        // UP would reach it but for the home screen's title bar, which is always focusable.
        assertTrue(name.requestFocus());
        name.setText("游戏");
        name.setSelection(2); // typed: the cursor ends after the text
        key(home, KeyEvent.KEYCODE_DPAD_DOWN);
        AppsTestSupport.waitFor(() -> row(home, "itemType = 2 AND recommend_type = ?", "0").startsWith("游戏|"));
        assertEquals("游戏|-100|" + folderId, row(home, "itemType = 2 AND recommend_type = ?", "0"));

        // Moving the last app up out of the folder removes the folder, after a question.
        key(home, KeyEvent.KEYCODE_MENU);
        key(home, KeyEvent.KEYCODE_DPAD_CENTER);
        key(home, KeyEvent.KEYCODE_DPAD_UP);
        key(home, KeyEvent.KEYCODE_DPAD_CENTER);
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.ok).performClick();
        AppsTestSupport.waitFor(() -> row(home, "itemType = 2 AND recommend_type = ?", "0") == null);
        assertEquals(null, row(home, "itemType = 2 AND recommend_type = ?", "0"));
        assertEquals("Video|-100", sub(row(home, "packageName = ?", "com.example.video")));
        assertEquals("Video", titles(grid).get(video));
    }

    private static String sub(String row) {
        return row == null ? null : row.substring(0, row.lastIndexOf('|'));
    }
}
