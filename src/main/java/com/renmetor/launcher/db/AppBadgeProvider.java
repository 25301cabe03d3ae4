/*
 * Exposes the app_badge table of the shared AppDatabaseHelper as a content provider. Queries go
 * through SQLiteQueryBuilder with a fixed column map and default to newest-first order. Insert,
 * update and delete write directly and then notify observers of the given URI. This lets cursors
 * registered in query refresh.
 */
package com.renmetor.launcher.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * Serves the app_badge table under authority com.renmetor.launcher.AppBadge. Code 0 is the whole table,
 * code 1 a single row by numeric id.
 */
public class AppBadgeProvider extends ContentProvider {
    private static final UriMatcher uriMatcher;
    /**
     * Identity map of the five column names, handed to the query builder for both URI codes.
     */
    private static HashMap<String, String> projectionMap;
    private AppDatabaseHelper databaseHelper = null;
    
    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // 0: whole table, 1: single row by id
        uriMatcher.addURI("com.renmetor.launcher.AppBadge", "app_badge", 0);
        uriMatcher.addURI("com.renmetor.launcher.AppBadge", "app_badge/#", 1);
        
        projectionMap = new HashMap<String, String>();
        projectionMap.put("_id", "_id");
        projectionMap.put("packageName", "packageName");
        projectionMap.put("className", "className");
        projectionMap.put("msgType", "msgType");
        projectionMap.put("msgCount", "msgCount");
    }
    
    @Override
    public boolean onCreate() {
        // The database itself is fetched from the helper on every call, not held here.
        databaseHelper = AppDatabaseHelper.getInstance(getContext());
        return true;
    }
    
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("app_badge");
        String[] strArray = selectionArgs;
        // A URI matching neither code falls through with no projection map and the caller's
        // arguments unchanged, still reading app_badge.
        switch(uriMatcher.match(uri)) {
        case 0:
            qb.setProjectionMap(projectionMap);
            break;
            
        case 1:
            qb.setProjectionMap(projectionMap);
            qb.appendWhere("_id" + "=?");
            // The id from the path is bound as the first argument, before the caller's own, matching
            // the appended "?" that leads the WHERE clause.
            strArray = selectionArgs == null ? new String[] {uri.getLastPathSegment()}
                    : DatabaseUtils.appendSelectionArgs(new String[] {uri.getLastPathSegment()}, selectionArgs);
            break;
        }
        String orderBy;
        // A null or empty sortOrder becomes "_id DESC", so the rows with the highest ids come
        // first.
        if(TextUtils.isEmpty(sortOrder)) {
            orderBy = "_id" + " DESC";
        } else {
            orderBy = sortOrder;
        }
        SQLiteDatabase database = databaseHelper.getReadableDatabase();
        Cursor cursor  = qb.query(database, projection, selection, strArray, null, null, orderBy);
        // Observers notified on this URI by the write methods will see this cursor refresh.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }
    
    @Override
    public String getType(Uri uri) {
        String result;
        switch(uriMatcher.match(uri)) {
        case 0:
            result = "vnd.android.cursor.dir/vnd.letv.app_badge";
            break;
        case 1:
            result = "vnd.android.cursor.item/vnd.letv.app_badge";
            break;
        default:
            throw new IllegalArgumentException("Unknown URI "+uri);
        }
        return result;
    }
    
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        // The URI is not matched here, so every insert goes to app_badge and the returned URI is
        // built on AppBadgeColumns.CONTENT_URI.
        long rowId = database.insert("app_badge", null, values);
        // SQLiteDatabase.insert returns -1 on failure, which becomes a SQLException here.
        if(rowId > 0) {
            Uri uriTmp = ContentUris.withAppendedId(AppBadgeColumns.CONTENT_URI, rowId);
            notifyChange2(uri);
            return uriTmp;
        }
        throw new SQLException("Failed to insert row into "+uri);
    }
    
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        switch(uriMatcher.match(uri)) {
        case 0:
            count = database.delete("app_badge", selection, selectionArgs);
            break;
        case 1:
            // For app_badge/7 with selection "msgCount > 0" the clause becomes "(_id = 7) AND
            // (msgCount > 0)"; an empty selection leaves just "_id = 7".
            String newWhere = "_id" + " = " + ContentUris.parseId(uri);
            newWhere = DatabaseUtils.concatenateWhere(newWhere, selection);
            count = database.delete("app_badge", newWhere, selectionArgs);
            break;
        }
        // Notification happens even when no row matched or the URI matched neither code and count
        // stayed 0.
        notifyChange2(uri);
        return count;
    }
    
    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        int count = 0;
        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        switch(uriMatcher.match(uri)) {
        case 0:
            count = database.update("app_badge", values, selection, selectionArgs);
            break;
        case 1:
            // Same id-plus-selection combination as in delete, applied to the update.
            String newWhere = "_id" + " = " + ContentUris.parseId(uri);
            newWhere = DatabaseUtils.concatenateWhere(newWhere, selection);
            count = database.update("app_badge", values, newWhere, selectionArgs);
            break;
        }
        notifyChange2(uri);
        return count;
    }
    
    private void notifyChange2(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }
}
