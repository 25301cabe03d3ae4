/*
 * Hand-builds a version-7 t2launcher.db with one app_item row that lacks the click_repeat and
 * recommend_type columns. It then reads the row through AppItem.CONTENT_URI, so the app opens the
 * old file on its own. The row must keep its title and cellIndex, and both newer columns must read
 * 0.
 */
package com.renmetor.launcher.desktop.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renmetor.livetv.view.AChannelsManager;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The AppItem store across a schema upgrade. */
@RunWith(RobolectricTestRunner.class)
public class AppItemStoreTest {

    @After
    public void tearDown() throws Exception {
        AppsTestSupport.resetSingletons();
    }

    @Test
    public void upgradeFromVersion7KeepsTheAppRows() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // the start's channel load reads this database (its custom channels): let it end, then close the database
        AppsTestSupport.waitFor(AChannelsManager.getInstance()::isReady);
        // Closing the helper and clearing the singletons means the next query opens a new helper
        // on the hand-made file instead of reusing the open one.
        T2LauncherDBHelper.getInstance(ctx).close();
        AppsTestSupport.resetSingletons();
        File file = ctx.getDatabasePath("t2launcher.db");
        file.getParentFile().mkdirs();
        // Deleted first so that openOrCreateDatabase makes a new file, not one that already has
        // the current schema.
        file.delete();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE app_item (_id INTEGER PRIMARY KEY AUTOINCREMENT, packageName TEXT, className TEXT, "
                + "cellX INTEGER, cellY INTEGER, spanX INTEGER, spanY INTEGER, itemType INTEGER, itemIcon BLOB, "
                + "title TEXT, cellIndex INTEGER, container INTEGER, isReplaced INTEGER, launcherIntent TEXT)");
        old.execSQL("INSERT INTO app_item (packageName, className, cellX, cellY, spanX, spanY, itemType, title, cellIndex, "
                + "container, isReplaced, launcherIntent) VALUES ('com.example.video', 'com.example.video.Main', 2, 0, 2, 1, 1, "
                + "'Video', 1, -100, 0, '')");
        // Stored as the file's user_version, the schema version seen when the app next opens the
        // database.
        old.setVersion(7);
        old.close();

        // Two of the four columns are missing from the old table, so this query succeeds only if
        // the upgrade added them.
        try (Cursor c = ctx.getContentResolver().query(AppItem.CONTENT_URI,
                new String[] {"title", "cellIndex", "click_repeat", "recommend_type"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Video", c.getString(0));
            assertEquals(1, c.getInt(1));
            assertEquals(0, c.getInt(2));
            assertEquals(0, c.getInt(3));
        }
    }
}
