/*
 * Turns rows from the channel provider into ChannelEntry and StreamData objects.
 * loadCustomChannelEntries and loadCustomStreamDataList run the queries and pass each row to
 * loadChannel or loadStream. Those methods read columns by name and convert the channelId text
 * through parseInteger. Stream rows with rate "350" come back as null and are dropped, and the
 * streams that are kept get a label from AChannelsUtil.rateToName.
 */
package com.renmetor.launcher.desktop.live.channels;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.letv.channels.v0.ChannelEntry;
import com.altetro.alibs.debug.Logx;
import com.altetro.live.data.StreamData;

import java.util.ArrayList;
import java.util.List;

public class ChannelDbHelper {
    private static String TAG = ChannelDbHelper.class.getSimpleName();

    /**
     * Parses a decimal string; returns null when it is missing or not a number.
     */
    private static Integer parseInteger(String value) {
        // "1196" gives 1196, while null, "" and " 1196" all throw NumberFormatException and give
        // null.
        try {
            return Integer.valueOf(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Reads the cursor's current row without moving it. The shared fields come from
     * loadBaseChannel, and category, memory, beginTime and isRecommend are added after them.
     */
    public static ChannelEntry loadChannel(Cursor cursor) {

        ChannelEntry channelEntry = loadBaseChannel(cursor);
        channelEntry.channelClass = cursor.getString(cursor
                .getColumnIndex("category"));
        channelEntry.memory = cursor.getString(cursor
                .getColumnIndex("memory"));
        channelEntry.beginTime = cursor.getString(cursor
                .getColumnIndex("beginTime"));
        channelEntry.isRecommend = cursor.getInt(cursor
                .getColumnIndex("isRecommend"));
        return channelEntry;
    }

    private static ChannelEntry loadBaseChannel(Cursor cursor) {
        ChannelEntry channelEntry = new ChannelEntry();
        channelEntry.id = cursor.getString(cursor
                .getColumnIndex("id"));
        channelEntry.numericKeys = cursor
                .getString(cursor
                        .getColumnIndex("numericKeys"));
        channelEntry.streamUrl = cursor
                .getString(cursor
                        .getColumnIndex("streamUrl"));
        // channelId is read as text and stays null when it does not parse.
        channelEntry.channelId = parseInteger(cursor.getString(cursor
                .getColumnIndex("channelId")));
        channelEntry.channelName = cursor
                .getString(cursor
                        .getColumnIndex("channelName"));
        channelEntry.channel_ename = cursor
                .getString(cursor
                        .getColumnIndex("channel_ename"));
        channelEntry.sourceId = cursor
                .getString(cursor
                        .getColumnIndex("sourceId"));
        channelEntry.watermarkUrl = cursor
                .getString(cursor
                        .getColumnIndex("watermarkUrl"));
        channelEntry.ch = cursor.getString(cursor
                .getColumnIndex("ch"));
        channelEntry.is3D = cursor
                .getString(cursor
                        .getColumnIndex("is3D"));
        channelEntry.romOnline = cursor
                .getString(cursor
                        .getColumnIndex("romOnline"));
        channelEntry.cid = cursor
                .getString(cursor
                        .getColumnIndex("cid"));
        channelEntry.is4K = cursor
                .getString(cursor
                        .getColumnIndex("is4K"));
        channelEntry.epg_url = cursor
                .getString(cursor
                        .getColumnIndex("epg_url"));
        channelEntry.type = cursor
                .getString(cursor
                        .getColumnIndex("type"));
        return channelEntry;
    }

    /**
     * rate_name is not read here; the caller fills it in. Because a null return is possible,
     * callers must check the result before using it.
     */
    public static StreamData loadStream(Cursor cursor) {
        StreamData streamData = new StreamData();
        streamData.id = cursor
                .getString(cursor
                        .getColumnIndex("stream_id"));
        streamData.ename = cursor.getString(cursor
                .getColumnIndex("channelEname"));
        streamData.channelId = parseInteger(cursor.getString(cursor
                .getColumnIndex("channelId")));
        streamData.rate = cursor.getString(cursor
                .getColumnIndex("rate"));
        // streams with rate 350 are skipped
        if ("350".equals(streamData.rate)) {
            return null;
        } else {
            streamData.rate_type = cursor
                    .getString(cursor
                            .getColumnIndex("rate_type"));
            streamData.stream_name = cursor
                    .getString(cursor
                            .getColumnIndex("stream_name"));
            streamData.shield = cursor.getString(cursor
                    .getColumnIndex("shield"));
            streamData.phone = cursor.getString(cursor
                    .getColumnIndex("phone"));
            streamData.tv = cursor.getString(cursor
                    .getColumnIndex("tv"));
            streamData.pc = cursor.getString(cursor
                    .getColumnIndex("pc"));
            return streamData;
        }
    }

    public static List<ChannelEntry> loadCustomChannelEntries(ContentResolver cResolver) {
        Logx.d(TAG, "loadCustomChannelEntries()");
        long t0 = System.currentTimeMillis();
        List<ChannelEntry> mList = new ArrayList<ChannelEntry>();
        Cursor cursor = null;
        try {
            // Selects rows whose sourceId is 1111, sorted by id ascending, from the base URI with
            // no id appended.
            cursor = cResolver.query(Channel.CONTENT_ID_URI_BASE_CHANNEL,
                    null,
                    "sourceId = 1111",
                    null,
                    "id asc");

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    ChannelEntry base = ChannelDbHelper.loadChannel(cursor);
                    // Each entry is parsed for its begin time before it joins the list.
                    base.parseBeginTime();
                    mList.add(base);
                }
            }
        } catch (Exception e) {
            // Any exception, even one part way through the loop, is printed, and the entries read
            // so far are returned. The finally block closes the cursor on both paths.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        long t1 = System.currentTimeMillis() - t0;
        Logx.d(TAG, "loadChannelEntries() }" + t1 + "(ms)");
        return mList;
    }

    public static List<StreamData> loadCustomStreamDataList(ContentResolver cResolver, Context context) {
        List<StreamData> list = new ArrayList<StreamData>();
        Logx.d(TAG, "loadStreamDataList()");
        long t0 = System.currentTimeMillis();
        // Selects streams whose rate_type is 1111 with no sort order, so the list follows the
        // provider's order. Exceptions from the query are not caught here.
        Cursor cursor = cResolver.query(Channel.CONTENT_ID_URI_BASE_CHANNEL_STREAM,
                null,
                "rate_type = 1111 ",
                null,
                null);
        StreamData streamData = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    streamData = loadStream(cursor);
                    if (streamData != null) {
                        // For example, rate "800" gets the 800 label, and an unlisted rate such as
                        // "2500" gets the "1300" label.
                        streamData.rate_name = AChannelsUtil.rateToName(context, streamData.rate);
                    } else
                        continue;
                    list.add(streamData);
                }

            }
            // A null cursor skips this block and gives an empty list.
            cursor.close();
        }

        long t1 = System.currentTimeMillis() - t0;
        Logx.d(TAG, "loadStreamDataList() }" + t1 + "(ms)");

        return list;
    }
}
