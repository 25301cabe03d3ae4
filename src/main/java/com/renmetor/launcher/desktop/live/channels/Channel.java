/*
 * Holds the content URIs for four tables under one provider authority: channel, channel_history,
 * channel_collection and channel_stream. Each table has a collection URI, a base URI ending in a
 * slash for appending a row id, and a pattern URI whose "#" is the UriMatcher wildcard for a
 * numeric id. ChannelDbHelper queries the channel and channel_stream base URIs.
 */
package com.renmetor.launcher.desktop.live.channels;

import android.net.Uri;

public class Channel{

    /**
     * The content URI of Channel.
     */
    public static final Uri CONTENT_URI_CHANNEL = Uri.parse("content://com.renmetor.launcher.Channel/channel");
    public static final Uri CONTENT_ID_URI_BASE_CHANNEL = Uri.parse("content://com.renmetor.launcher.Channel/channel/");
    public static final Uri CONTENT_ID_URI_PATTERN_CHANNEL = Uri.parse("content://com.renmetor.launcher.Channel/channel/#");

    /**
     * The content URI of ChannelHistory.
     */
    public static final Uri CONTENT_URI_CHANNEL_HISTORY = Uri.parse("content://com.renmetor.launcher.Channel/channel_history");
    public static final Uri CONTENT_ID_URI_BASE_CHANNEL_HISTORY = Uri.parse("content://com.renmetor.launcher.Channel/channel_history/");
    public static final Uri CONTENT_ID_URI_PATTERN_CHANNEL_HISTORY = Uri.parse("content://com.renmetor.launcher.Channel/channel_history/#");

    /**
     * The content URI of FavoriteChannel.
     */
    public static final Uri CONTENT_URI_CHANNEL_COLLECTION = Uri.parse("content://com.renmetor.launcher.Channel/channel_collection");
    /**
     * This base URI points at the channel_collection table, like the two constants around it.
     */
    public static final Uri CONTENT_ID_URI_BASE_FAVORITE_CHANNEL = Uri.parse("content://com.renmetor.launcher.Channel/channel_collection/");
    public static final Uri CONTENT_ID_URI_PATTERN_CHANNEL_COLLECTION = Uri.parse("content://com.renmetor.launcher.Channel/channel_collection/#");

    /**
     * ChannelStream
     */
    public static final Uri CONTENT_URI_CHANNEL_STREAM = Uri.parse("content://com.renmetor.launcher.Channel/channel_stream");
    public static final Uri CONTENT_ID_URI_BASE_CHANNEL_STREAM = Uri.parse("content://com.renmetor.launcher.Channel/channel_stream/");
    public static final Uri CONTENT_ID_URI_PATTERN_CHANNEL_STREAM = Uri.parse("content://com.renmetor.launcher.Channel/channel_stream/#");
}
