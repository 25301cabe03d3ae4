/*
 * Exposes the launcher's channel data through a content provider backed by the shared
 * T2LauncherDBHelper database, which onCreate fetches and every operation then opens for reading
 * or writing. query, insert, delete and update each classify the URI with the static UriMatcher
 * and branch per table. query hands off to one private builder per table, two of which join their
 * table to channel on the English channel name. Item URIs narrow a list operation to the id in
 * their last path segment: query and delete bind it as the leading selection argument through
 * idFirst, while update writes it into the WHERE text as a number. Every cursor returned is
 * registered for change notification on the request URI.
 */
package com.renmetor.launcher.desktop.live.channels;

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

import com.renmetor.launcher.desktop.app.T2LauncherDBHelper;
import com.altetro.alibs.debug.Logx;

import java.util.HashMap;

/**
 * Serves four tables under the authority "com.renmetor.launcher.Channel": channel, channel_history,
 * channel_collection and channel_stream. Each table has a list URI and a "/#" item URI. The four
 * public methods send both forms of a table to the same branch.
 */
public class ChannelProvider extends ContentProvider {
	private static final String TAG = ChannelProvider.class.getSimpleName();
	private T2LauncherDBHelper mOpenHelper = null;

	/**
	 * Maps each authority path to one of the eight codes below. An unknown URI yields NO_MATCH,
	 * which no switch handles, so query and insert return null and delete and update return 0.
	 */
	private static final UriMatcher mUriMatcher;
	private static final int CHANNEL = 0;
	private static final int CHANNEL_ID = 1;
	private static final int CHANNEL_HISTORY = 2;
	private static final int CHANNEL_HISTORY_ID = 3;
	private static final int CHANNEL_COLLECTION = 4;
	private static final int CHANNEL_COLLECTION_ID = 5;
	private static final int CHANNEL_STREAM = 6;
	private static final int CHANNEL_STREAM_ID = 7;

	static {
		mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		mUriMatcher.addURI("com.renmetor.launcher.Channel", "channel", CHANNEL);
		mUriMatcher.addURI("com.renmetor.launcher.Channel", "channel/#", CHANNEL_ID);
		mUriMatcher.addURI("com.renmetor.launcher.Channel", "channel_history", CHANNEL_HISTORY);
		mUriMatcher.addURI("com.renmetor.launcher.Channel", "channel_history/#", CHANNEL_HISTORY_ID);
		mUriMatcher.addURI("com.renmetor.launcher.Channel", "channel_collection", CHANNEL_COLLECTION);
		mUriMatcher.addURI("com.renmetor.launcher.Channel", "channel_collection/#", CHANNEL_COLLECTION_ID);
		mUriMatcher.addURI("com.renmetor.launcher.Channel", "channel_stream", CHANNEL_STREAM);
		mUriMatcher.addURI("com.renmetor.launcher.Channel", "channel_stream/#", CHANNEL_STREAM_ID);
	}

	private static HashMap<String, String> sChannelMap;
	static {
		// Identity map of the channel table's column names, set on the builder by queryChannel so
		// a caller's projection is checked against it; a null projection expands to every mapped
		// column.
		sChannelMap = new HashMap<String, String>();
		sChannelMap.put("id", "id");
		sChannelMap.put("numericKeys", "numericKeys");
		sChannelMap.put("streamUrl", "streamUrl");
		sChannelMap.put("stream", "stream");
		sChannelMap.put("channelId", "channelId");
		sChannelMap.put("channelName", "channelName");
		sChannelMap.put("channel_ename", "channel_ename");
		sChannelMap.put("sourceId", "sourceId");
		sChannelMap.put("watermarkUrl", "watermarkUrl");
		sChannelMap.put("ch", "ch");
		sChannelMap.put("is3D", "is3D");
		sChannelMap.put("romOnline", "romOnline");
		sChannelMap.put("cid", "cid");
		sChannelMap.put("is4K", "is4K");
		sChannelMap.put("epg_url", "epg_url");
		sChannelMap.put("type", "type");
		sChannelMap.put("category", "category");
		sChannelMap.put("memory", "memory");
		sChannelMap.put("beginTime", "beginTime");
		sChannelMap.put("isRecommend", "isRecommend");
	}

	private static HashMap<String, String> sChannelHistoryMap;
	static {
		sChannelHistoryMap = new HashMap<String, String>();
		sChannelHistoryMap.put("hisoty_id", "hisoty_id");
		sChannelHistoryMap.put("channelId", "channelId");
		sChannelHistoryMap.put("channelEname", "channelEname");
		sChannelHistoryMap.put("showtime", "showtime");
	}

	private static HashMap<String, String> sChannelCollectionMap;
	static {
		sChannelCollectionMap = new HashMap<String, String>();
		sChannelCollectionMap.put("collection_id", "collection_id");
		sChannelCollectionMap.put("channelEname", "channelEname");
		sChannelCollectionMap.put("channelId", "channelId");
	}

	@Override
	public boolean onCreate() {
		// No database is opened here; each operation calls getReadableDatabase or
		// getWritableDatabase on this helper itself.
		mOpenHelper = T2LauncherDBHelper.getInstance(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		Cursor c = null;
		// Only the channel branch uses projection. Every branch binds selectionArgs.
		switch (mUriMatcher.match(uri)) {
		case CHANNEL:
		case CHANNEL_ID:
			c = queryChannel(uri, projection, selection, selectionArgs, sortOrder);
			break;
		// For history, collection and stream, an item URI ANDs its id with the selection and then
		// falls through to the list query.
		case CHANNEL_HISTORY_ID:
			// Example: channel_history/5 with selection "channelId = ?" and args {"x"} gives
			// "(hisoty_id = ?) AND (channelId = ?)" with args {"5", "x"}; a null or empty
			// selection leaves just "hisoty_id = ?".
			selection = DatabaseUtils.concatenateWhere("hisoty_id = ?", selection);
			selectionArgs = idFirst(uri, selectionArgs);
		case CHANNEL_HISTORY:
			c = queryHistory(uri, selection, selectionArgs, sortOrder);
			break;
		case CHANNEL_COLLECTION_ID:
			selection = DatabaseUtils.concatenateWhere("collection_id = ?", selection);
			selectionArgs = idFirst(uri, selectionArgs);
		case CHANNEL_COLLECTION:
			c = queryCollection(uri, selection, selectionArgs, sortOrder);
			break;
		case CHANNEL_STREAM_ID:
			selection = DatabaseUtils.concatenateWhere("stream_id = ?", selection);
			selectionArgs = idFirst(uri, selectionArgs);
		case CHANNEL_STREAM:
			c = queryStream(uri, selection, selectionArgs, sortOrder);
			break;
		}
		// Stays null when the URI matches no table.
		return c;
	}

	private Cursor queryChannel(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("channel");

		switch (mUriMatcher.match(uri)){
		case CHANNEL:
			// With the map set, the builder throws IllegalArgumentException for a plain requested
			// column that is not in sChannelMap.
			qb.setProjectionMap(sChannelMap);
			break;
		case CHANNEL_ID:
			qb.setProjectionMap(sChannelMap);
			// The builder puts appendWhere text before the caller's selection in the final WHERE,
			// so the id must be the first bound argument, which idFirst arranges.
			qb.appendWhere("id=?");
			selectionArgs = idFirst(uri, selectionArgs);
			break;
		}

		String orderBy;
		if (TextUtils.isEmpty(sortOrder)) {
			// Without a caller order, rows come back sorted by numericKeys ascending.
			orderBy = " numericKeys ASC";
		} else {
			orderBy = sortOrder;
		}

		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		Cursor c = qb.query(
				db,				//database to query
				projection,		//columns to return from the query
				selection, 		//columns for the where clause
				selectionArgs,	//values for the where clause
				null,			//don't group the rows
				null,			//don't filter by row groups
				orderBy			//the sort order
		);

		//tell the cursor which uri content it is something we have do
		//so that it can know when the its data changed
		c.setNotificationUri(getContext().getContentResolver(), uri);

		return c;
	}

	private static String stripOrderBy(String order) {
		// Removes a leading ORDER BY, matched regardless of case, because the builder adds its own
		// ORDER BY keyword; for example " order by showtime asc " becomes "showtime asc". Other
		// text is only trimmed. The caller passes only non-empty strings, since a null here would
		// throw.
		String trimmed = order.trim();
		if (trimmed.regionMatches(true, 0, "order by", 0, 8)) {
			return trimmed.substring(8).trim();
		}
		return trimmed;
	}

	/** The item URI's id, then the caller's arguments, as the id's test comes first in the WHERE. */
	private static String[] idFirst(Uri uri, String[] selectionArgs) {
		// The last path segment is the digits matched by "#"; for example, channel_stream/9 with
		// args {"a"} returns {"9", "a"}.
		String[] idArg = new String[] {uri.getLastPathSegment()};
		return selectionArgs == null ? idArg : DatabaseUtils.appendSelectionArgs(idArg, selectionArgs);
	}

	private Cursor queryHistory(Uri uri, String where, String[] whereArgs, String order) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		// With an inner join, only history rows whose channelEname matches some channel's
		// channel_ename come back, each carrying that channel's columns.
		qb.setTables("channel_history inner join channel ON "
				+ "channel_history.channelEname=channel.channel_ename");
		// Strict mode has the builder validate the caller's where clause as a standalone
		// expression before running the query.
		qb.setStrict(true);
		String orderBy;
		if (TextUtils.isEmpty(order)) {
			// Newest viewing comes first by default; a caller's order has any leading ORDER BY
			// removed.
			orderBy = "showtime DESC";
		} else {
			orderBy = stripOrderBy(order);
		}

		SQLiteDatabase db = mOpenHelper.getReadableDatabase();

		// channelId and channel_ename are qualified and aliased so the cursor exposes the channel
		// table's values under plain names; channelId exists in both joined tables, where an
		// unqualified name would be ambiguous.
		String[] columns = new String[] {"id", "numericKeys", "stream", "streamUrl",
				"channel.channelId as channelId",
				"channelName",
				"channel.channel_ename as channel_ename",
				"sourceId", "watermarkUrl", "ch", "is3D", "romOnline", "cid", "is4K", "epg_url", "type", "category", "beginTime", "isRecommend",
				"showtime", "hisoty_id"};

		Cursor c = qb.query(db, columns, where, whereArgs, null, null, orderBy);

		c.setNotificationUri(getContext().getContentResolver(), uri);

		return c;
	}

	private Cursor queryCollection(Uri uri, String where, String[] whereArgs, String order) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		// Same join shape as history, keyed on channelEname; there is no default order here, so a
		// null order leaves the row order to SQLite.
		qb.setTables("channel_collection inner join channel ON "
				+ "channel_collection.channelEname=channel.channel_ename");
		qb.setStrict(true);

		SQLiteDatabase db = mOpenHelper.getReadableDatabase();

		String[] columns = new String[] {"id", "numericKeys", "stream", "streamUrl",
				"channel.channelId as channelId",
				"channelName",
				"channel.channel_ename as channel_ename",
				"sourceId", "watermarkUrl", "ch", "is3D", "romOnline", "cid", "is4K", "epg_url", "type", "category", "beginTime", "isRecommend",
				"collection_id"};

		Cursor c = qb.query(db, columns, where, whereArgs, null, null, order);

		c.setNotificationUri(getContext().getContentResolver(), uri);

		return c;
	}

	private Cursor queryStream(Uri uri, String where, String[] whereArgs, String order) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		// This is a single table with no join, so none of the columns needs qualifying.
		qb.setTables("channel_stream");
		qb.setStrict(true);

		SQLiteDatabase db = mOpenHelper.getReadableDatabase();

		String[] columns = new String[] {"stream_id", "channelEname", "channelId", "rate",
				"rate_type", "rate_name", "stream_name", "shield", "phone", "tv", "pc"};

		Cursor c = qb.query(db, columns, where, whereArgs, null, null, order);

		c.setNotificationUri(getContext().getContentResolver(), uri);

		return c;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		long rowId = 0;
		Uri resultUri = null;
		// A table's list URI and item URI both insert into that table; the id in an item URI is
		// not used.
		switch (mUriMatcher.match(uri)) {
		case CHANNEL:
		case CHANNEL_ID:
			rowId = db.insert("channel", null, values);
			// SQLiteDatabase.insert returns -1 on failure, so only a positive row id yields a
			// result URI, made by appending that id to the table's base URI in Channel; a failure
			// returns null.
			if (rowId > 0) {
				resultUri = ContentUris.withAppendedId(Channel.CONTENT_ID_URI_BASE_CHANNEL, rowId);
			} else {
				Logx.d(TAG, "Failed to insert row into " + uri);
			}
			break;
		case CHANNEL_HISTORY:
		case CHANNEL_HISTORY_ID:
			rowId = db.insert("channel_history", null, values);
			if (rowId > 0) {
				resultUri = ContentUris.withAppendedId(Channel.CONTENT_ID_URI_BASE_CHANNEL_HISTORY, rowId);
			} else {
				Logx.d(TAG, "Failed to insert row into " + uri);
			}
			break;
		case CHANNEL_COLLECTION:
		case CHANNEL_COLLECTION_ID:
			rowId = db.insert("channel_collection", null, values);
			if (rowId > 0) {
				// Collection rows are reported under the FAVORITE_CHANNEL base URI.
				resultUri = ContentUris.withAppendedId(Channel.CONTENT_ID_URI_BASE_FAVORITE_CHANNEL, rowId);
			} else {
				Logx.d(TAG, "Failed to insert row into " + uri);
			}
			break;
		case CHANNEL_STREAM:
		case CHANNEL_STREAM_ID:
			rowId = db.insert("channel_stream", null, values);
			if (rowId > 0) {
				resultUri = ContentUris.withAppendedId(Channel.CONTENT_ID_URI_BASE_CHANNEL_STREAM, rowId);
				break;
			} else {
				Logx.d(TAG, "Failed to insert row into " + uri);
				break;
			}
		}
		return resultUri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// As in query, an item URI ANDs its id with the selection and then falls through to the
		// list delete, so it removes at most that row. A null selection on a list URI removes every
		// row in the table.
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count = 0;
		switch (mUriMatcher.match(uri)) {
		case CHANNEL_ID:
			// Example: channel/12 with a null selection deletes with "id = ?" and args {"12"}.
			selection = DatabaseUtils.concatenateWhere("id = ?", selection);
			selectionArgs = idFirst(uri, selectionArgs);
		case CHANNEL:
			count = db.delete("channel", selection, selectionArgs);
			break;
		case CHANNEL_HISTORY_ID:
			selection = DatabaseUtils.concatenateWhere("hisoty_id = ?", selection);
			selectionArgs = idFirst(uri, selectionArgs);
		case CHANNEL_HISTORY:
			count = db.delete("channel_history", selection, selectionArgs);
			break;
		case CHANNEL_COLLECTION_ID:
			selection = DatabaseUtils.concatenateWhere("collection_id = ?", selection);
			selectionArgs = idFirst(uri, selectionArgs);
		case CHANNEL_COLLECTION:
			count = db.delete("channel_collection", selection, selectionArgs);
			break;
		case CHANNEL_STREAM_ID:
			selection = DatabaseUtils.concatenateWhere("stream_id = ?", selection);
			selectionArgs = idFirst(uri, selectionArgs);
		case CHANNEL_STREAM:
			count = db.delete("channel_stream", selection, selectionArgs);
			break;
		}

		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count = 0;
		// Item URIs put the id into the WHERE text instead of binding it, so whereArgs pass
		// through unchanged and bind only the caller's placeholders.
		switch (mUriMatcher.match(uri)) {
		case CHANNEL:
			count = db.update("channel", values, where, whereArgs);
			break;
		case CHANNEL_ID:
			// parseId reads the last path segment as a long, which "#" guarantees is digits.
			// Example: channel/12 with where "type = ?" gives "(id = 12) AND (type = ?)".
			String idCondition = "id = " + ContentUris.parseId(uri);
			String finalWhere = DatabaseUtils.concatenateWhere(idCondition, where);

			count = db.update("channel", values, finalWhere, whereArgs);
			break;
		case CHANNEL_HISTORY:
			count = db.update("channel_history", values, where, whereArgs);
			break;
		case CHANNEL_HISTORY_ID:
			// idCondition and finalWhere are declared in the CHANNEL_ID case and reused here,
			// since all cases share one switch scope.
			idCondition = "hisoty_id = "
					+ ContentUris.parseId(uri);
			finalWhere = DatabaseUtils.concatenateWhere(idCondition, where);
			count = db.update("channel_history", values, finalWhere, whereArgs);
			break;
		case CHANNEL_COLLECTION:
			count = db.update("channel_collection", values, where, whereArgs);
			break;
		case CHANNEL_COLLECTION_ID:
			idCondition = "collection_id = "
					+ ContentUris.parseId(uri);
			finalWhere = DatabaseUtils.concatenateWhere(idCondition, where);
			count = db.update("channel_collection", values, finalWhere, whereArgs);
			break;
		case CHANNEL_STREAM:
			count = db.update("channel_stream", values, where, whereArgs);
			break;
		case CHANNEL_STREAM_ID:
			idCondition = "stream_id = " + ContentUris.parseId(uri);
			finalWhere = DatabaseUtils.concatenateWhere(idCondition, where);
			count = db.update("channel_stream", values, finalWhere, whereArgs);
			break;
		}
		// Number of rows changed, or 0 for an unmatched URI.
		return count;
	}
}
