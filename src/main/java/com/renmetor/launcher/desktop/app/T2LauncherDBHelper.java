/*
 * Owns the launcher's SQLite database through one shared helper at schema version 8. onCreate
 * builds the app_badge and app_item tables, then the four channel tables in a separate
 * transaction. onUpgrade runs its version steps in order, so a device several versions behind runs
 * every later block in turn. onDowngrade reruns onCreate, and the IF NOT EXISTS clauses there
 * leave existing tables as they are.
 */
package com.renmetor.launcher.desktop.app;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renmetor.launcher.desktop.R;

public class T2LauncherDBHelper extends SQLiteOpenHelper {

    /**
     * Kept so upgrades can read string resources, such as the default rate name added at version
     * 5.
     */
    private Context mContext;

    private T2LauncherDBHelper(Context context) {
        // SQLiteOpenHelper compares this version 8 with the stored version to choose onCreate,
        // onUpgrade or onDowngrade. A new schema change needs both a higher number here and a
        // matching block in onUpgrade.
        super(context, "t2launcher.db", null, 8);
        mContext = context;
    }

    private static T2LauncherDBHelper sInstance;

    /**
     * Builds the helper on the first call and returns that same object afterwards. The context
     * passed on later calls is ignored.
     */
    public static T2LauncherDBHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new T2LauncherDBHelper(context);
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Stores badge data per package and class; msgType and msgCount default to -1 when a row
        // omits them.
        String sql = "CREATE TABLE IF NOT EXISTS "
                + "app_badge"
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, packageName TEXT DEFAULT NULL, className TEXT DEFAULT NULL, "
                + "msgType INTEGER DEFAULT -1, msgCount INTEGER DEFAULT -1" + ");";
        db.execSQL(sql);

        // Stores launcher items with grid cell, span (default 2 by 1), icon bytes, title and
        // launch intent. The same column list is repeated in the version-8 upgrade, so the two
        // must be changed together.
        sql = "CREATE TABLE IF NOT EXISTS "
                + "app_item"
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, packageName TEXT DEFAULT NULL, className TEXT DEFAULT NULL, "
                + "cellX INTEGER DEFAULT 0, cellY INTEGER DEFAULT 0, spanX INTEGER DEFAULT 2, "
                + "spanY INTEGER DEFAULT 1, itemType INTEGER DEFAULT -1, itemIcon BLOB, "
                + "title TEXT, cellIndex INTEGER DEFAULT -1, container INTEGER DEFAULT -100, isReplaced INTEGER DEFAULT -1, click_repeat INTEGER DEFAULT 0, recommend_type INTEGER DEFAULT 0, launcherIntent TEXT DEFAULT NULL" + ");";
        db.execSQL(sql);
        // The channel tables are created in their own transaction, nested inside whatever
        // transaction onUpgrade may hold.
        createChannelManagerTables(db);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Below version 4, app_item is dropped and onCreate rebuilds it empty, so saved item
        // layout is lost. Other tables are left untouched because of IF NOT EXISTS.
        if (oldVersion < 4) {
            db.beginTransaction();
            String sql = "DROP TABLE IF EXISTS app_item;";
            db.execSQL(sql);
            db.setTransactionSuccessful();
            db.endTransaction();
            onCreate(db);
        }

        if (oldVersion < 5) {
            db.beginTransaction();
            // The default text for rate_name is read through mContext from a string resource when
            // the upgrade runs.
            String sql = "ALTER TABLE channel_stream ADD COLUMN rate_name TEXT DEFAULT " + mContext.getString(R.string.channel_sd_rate_text) + ";";
            db.execSQL(sql);
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        if (oldVersion < 6) {
            db.beginTransaction();
            String sql = "ALTER TABLE channel ADD COLUMN memory TEXT ;";
            db.execSQL(sql);
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        if (oldVersion < 7) {
            // Both columns are added in one transaction, so either both exist afterwards or
            // neither does.
            db.beginTransaction();
            String sql = "ALTER TABLE channel ADD COLUMN beginTime TEXT ;";
            db.execSQL(sql);
            sql = "ALTER TABLE channel ADD COLUMN isRecommend INTEGER ;";
            db.execSQL(sql);
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        //先重命名旧表作为备份，再创建新表并导入备份数据，最后删除备份的表
        if (oldVersion < 8) {
            // If any step throws, the exception is printed and the transaction ends without being
            // marked successful. SQLite then rolls back all four steps, leaving the old app_item
            // in place.
            try {
                db.beginTransaction();
                // (1)备份旧数据（修改旧的数据表的名称就是导入数据备份的过程）
                String alertSql = "ALTER TABLE app_item RENAME TO app_item_temp;";
                db.execSQL(alertSql);
                // (2)创建新的数据表
                String sql = "CREATE TABLE IF NOT EXISTS "
                        + "app_item"
                        + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, packageName TEXT DEFAULT NULL, className TEXT DEFAULT NULL, "
                        + "cellX INTEGER DEFAULT 0, cellY INTEGER DEFAULT 0, spanX INTEGER DEFAULT 2, "
                        + "spanY INTEGER DEFAULT 1, itemType INTEGER DEFAULT -1, itemIcon BLOB, "
                        + "title TEXT, cellIndex INTEGER DEFAULT -1, container INTEGER DEFAULT -100, isReplaced INTEGER DEFAULT -1, click_repeat INTEGER DEFAULT 0, recommend_type INTEGER DEFAULT 0, launcherIntent TEXT DEFAULT NULL" + ");";
                db.execSQL(sql);
                // (3)导入数据备份，将无效列剔除
                String insertBackUp = "INSERT INTO app_item" + " (_id , packageName , className , cellX , cellY , spanX , spanY , itemType , itemIcon , title , cellIndex , container , isReplaced , launcherIntent) "
                        + "SELECT * FROM app_item_temp;";
                db.execSQL(insertBackUp);
                // (4)删除临时备份的旧表
                String alterSql = "DROP TABLE IF EXISTS app_item_temp;";
                db.execSQL(alterSql);
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * The channel table already includes memory, beginTime and isRecommend, and channel_stream
     * includes rate_name. A fresh install therefore has what upgrades 5 to 7 add.
     */
    private void createChannelManagerTables(SQLiteDatabase db) {
        db.beginTransaction();
        String channelSql = "CREATE TABLE IF NOT EXISTS "
                + "channel"
                + " (id  INTEGER PRIMARY KEY AUTOINCREMENT, numericKeys  TEXT, streamUrl  TEXT, stream  TEXT, channelId  TEXT, "
                + "channelName  TEXT, channel_ename  TEXT, sourceId  TEXT, watermarkUrl  TEXT, ch  TEXT, "
                + "is3D  TEXT, romOnline  TEXT, cid  TEXT, is4K  TEXT, epg_url  TEXT, type INTEGER DEFAULT 1, category  TEXT, memory  TEXT, beginTime  TEXT, isRecommend  INTEGER " + "); ";
        db.execSQL(channelSql);
        channelSql = "CREATE TABLE IF NOT EXISTS "
                + "channel_history"
                + " (hisoty_id  INTEGER PRIMARY KEY AUTOINCREMENT, channelId  TEXT, channelEname  TEXT, showtime  LONG "
                + "); ";
        db.execSQL(channelSql);
        channelSql = "CREATE TABLE IF NOT EXISTS "
                + "channel_collection"
                + " (collection_id  INTEGER PRIMARY KEY AUTOINCREMENT, channelId  TEXT, channelEname  TEXT "
                + "); ";
        db.execSQL(channelSql);
        channelSql = "CREATE TABLE IF NOT EXISTS "
                + "channel_stream"
                + " (stream_id  INTEGER PRIMARY KEY AUTOINCREMENT, channelId  TEXT, channelEname  TEXT, rate  TEXT, "
                + "rate_type  TEXT, rate_name  TEXT, stream_name  TEXT, shield  TEXT, phone  TEXT, tv  TEXT, pc  TEXT );";
        db.execSQL(channelSql);
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any downgrade reruns onCreate, which only adds tables that are absent and changes no
        // existing columns.
        if (newVersion != oldVersion) {
            onCreate(db);
        }
    }
}
