/*
 * Content provider storing app badges and app items in two tables of one database reached through
 * T2LauncherDBHelper. Each public call resolves the URI with the shared static matcher to a table
 * name through switchTable, opens the database through getDb, and runs its statement inside its
 * own transaction in a private helper. For update and delete, id URIs (codes 1 and 102) add an
 * "_id = n" clause to the caller's where text. Changes announced by notifyChange reach cursors
 * that query registered on the same URI. onCreate must run before any other call, because every
 * path uses the helper it stores.
 */
package com.renmetor.launcher.desktop.app;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.altetro.alibs.debug.Logx;

import java.util.ArrayList;

/**
 * Serves two authorities, "com.renmetor.launcher.AppBadge" and "com.renmetor.launcher.AppItem". Every
 * operation first resolves the URI to a table, and an unmatched URI makes the call do nothing.
 */
public class AppItemProvider extends ContentProvider {
    /**
     * Shared by every instance and filled once in the static block below. switchTable,
     * switchUriBase, getType, delete, update and notifyChange all read it, so they agree on the
     * same codes.
     */
    private static final UriMatcher mUriMatcher;
    /**
     * Maintains the open database handle.
     */
    private T2LauncherDBHelper mOpenHelper = null;
    
    static {
        // NO_MATCH is what match returns for any URI not added below, and the switches treat that
        // as having no table.
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        mUriMatcher.addURI("com.renmetor.launcher.AppBadge", "app_badge", 0);
        // Each id pattern has its own code, so an id URI is handled against its own table by every
        // switch below.
        mUriMatcher.addURI("com.renmetor.launcher.AppBadge", "app_badge/#", 1);
        mUriMatcher.addURI("com.renmetor.launcher.AppItem", "app_item", 2);
        mUriMatcher.addURI("com.renmetor.launcher.AppItem", "app_item/#", 102);
    }

    @Override
    public boolean onCreate() {
        // Stored helper that getDb and applyBatch open the database from; it stays null until this
        // runs.
        mOpenHelper = T2LauncherDBHelper.getInstance(getContext());
        return true;
    }

    /*
     * Return table name by Uri
     */
    private String switchTable(Uri uri) {
        String table = null;
        switch (mUriMatcher.match(uri)) {
        case 0:
        case 1:
            table = "app_badge";
            break;
        case 2:
        case 102:
            table = "app_item";
            break;
        }
        return table;
    }
    
    /**
     * Gives the base URI that new row ids are appended to. Code 102 has no entry here, so an
     * insert through an app_item id URI returns null.
     */
    private Uri switchUriBase(Uri uri) {
        Uri tempUri = null;
        switch (mUriMatcher.match(uri)) {
        case 0:
            tempUri = AppBadge.CONTENT_ID_URI_BASE;
            break;
        case 1:
            tempUri = AppBadge.CONTENT_ID_URI_PATTERN;
            break;
        case 2:
            tempUri = AppItem.CONTENT_ID_URI_BASE;
            break;
        }
        return tempUri;
    }

    /**
     * Returns null instead of throwing when the database cannot be opened. Each public method
     * checks for null and then skips its work, returning null or 0.
     */
    private SQLiteDatabase getDb() {
        SQLiteDatabase db = null;
        try {
            if (mOpenHelper != null) {
                db = mOpenHelper.getReadableDatabase();
            }
        } catch (SQLiteException ex) {
            Logx.e(AppItemProvider.class.getSimpleName(), "unable to open database file!" + ex);
        } catch (Exception ex) {
            Logx.e(AppItemProvider.class.getSimpleName(), "get db fail!!"+ex);
        }
        return db;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        ContentProviderResult[] result;

        // super.applyBatch runs each operation through this provider's insert, update and delete,
        // and their helpers begin their own transactions. If any operation throws,
        // setTransactionSuccessful is skipped, endTransaction in the finally block rolls back the
        // work this transaction covers, and the exception propagates.
        db.beginTransaction();
        try {
            result = super.applyBatch(operations);
            db.setTransactionSuccessful();
        } finally {
        db.endTransaction();
        }

        return result;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Cursor c = null;
        if (uri != null) {
            String table = switchTable(uri);
            if(table!= null) {
                SQLiteDatabase db = getDb();
                if(db != null) {
                    try {
                        // groupBy and having are null, while projection, selection and sort order
                        // pass through unchanged. Any of the caught exceptions leaves c null, so
                        // the caller gets null rather than an exception.
                        c = db.query(table, projection, selection,
                                selectionArgs, null, null, sortOrder);
                        if (c != null) {
                            // Lets the cursor be told when this URI changes. Changes are
                            // announced in notifyChange.
                            c.setNotificationUri(getContext().getContentResolver(), uri);
                        }
                    } catch(IllegalArgumentException ex) {
                        Logx.e(AppItemProvider.class.getSimpleName(), "Query SQL error:" + ex);
                    } catch (SQLiteException ex) {
                        Logx.e(AppItemProvider.class.getSimpleName(), "query database error!" + ex);
                    } catch (Exception ex) {
                        Logx.e(AppItemProvider.class.getSimpleName(), "query fail!"+ex);
                    }
                }
            }
        }
        return c;
    }

    @Override
    public String getType(Uri uri) {
        // Codes 0, 1, 2 and 102 have a type. An unmatched URI throws.
        final int match = mUriMatcher.match(uri);

        // Table URIs get the "dir" cursor type and single-row URIs get the "item" type, following
        // the Android cursor MIME convention.
        switch (match) {
        case 0:
            return "vnd.android.cursor.dir/vnd.letv.app_badge";
        case 1:
            return "vnd.android.cursor.item/vnd.letv.app_badge";
        case 2:
            return "vnd.android.cursor.dir/vnd.letv.app_icon";
        case 102:
            return "vnd.android.cursor.item/vnd.letv.app_icon";
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri insertUri = null;
        
        if(uri != null && values != null) {
            String table = switchTable(uri);
            if(table != null) {
                SQLiteDatabase db = getDb();
                if(db != null) {
                    // The helper returns -1 on any failure, and the else branch below turns that
                    // into an SQLException. A positive id builds the result: for example, row 7
                    // inserted through .../app_badge gives AppBadge.CONTENT_ID_URI_BASE with 7
                    // appended.
                    long rowID = insert(values, table,db);
                    if (rowID > 0) {
                        Uri tempUri = switchUriBase(uri);
                        if(tempUri != null) {
                            insertUri = ContentUris.withAppendedId(tempUri,rowID);
                            // Notifies the URI the caller used, not the URI of the new row.
                            notifyChange(uri);
                        }

                    } else {
                        throw new SQLException("Failed to insert row into " + uri);
                    }
                }
            }
        }
        return insertUri;
    }
    
    private long insert(ContentValues values, String table, SQLiteDatabase db) {
        long rowID = -1;
        db.beginTransaction();
        try {
            // db.insert returns -1 itself when the insert fails, and the catch covers other
            // exceptions, so the caller sees -1 in both cases.
            rowID = db.insert(table, null, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logx.d(AppItemProvider.class.getSimpleName(), "insert fail!", e);
            rowID = -1;
        } finally {
            db.endTransaction();
        }
        return rowID;
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        int effect = 0;
        if (uri != null) {
            String table = switchTable(uri);
            if (table != null) {
                SQLiteDatabase db = getDb();
                if (db != null) {
                    switch (mUriMatcher.match(uri)) {
                    case 1: {
                        // parseId reads the last path segment. For app_badge/5 with where
                        // "title=?", finalWhere becomes "(_id = 5) AND (title=?)"; with a null or
                        // empty where it is just "_id = 5".
                        String finalWhere = DatabaseUtils.concatenateWhere(
                                "_id = " + ContentUris.parseId(uri), where);
                        effect = delete(finalWhere, whereArgs, table, db);
                        }
                        break;
                    case 102: {
                        String finalWhere = DatabaseUtils.concatenateWhere(
                                "_id = " + ContentUris.parseId(uri), where);
                        effect = delete(finalWhere, whereArgs, table, db);
                    }
                        break;
                    default:
                        // Table URIs use the where text unchanged, so a null where deletes every
                        // row of the table.
                        effect = delete(where, whereArgs, table, db);
                        break;
                    }
                    // Runs even when no row was deleted, so observers hear about the call, not
                    // only about an actual change.
                    notifyChange(uri);
                }
            }
        }
        return effect;
    }

    /**
     * Rethrows any SQLException after logging it, so a failure is not taken for "no rows matched".
     */
    private int delete(String where, String[] whereArgs, String table, SQLiteDatabase db) {
        int effect = 0;
        db.beginTransaction();
        try {
            // db.delete returns the number of rows it removed, and that count is what delete
            // reports to the caller.
            effect = db.delete(table, where, whereArgs);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            Logx.d(AppItemProvider.class.getSimpleName(), "delete fail!", e);
            throw e;
        } finally {
            db.endTransaction();
        }
        return effect;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        int effect = 0;
        if (uri != null) {
            String table = switchTable(uri);
            if (table != null) {
                SQLiteDatabase db = getDb();
                if (db != null) {
                    switch (mUriMatcher.match(uri)) {
                    case 1:
                    case 102: {
                        // Same id handling as delete: the row id from the URI is ANDed with the
                        // caller's where text.
                        String finalWhere = DatabaseUtils.concatenateWhere(
                                "_id = " + ContentUris.parseId(uri), where);
                        effect = update(values, finalWhere, whereArgs, table, db);
                    }
                        break;
                    default:
                        // A null where updates every row of the table.
                        effect = update(values, where, whereArgs, table, db);
                        break;
                    }
                    // Like delete, this notifies even when zero rows were updated.
                    notifyChange(uri);
                }
            }
        }
        return effect;
    }

    /**
     * Rethrows any SQLException after logging it, so a failure is distinguishable from no match.
     */
    private int update(ContentValues values, String where, String[] whereArgs, String table,
            SQLiteDatabase db) {
        int effects = 0;
        db.beginTransaction();
        try {
            effects = db.update(table, values, where, whereArgs);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            Logx.d(AppItemProvider.class.getSimpleName(), "update fail!" + e);
            throw e;
        } finally {
            db.endTransaction();
        }
        return effects;
    }

    /**
     * Notifies for codes 0, 1, 2 and 102, so changes through any matched URI reach their
     * observers.
     */
    private void notifyChange(Uri uri) {
        // Matches again so that only URIs this provider knows are announced; an unmatched URI
        // notifies no one.
        switch (mUriMatcher.match(uri)) {
        case 0:
        case 1:
        case 2:
        case 102:
            ContentResolver resolver = getContext().getContentResolver();
            // A null observer excludes nobody, so observers registered by the caller on this URI
            // are notified too.
            resolver.notifyChange(uri, null);
            break;
        default:
            break;
        }
    }
}
