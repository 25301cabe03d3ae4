package com.renmetor.launcher.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.renmetor.launcher.util.LetvLog;

import java.util.HashMap;

public class ChannelProvider extends ContentProvider {
	// Match codes: an even code stands for a whole table, the next odd code for one row of it.
	private static final UriMatcher  uriMatcher;

	private AppDatabaseHelper dbHelper = null;
	
	private static HashMap<String, String> channelProjectionMap;
	private static HashMap<String, String> historyProjectionMap;
	private static HashMap<String, String> collectionProjectionMap;
					
	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("com.renmetor.launcher.Channel", "channel",   0);
		uriMatcher.addURI("com.renmetor.launcher.Channel", "channel/#", 1);
		uriMatcher.addURI("com.renmetor.launcher.Channel", "channel_history",   2);
		uriMatcher.addURI("com.renmetor.launcher.Channel", "channel_history/#", 3);
		uriMatcher.addURI("com.renmetor.launcher.Channel", "channel_collection",   4);
		uriMatcher.addURI("com.renmetor.launcher.Channel", "channel_collection/#", 5);
		uriMatcher.addURI("com.renmetor.launcher.Channel", "channel_stream",   6);
		uriMatcher.addURI("com.renmetor.launcher.Channel", "channel_stream/#", 7);
		/*
		 * Creates and initializes a projection map that returns all columns
		 */
		// Creates a new projection map instance. The map returns a column name
		// given a string. The two are usually equal.
		channelProjectionMap = new HashMap<String, String>();
		channelProjectionMap.put("id",					"id");
		channelProjectionMap.put("numericKeys",	"numericKeys");

		channelProjectionMap.put("streamUrl",		"streamUrl");
		channelProjectionMap.put("stream",	"stream");
		channelProjectionMap.put("channelId",	"channelId");
		channelProjectionMap.put("channelName", "channelName");
		channelProjectionMap.put("channel_ename", "channel_ename");
		
		channelProjectionMap.put("sourceId", "sourceId");
		channelProjectionMap.put("watermarkUrl", "watermarkUrl");
		channelProjectionMap.put("ch", 		"ch");
		channelProjectionMap.put("is3D",		"is3D");
		channelProjectionMap.put("romOnline", 	"romOnline");
		channelProjectionMap.put("cid", 		"cid");
		channelProjectionMap.put("is4K",		"is4K");
		channelProjectionMap.put("epg_url",	"epg_url");
		channelProjectionMap.put("type", 		"type");
		channelProjectionMap.put("category",	"category");
		channelProjectionMap.put("memory", 	"memory");
		channelProjectionMap.put("beginTime", 	"beginTime");
		channelProjectionMap.put("isRecommend", "isRecommend");

		historyProjectionMap = new HashMap<String, String>();
		historyProjectionMap.put("hisoty_id",					"hisoty_id");
		historyProjectionMap.put("channelId", "channelId");
		historyProjectionMap.put("channelEname", 	"channelEname");
		historyProjectionMap.put("showtime", 	"showtime");
		
		collectionProjectionMap = new HashMap<String, String>();
		collectionProjectionMap.put("collection_id",						"collection_id");
		collectionProjectionMap.put("channelEname", 	"channelEname");
		collectionProjectionMap.put("channelId",	"channelId");
	}

	/**
	 * Initializes the content provider when it is created.
	 */
	@Override
	public boolean onCreate() {
		// Creates a new helper object.
		dbHelper = AppDatabaseHelper.getInstance(getContext());

		return true;
	}

	/**
	 * Reports no MIME type for any URI.
	 * 
	 * @param uri the incoming URI
	 * @return always null
	 */
	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * Returns a URI for the newly-added row. This is done by getting
	 * The table ID from the new row, then appending it to the 
	 * table URI's path. 
	 *
	 * @param uri The content URI for the insertion
	 * @param values A set of column_name/value pairs to add as a
	 * new row to the table.
	 * @return the new row's URI, or null if the insert failed or the URI is unknown
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {

		// Gets a writeable database.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Uri mNewUri = null;
		switch (uriMatcher.match(uri)) {
			case 0:
			case 1:
				long rowID = db.insert("channel", null, values);
				if (rowID > 0) {
					mNewUri = ContentUris.withAppendedId(ChannelContract.CHANNEL_URI, rowID);
				}else{
					LetvLog.d("Failed to insert row into " + uri);
				}
				break;
			case 2:
			case 3:
				long history_rowID = db.insert("channel_history", null, values);
				if (history_rowID > 0) {
					mNewUri = ContentUris.withAppendedId(ChannelContract.CHANNEL_HISTORY_URI, history_rowID);
				}else{
					LetvLog.d("Failed to insert row into " + uri);
				}
				break;
			case 4:
			case 5:
				long collection_rowID = db.insert("channel_collection", null, values);
				if (collection_rowID > 0) {
					mNewUri = ContentUris.withAppendedId(ChannelContract.CHANNEL_COLLECTION_URI, collection_rowID);
				}else{
					LetvLog.d("Failed to insert row into " + uri);
				}
				break;
			case 6:
			case 7:
				long stream_rowid = db.insert("channel_stream", null, values);
				if (stream_rowid > 0) {
					mNewUri = ContentUris.withAppendedId(ChannelContract.CHANNEL_STREAM_URI, stream_rowid);
				}else{
					LetvLog.d("Failed to insert row into " + uri);
				}
				break;
			default:
				break;
		}

		return mNewUri;
	}

	@Override
	public Cursor query(
			Uri uri, 
			String[] projection, 
			String selection, 
			String[] selectionArgs,
			String sortOrder) {
		Cursor mCursor = null; 
		String mOrderBy = null;
		switch (uriMatcher.match(uri)) {
			case 0:
			case 1:
		
				/*
				 * Constructs a new query builder and sets its table name
				 */
				SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
				qb.setTables("channel");
				switch (uriMatcher.match(uri)) {
				case 0:
					
					qb.setProjectionMap(channelProjectionMap);
					break;
				case 1:	
					/*
					 * If the incoming URI is for a particular row, appends
					 * its ID to the WHERE clause
					 */
					qb.setProjectionMap(channelProjectionMap);
					qb.appendWhere(
							"id" +    // the row ID column
							"=?");
					selectionArgs = DatabaseUtils.appendSelectionArgs(new String[]{uri.getLastPathSegment()}, selectionArgs == null ? new String[0] : selectionArgs);
					break;
				default:
				}
		
				if (TextUtils.isEmpty(sortOrder)) {
					mOrderBy = " numericKeys ASC";
				} else {
					/*
					 * A sort order is useed, uses it 
					 */
					mOrderBy = sortOrder;
				}
		
		// Opens the database object in "read" mode, since no writes need to be done.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		
		// Does the query against the database
		mCursor = qb.query(db, projection, selection, selectionArgs,              
				null, null, mOrderBy);

		mCursor.setNotificationUri(getContext().getContentResolver(), uri);
		return mCursor;
		case 2:
		case 3:
			SQLiteQueryBuilder history_qb = new SQLiteQueryBuilder();
			history_qb.setTables("channel_history");
			if (TextUtils.isEmpty(sortOrder)) {
				mOrderBy = " order by showtime DESC";
			} else {
				/*
				 * A sort order is useed, uses it 
				 */
				mOrderBy = sortOrder;
			}
			
			if (uriMatcher.match(uri) == 3) {
				selection = DatabaseUtils.concatenateWhere("hisoty_id = ?", selection);
				selectionArgs = DatabaseUtils.appendSelectionArgs(new String[]{uri.getLastPathSegment()}, selectionArgs == null ? new String[0] : selectionArgs);
			}
			String history_Where = "";
			if (!TextUtils.isEmpty(selection)) {
				history_Where = " where "+selection;
			}
			mCursor = dbHelper.getReadableDatabase().rawQuery("select "
					+"id, numericKeys, stream, streamUrl, "
					+"channel.channelId as channelId,"
					+"channelName, "
					+"channel.channel_ename as channel_ename,"
					+"sourceId, watermarkUrl, ch, is3D, romOnline, cid, is4K, epg_url, type, category, beginTime, isRecommend, "
					+"showtime, hisoty_id "+
					" from channel_history"
					+" inner join channel ON "
					+"channel_history.channelEname=channel.channel_ename"
					+ history_Where + " "+mOrderBy, selectionArgs);
			
			mCursor.setNotificationUri(getContext().getContentResolver(), uri);
			return mCursor;
		case 4:
		case 5:
			if (TextUtils.isEmpty(sortOrder)) {
				mOrderBy = "";
			} else {
				/*
				 * A sort order is useed, uses it 
				 */
				mOrderBy = " order by "+sortOrder;
			}
			if (uriMatcher.match(uri) == 5) {
				selection = DatabaseUtils.concatenateWhere("collection_id = ?", selection);
				selectionArgs = DatabaseUtils.appendSelectionArgs(new String[]{uri.getLastPathSegment()}, selectionArgs == null ? new String[0] : selectionArgs);
			}
			String collection_Where = "";
			if (!TextUtils.isEmpty(selection)) {
				collection_Where = " where "+selection;
			}
			
			mCursor = dbHelper.getReadableDatabase().rawQuery("select "
					+"id, numericKeys, stream, streamUrl, "
					+"channel.channelId as channelId, "
					+"channelName, "
					+"channel.channel_ename as channel_ename, "
					+"sourceId, watermarkUrl, ch, is3D, romOnline, cid, is4K, epg_url, type, category, beginTime, isRecommend, "
					+"collection_id "+
					" from channel_collection"
					+" inner join channel ON "
					+"channel_collection.channelEname=channel.channel_ename"
					+ collection_Where + " "+mOrderBy, selectionArgs);
			
			mCursor.setNotificationUri(getContext().getContentResolver(), uri);
			return mCursor;
		case 6:
		case 7:
			if (TextUtils.isEmpty(sortOrder)) {
				mOrderBy = "";
			} else {
				/*
				 * A sort order is useed, uses it 
				 */
				mOrderBy = " order by "+sortOrder;
			}
			if (uriMatcher.match(uri) == 7) {
				selection = DatabaseUtils.concatenateWhere("stream_id = ?", selection);
				selectionArgs = DatabaseUtils.appendSelectionArgs(new String[]{uri.getLastPathSegment()}, selectionArgs == null ? new String[0] : selectionArgs);
			}
			String stream_Where = "";
			if (!TextUtils.isEmpty(selection)) {
				stream_Where = " where "+selection;
			}
			
			mCursor = dbHelper.getReadableDatabase().rawQuery("select "+
					 "stream_id, "+
					 "channelEname, "+
					 "channelId, "+
					 "rate, "+
					 "rate_type, "+
					 "rate_name, "+
					 "stream_name, "+
					 "shield, "+
					 "phone, "+
					 "tv, "+
					 "pc "+
					" from channel_stream"
					+ stream_Where + " "+mOrderBy, selectionArgs);
			
			mCursor.setNotificationUri(getContext().getContentResolver(), uri);
			return mCursor;
		default:
			return null;
		}

	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

	    int count = 0;

	    switch (uriMatcher.match(uri)) {
	    case 0:
	    case 1:
	        if (uriMatcher.match(uri) == 1) {
	            where = DatabaseUtils.concatenateWhere("id = ?", where);
	            whereArgs = DatabaseUtils.appendSelectionArgs(new String[]{uri.getLastPathSegment()}, whereArgs == null ? new String[0] : whereArgs);
	        }
	        count = db.delete("channel", where, whereArgs);
	        break;
	    case 2:
	    case 3:
	        if (uriMatcher.match(uri) == 3) {
	            where = DatabaseUtils.concatenateWhere("hisoty_id = ?", where);
	            whereArgs = DatabaseUtils.appendSelectionArgs(new String[]{uri.getLastPathSegment()}, whereArgs == null ? new String[0] : whereArgs);
	        }
	        count = db.delete("channel_history", where, whereArgs);
	        break;
	    case 4:
	    case 5:
	        if (uriMatcher.match(uri) == 5) {
	            where = DatabaseUtils.concatenateWhere("collection_id = ?", where);
	            whereArgs = DatabaseUtils.appendSelectionArgs(new String[]{uri.getLastPathSegment()}, whereArgs == null ? new String[0] : whereArgs);
	        }
	        count = db.delete("channel_collection", where, whereArgs);
	        break;
	    case 6:
	    case 7:
	        if (uriMatcher.match(uri) == 7) {
	            where = DatabaseUtils.concatenateWhere("stream_id = ?", where);
	            whereArgs = DatabaseUtils.appendSelectionArgs(new String[]{uri.getLastPathSegment()}, whereArgs == null ? new String[0] : whereArgs);
	        }
	        count = db.delete("channel_stream", where, whereArgs);
	        break;
	    default:
	        
	    }

        return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		 SQLiteDatabase db = dbHelper.getWritableDatabase();

	        int count = 0;
	        String finalWhere;

	        switch (uriMatcher.match(uri)) {

	            // If the incoming pattern matches the general pattern for tables, updates the
	            // table using the selection and selection arguments.
	        case 0:

	            // Does the update and returns the number of rows updated.
	            count = db.update(
	                    "channel", // The database table name.
	                    values,                 // A map of column names, and the values to use to
	                                            // update the columns.
	                    selection,              // The selection clause.
	                    selectionArgs           // An array of selection arguments, indexed in order
	                                            // of their placement in the 'whereClause' parameter
	            );
	            break;

	            // If the incoming URI matches the row ID URI pattern, update the
	            // table using the selection, and selection
	            // arguments.
	            case 1:

	            /* 
	             * Addes the incoming ID to the where clause, appending it so that the
	             * caller's original where clause still works, as long as the where clause
	             * has conditions. Otherwise, uses the incoming ID as the selection.
	             */
	            finalWhere = DatabaseUtils.concatenateWhere(
	                "id"+ " = " + ContentUris.parseId(uri), selection
	            );

	            // Does the update and returns the number of rows updated.
	            count = db.update(
	                    "channel", // The database table name.
	                    values,                 // A map of column names and new values to use.
	                    finalWhere,             // The final selection clause that 
	                                            // the id and original where clause
	                    selectionArgs           // The selection arguments 
	            );
	            break;
	            // If the incoming URI matches the history table URI pattern, update the
	            // table using the selection, and selection
	            // arguments.
	            case 2:

	                // Does the update and returns the number of rows updated.
	                count = db.update(
	                        "channel_history", // The database table name.
	                        values,                 // A map of column names, and the values to use to
	                                                // update the columns.
	                        selection,              // The selection clause.
	                        selectionArgs           // An array of selection arguments, indexed in order
	                                                // of their placement in the 'whereClause' parameter
	                );
	                break;

	                // If the incoming URI matches the row ID URI pattern, update the
	                // table using the selection, and selection
	                // arguments.
	                case 3:

	                /* 
	                 * Addes the incoming ID to the where clause, appending it so that the
	                 * caller's original where clause still works, as long as the where clause
	                 * has conditions. Otherwise, uses the incoming ID as the selection.
	                 */
	                finalWhere = DatabaseUtils.concatenateWhere(
	                		"hisoty_id"+ " = " + ContentUris.parseId(uri), selection
	                );

	                // Does the update and returns the number of rows updated.
	                count = db.update(
	                        "channel_history", // The database table name.
	                        values,                 // A map of column names and new values to use.
	                        finalWhere,             // The final selection clause that 
	                                                // the id and original where clause
	                        selectionArgs           // The selection arguments 
	                );
	                break;
	            case 4:

	                // Does the update and returns the number of rows updated.
	                count = db.update(
	                        "channel_collection", // The database table name.
	                        values,                 // A map of column names, and the values to use to
	                                                // update the columns.
	                        selection,              // The selection clause.
	                        selectionArgs           // An array of selection arguments, indexed in order
	                                                // of their placement in the 'whereClause' parameter
	                );
	                break;

	                // If the incoming URI matches the row ID URI pattern, update the
	                // table using the selection, and selection
	                // arguments.
	                case 5:

	                /* 
	                 * Addes the incoming ID to the where clause, appending it so that the
	                 * caller's original where clause still works, as long as the where clause
	                 * has conditions. Otherwise, uses the incoming ID as the selection.
	                 */
	                finalWhere = DatabaseUtils.concatenateWhere(
	                		"collection_id"+ " = " + ContentUris.parseId(uri), selection
	                );

	                // Does the update and returns the number of rows updated.
	                count = db.update(
	                        "channel_collection", // The database table name.
	                        values,                 // A map of column names and new values to use.
	                        finalWhere,             // The final selection clause that 
	                                                // the id and original where clause
	                        selectionArgs           // The selection arguments 
	                );
	                break;
	            case 6:

	                // Does the update and returns the number of rows updated.
	                count = db.update(
	                		"channel_stream", // The database table name.
	                        values,                 // A map of column names, and the values to use to
	                                                // update the columns.
	                        selection,              // The selection clause.
	                        selectionArgs           // An array of selection arguments, indexed in order
	                                                // of their placement in the 'whereClause' parameter
	                );
	                break;

	                // If the incoming URI matches the row ID URI pattern, update the
	                // table using the selection, and selection
	                // arguments.
	                case 7:

	                /* 
	                 * Addes the incoming ID to the where clause, appending it so that the
	                 * caller's original where clause still works, as long as the where clause
	                 * has conditions. Otherwise, uses the incoming ID as the selection.
	                 */
	                finalWhere = DatabaseUtils.concatenateWhere(
	                		"stream_id"+ " = " + ContentUris.parseId(uri), selection
	                );

	                // Does the update and returns the number of rows updated.
	                count = db.update(
	                		"channel_stream", // The database table name.
	                        values,                 // A map of column names and new values to use.
	                        finalWhere,             // The final selection clause that 
	                                                // the id and original where clause
	                        selectionArgs           // The selection arguments 
	                );
	                break;
	            default:
	                // If none of the URI patterns match, nothing is updated.
	        }

	        return count;
	}

}
