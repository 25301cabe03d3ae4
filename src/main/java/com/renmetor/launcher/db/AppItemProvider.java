/*
 * Content provider over app_item from the shared AppDatabaseHelper; resolveTable maps each URI
 * code to the table an operation uses. Query, insert, update and delete return null or 0 early
 * when the URI, its table or the database is unavailable. Each write runs in its own transaction,
 * and applyBatch wraps the batch in an outer one so the nested transactions commit or roll back
 * together. Observers of the changed URI are notified after writes.
 */
package com.renmetor.launcher.db;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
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

import com.renmetor.launcher.util.LetvLog;

import java.util.ArrayList;

/**
 * Serves app_item under com.renmetor.launcher.AppItem and also matches the app_badge URIs. Both
 * single-row patterns share code 102.
 */
public class AppItemProvider extends ContentProvider {
    private static final UriMatcher uriMatcher; 
    private AppDatabaseHelper databaseHelper = null;
    
    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        //AppBadgeColumns
        uriMatcher.addURI("com.renmetor.launcher.AppBadge", "app_badge", 0);
        uriMatcher.addURI("com.renmetor.launcher.AppBadge", "app_badge/#", 102);
        //AppItemColumns
        uriMatcher.addURI("com.renmetor.launcher.AppItem", "app_item", 2);
        uriMatcher.addURI("com.renmetor.launcher.AppItem", "app_item/#", 102);
    }
    
    @Override
    public boolean onCreate() {
        databaseHelper = AppDatabaseHelper.getInstance(getContext());
        return true;
    }
    
    /**
     * Codes 2 and 102 both resolve to "app_item", so a single-row app_badge URI also reads and
     * writes app_item; an unmatched URI gives null and callers stop there.
     */
    private static String resolveTable(Uri uri){
       final int match = uriMatcher.match(uri);
       String result;
       switch(match){
    	   
       case 0:
    	   result = "vnd.android.cursor.dir/vnd.letv.app_badge";
    	   break;
       case 1:
    	   result="vnd.android.cursor.item/vnd.letv.app_badge";
    	   break;  
       case 2:
       case 102:
    	   result="app_item";
    	   break;
       default:
    	   result = null;
    	   break;
       }
       return result;
    }
    /**
     * Any failure is logged and turned into null, as is a missing helper, so callers return
     * quietly rather than throw.
     */
    private SQLiteDatabase openReadDatabase() {
        SQLiteDatabase localSQLiteDatabase = null;
        try {
          if (databaseHelper != null)
        	  localSQLiteDatabase = databaseHelper.getReadableDatabase();
        } catch (SQLiteException e) {
          LetvLog.e(AppItemProvider.class.getSimpleName(), "unable to open database file!" + e);
        } catch (Exception localException) {
          LetvLog.e(AppItemProvider.class.getSimpleName(), "get db fail!!" + localException);
        }
        return localSQLiteDatabase;
    }
    
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> paramArrayList)
	      throws OperationApplicationException {
	    // insert, update and delete each open nested transactions while super.applyBatch runs
	    // them; if one throws, setTransactionSuccessful is skipped and endTransaction rolls back
	    // the whole batch.
	    SQLiteDatabase localSQLiteDatabase = this.databaseHelper.getWritableDatabase();
	    localSQLiteDatabase.beginTransaction();
	    try {
	      ContentProviderResult[] arrayOfContentProviderResult = super.applyBatch(paramArrayList);
	      localSQLiteDatabase.setTransactionSuccessful();
	      return arrayOfContentProviderResult;
	    } finally {
	      localSQLiteDatabase.endTransaction();
	    }
	  
	}
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
    	// Null URIs yield null instead of an exception.
    	if(uri == null){
            return null;
        }
        String tableName = resolveTable(uri);
        if(tableName == null){
            return null;
        }
        SQLiteDatabase db = openReadDatabase();
        if(db == null){
            return null;
        }
        Cursor queryCursor = null;
        try{
            // sortOrder is passed through unchanged; null leaves the order to SQLite.
            queryCursor = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
            if(queryCursor != null) {
                queryCursor.setNotificationUri(getContext().getContentResolver(), uri);
            }
        }
        catch(IllegalArgumentException e){
            LetvLog.e(AppItemProvider.class.getSimpleName(),"Query SQL error:"+e);
        }
        catch(SQLiteException e){
            LetvLog.e(AppItemProvider.class.getSimpleName(),"query database error!"+e);
        }catch(Exception e){
            LetvLog.e(AppItemProvider.class.getSimpleName(),"query fail!"+e);
        }
        return queryCursor;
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
        case 2:
            result = "vnd.android.cursor.dir/vnd.letv.app_icon";
            break;
        // Code 102 is shared by both authorities, so the authority decides which item type is
        // reported.
        case 102:
            result = "com.renmetor.launcher.AppBadge".equals(uri.getAuthority())
                    ? "vnd.android.cursor.item/vnd.letv.app_badge"
                    : "vnd.android.cursor.item/vnd.letv.app_icon";
            break;
        default:
            throw new IllegalArgumentException("Unknown URI "+uri);
        }
        return result;
    }
    
    @Override
    public Uri insert(Uri uri, ContentValues values) {
    	if(uri == null || values == null){
            return null;
        }
        String tableName = resolveTable(uri);
        if(tableName == null){
            return null;
        }
        SQLiteDatabase db = openReadDatabase();
        if(db == null){
            return null;
        }

        // insertRow returns -1 when the insert failed or threw, which is reported here as a
        // SQLException.
        long rowId = insertRow(values,tableName,db);
        if(rowId <= 0) {
            throw new SQLException("Failed to insert row into "+uri);
        }
        // Only codes 0, 1 and 2 build a result; inserting into app_item that returns row 5 gives
        // AppItemColumns.CONTENT_URI with "/5" appended, while code 102 leaves contentUri null, so
        // null is returned and no change is announced.
        final int match = uriMatcher.match(uri);
        Uri contentUri=null;
        switch(match){  
            case 0:
            	contentUri= AppBadgeColumns.CONTENT_URI;
         	    break;
            case 1:
                contentUri=AppBadgeColumns.CONTENT_ITEM_URI;
                break;  
            case 2:
         	   contentUri=AppItemColumns.CONTENT_URI;
         	   break;
         }
        if (contentUri != null) {
            contentUri = ContentUris.withAppendedId(contentUri, rowId);
            notifyUriChanged(uri);
        }
        return contentUri;
    }
    
    /**
     * Every exception is caught and logged, so failure shows only as the -1 return value.
     */
    private static long insertRow(ContentValues values , String tableName , SQLiteDatabase db){
        long rawID = -1;
        db.beginTransaction();
        try{
            rawID = db.insert(tableName, null,values);
            db.setTransactionSuccessful();
        }catch(Exception e){
            LetvLog.d(AppItemProvider.class.getSimpleName(),"insert fail!",e);
        }finally{
            db.endTransaction();
        }
        return rawID;
    }
    
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if(uri == null){
            return 0;
        }
        String tableName = resolveTable(uri);
        if(tableName == null){
            return 0;
        }
        SQLiteDatabase db = openReadDatabase();
        if(db == null){
            return 0;
        }
        int count = 0;
        // Single-row URIs put their id in front of the caller's selection: "app_item/12" with
        // "packageName=?" becomes "(_id = 12) AND (packageName=?)", and selectionArgs still bind
        // only the caller's placeholders.
        switch(uriMatcher.match(uri)){ 
        case 1:                 
            String newWhere = "_id" + " = " + ContentUris.parseId(uri);
            newWhere = DatabaseUtils.concatenateWhere(newWhere, selection);
            count = deleteRows(newWhere, selectionArgs, tableName, db);
            break; 
        case 102:                 
            String newWhere1 = "_id" + " = " + ContentUris.parseId(uri);
            newWhere1 = DatabaseUtils.concatenateWhere(newWhere1, selection);
            count = deleteRows(newWhere1, selectionArgs, tableName, db);
            break; 
        default: 
            // Whole-table URIs use the caller's selection as given; with a null selection
            // SQLiteDatabase.delete removes every row.
            count = deleteRows(selection, selectionArgs, tableName, db);
         }
        // Observers are notified even when nothing was deleted.
        notifyUriChanged(uri);
        return count;
    }
    
    /**
     * A SQLException is logged and rethrown, so a failure is not taken for 0 rows deleted.
     */
    private static int deleteRows(String selection, String[] selectionArgs, String tableName ,SQLiteDatabase db){
        int deleteCnt = 0;
        db.beginTransaction();
        try{
            deleteCnt = db.delete(tableName, selection, selectionArgs);
            db.setTransactionSuccessful();
        }catch(SQLException e){
            LetvLog.d(AppItemProvider.class.getSimpleName(), "delete fail!",e);
            throw e;
        }finally{
            db.endTransaction();
        }
        return deleteCnt;
    }
    
    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        if(uri == null){
            return 0;
        }
        String tableName = resolveTable(uri);
        if(tableName == null){
            return 0;
        }
        SQLiteDatabase db = openReadDatabase();
        if(db == null){
            return 0;
        }
        int count = 0;
        // Only code 102 gets the id prefix; every other code updates with the caller's selection
        // alone.
        switch(uriMatcher.match(uri)){                
        case 102:                 
            String newWhere1 = "_id" + " = " + ContentUris.parseId(uri);
            newWhere1 = DatabaseUtils.concatenateWhere(newWhere1, selection);
            count = updateRows(values, newWhere1, selectionArgs, tableName, db);
            break; 
        default: 
           count = updateRows(values, selection, selectionArgs, tableName, db);
         }
        notifyUriChanged(uri);
        return count;
    }
    
    /**
     * Like deleteRows, a SQLException is logged and rethrown after the transaction is ended
     * without success.
     */
    private static int updateRows(ContentValues values, String selection, String[] selectionArgs, String tableName ,SQLiteDatabase db){
        int updateCnt = 0;
        db.beginTransaction();
        try{
            updateCnt = db.update(tableName, values, selection, selectionArgs);
            db.setTransactionSuccessful();
        }catch(SQLException e){
            LetvLog.d(AppItemProvider.class.getSimpleName(), "update fail!" + e);
            throw e;
        }finally{
            db.endTransaction();
        }
        return updateCnt;
    }
    
    /**
     * Codes 0, 1, 2 and 102 notify observers of the changed URI.
     */
    private void notifyUriChanged(Uri uri) {
        switch(uriMatcher.match(uri)){                
        case 0:
        case 2:
        case 102:
        
        case 1:   
            getContext().getContentResolver().notifyChange(uri, null);
            break;
        }
    }
}
