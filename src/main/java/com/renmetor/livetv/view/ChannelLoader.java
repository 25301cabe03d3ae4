/*
 * Rebuilds the channel manager's in-memory lists from the channel content provider on a background
 * thread, in four passes: channels, streams, watch history and collections. Each pass queries its
 * URI, clears the matching manager list while holding that list's lock, refills it row by row, and
 * then posts a message code to the manager's handler. The passes depend on their order, because
 * the stream pass sorts each stream by whether the channel pass put its channel in mDefinedMap. An
 * exception stops the remaining passes, and the finally block closes every cursor opened so far.
 */
package com.renmetor.livetv.view;

import android.content.ContentResolver;
import android.database.Cursor;
import android.text.TextUtils;

import com.renmetor.launcher.db.ChannelContract;
import com.renmetor.launcher.model.ChannelInfo;
import com.renmetor.launcher.model.StreamInfo;
import com.altetro.jlibs.utils.CharUtil;
import com.renmetor.launcher.util.LetvLog;
import com.renmetor.launcher.util.LoadAssets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Worker thread that fills fields of the given manager. A Thread can be started only once, so each
 * reload needs a new instance.
 */
class ChannelLoader extends Thread
{
  private final ChannelManager manager;

  ChannelLoader(ChannelManager manager)
  {
    this.manager = manager;
  }
  
  @Override
  public void run()
  {
    ContentResolver resolver = this.manager.mContext.getContentResolver();
    // Holds channels whose sourceId is 5, 7 or 2. They are sorted as a group and then placed ahead
    // of the defined channels in mChannelList.
    ArrayList sortableChannels = new ArrayList();
    Cursor channelCursor = null;
    Cursor streamCursor = null;
    Cursor historyCursor = null;
    Cursor collectionCursor = null;
    try
    {
      // Opened before the flag check, so even the early return below leaves this cursor for the
      // finally block to close.
      channelCursor = resolver.query(ChannelContract.CHANNEL_URI, null, null, null, "id asc");
      LetvLog.d("ChannelManager", " mChannelFromNet: " + this.manager.mChannelFromNet);
      if (!this.manager.mChannelFromNet)
      {
      // The lock on mChannelList covers the rebuild of mChannelList, mChannelDefined and
      // mDefinedMap together. Readers that take the same lock never see these collections
      // half-filled.
      synchronized (this.manager.mChannelList)
      {
        this.manager.mChannelList.clear();
        this.manager.mChannelDefined.clear();
        // mDefinedStreamList and mDefinedStreamMap are not cleared here, so stream keys added by
        // an earlier run still count as present below.
        this.manager.mDefinedMap.clear();
        if ((channelCursor != null) && (channelCursor.getCount() > 0)) {
          while (channelCursor.moveToNext())
          {
            ChannelInfo channel = new ChannelInfo();
            channel.id = channelCursor.getString(channelCursor.getColumnIndex("id"));
            channel.numericKeys = channelCursor.getString(channelCursor.getColumnIndex("numericKeys"));
            channel.streamUrl = channelCursor.getString(channelCursor.getColumnIndex("streamUrl"));
            channel.channelId = channelCursor.getString(channelCursor.getColumnIndex("channelId"));
            channel.channelName = channelCursor.getString(channelCursor.getColumnIndex("channelName"));
            channel.channel_ename = channelCursor.getString(channelCursor.getColumnIndex("channel_ename"));
            // Rows whose channel_ename is on the delete list are dropped before their other
            // columns are read, so they get no mChannelMemory entry.
            if (!LoadAssets.deleteChannelList.contains(channel.channel_ename))
            {
              channel.sourceId = channelCursor.getString(channelCursor.getColumnIndex("sourceId"));
              channel.watermarkUrl = channelCursor.getString(channelCursor.getColumnIndex("watermarkUrl"));
              channel.ch = channelCursor.getString(channelCursor.getColumnIndex("ch"));
              channel.is3D = channelCursor.getString(channelCursor.getColumnIndex("is3D"));
              channel.romOnline = channelCursor.getString(channelCursor.getColumnIndex("romOnline"));
              channel.cid = channelCursor.getString(channelCursor.getColumnIndex("cid"));
              channel.is4K = channelCursor.getString(channelCursor.getColumnIndex("is4K"));
              channel.epg_url = channelCursor.getString(channelCursor.getColumnIndex("epg_url"));
              channel.type = channelCursor.getString(channelCursor.getColumnIndex("type"));
              channel.channelClass = channelCursor.getString(channelCursor.getColumnIndex("category"));
              channel.memory = channelCursor.getString(channelCursor.getColumnIndex("memory"));
              channel.beginTime = channelCursor.getString(channelCursor.getColumnIndex("beginTime"));
              channel.isRecommend = channelCursor.getInt(channelCursor.getColumnIndex("isRecommend"));
              // Stored under the ename as read from the database, before a defined channel's ename
              // is replaced by an MD5 below.
              ChannelManager.mChannelMemory.put(channel.channel_ename, channel.memory);
              channel.parseBeginTime();
              // Rows with any other sourceId, including null and anything but "1111", are only
              // recorded in mChannelMemory and join no list.
              if ((channel.sourceId != null) && ((channel.sourceId.equals("5")) || (channel.sourceId.equals("7")) || (channel.sourceId.equals("2"))))
              {
                sortableChannels.add(channel);
              }
              else if ("1111".equals(channel.sourceId))
              {
                // User-defined channel: keyed by the MD5 of its cleaned name, with its own stream entry
                channel.channelName = CharUtil.removeIllegalCharacter(channel.channelName);
                // Two rows whose names clean to the same text get the same ename. Only the first
                // is kept as a channel, but each row can still add its own stream.
                channel.channel_ename = CharUtil.stringToMD5(channel.channelName);
                // Defined channels always get class "5", whatever the category column held.
                channel.channelClass = "5";
                if (!this.manager.mDefinedMap.containsKey(channel.channel_ename))
                {
                  this.manager.mDefinedMap.put(channel.channel_ename, channel);
                  this.manager.mChannelDefined.add(channel);
                }
                // Example: a defined channel with two different stream URLs yields two keys and
                // two stream entries, while the same URL seen twice yields only one. A row with an
                // empty streamUrl adds no stream.
                String streamKey = CharUtil.stringToMD5(channel.channel_ename + channel.streamUrl);
                if ((!this.manager.mDefinedStreamMap.containsKey(streamKey)) && (!TextUtils.isEmpty(channel.streamUrl)))
                {
                  StreamInfo definedStream = new StreamInfo();
                  definedStream.channelEname = channel.channel_ename;
                  // The key is used both as the stream's rate value and as its key in
                  // mDefinedStreamMap.
                  definedStream.rate = streamKey;
                  definedStream.tv = channel.streamUrl;
                  definedStream.rate_type = "1111";
                  this.manager.mDefinedStreamList.add(definedStream);
                  this.manager.mDefinedStreamMap.put(definedStream.rate, definedStream);
                }
              }
            }
          }
        }
        // The sortable channels are converted, ordered by LoadAssets.sortChannel and converted
        // back. The result then precedes all defined channels in mChannelList.
        List sortedChannels = this.manager.toChannellist(sortableChannels);
        sortedChannels = this.manager.fromChannellist(LoadAssets.sortChannel(sortedChannels));
        this.manager.mChannelList.addAll(sortedChannels);
        this.manager.mChannelList.addAll(this.manager.mChannelDefined);
        // Message 8 is posted only when at least one defined channel was loaded. Message 5 follows
        // on every local load that gets this far.
        if (this.manager.mChannelDefined.size() > 0) {
          this.manager.mHandler.sendEmptyMessage(8);
        }
        this.manager.mHandler.sendEmptyMessage(5);
      }
      }
      else
      {
        // Channels came from the network: only reset the flag and stop here
        this.manager.mChannelFromNet = false;
        // Returns before any other pass, so streams, history and collections keep their previous
        // contents. The channel cursor is still closed in finally.
        return;
      }
      streamCursor = resolver.query(ChannelContract.STREAM_URI, null, null, null, null);
      // Only mStreamModes is cleared under this lock. Defined streams are appended to the defined
      // collections without clearing them.
      synchronized (this.manager.mStreamModes)
      {
        this.manager.mStreamModes.clear();
        if ((streamCursor != null) && (streamCursor.getCount() > 0)) {
          while (streamCursor.moveToNext())
          {
            StreamInfo stream = new StreamInfo();
            stream.id = streamCursor.getString(streamCursor.getColumnIndex("stream_id"));
            stream.channelEname = streamCursor.getString(streamCursor.getColumnIndex("channelEname"));
            stream.channel_id = streamCursor.getString(streamCursor.getColumnIndex("channelId"));
            stream.rate = streamCursor.getString(streamCursor.getColumnIndex("rate"));
            // Rows whose rate is "350" are skipped entirely and appear in neither stream
            // collection.
            if (!"350".equals(stream.rate))
            {
              stream.rate_type = streamCursor.getString(streamCursor.getColumnIndex("rate_type"));
              stream.rate_name = this.manager.rateToName(stream.rate);
              stream.stream_name = streamCursor.getString(streamCursor.getColumnIndex("stream_name"));
              stream.shield = streamCursor.getString(streamCursor.getColumnIndex("shield"));
              stream.phone = streamCursor.getString(streamCursor.getColumnIndex("phone"));
              stream.tv = streamCursor.getString(streamCursor.getColumnIndex("tv"));
              stream.pc = streamCursor.getString(streamCursor.getColumnIndex("pc"));
              // Streams whose channel the channel pass put in mDefinedMap go to the defined
              // collections. They are deduplicated by the MD5 of the ename plus the tv URL, the
              // same key scheme as above. All other streams are kept only if their tv URL is
              // non-empty.
              if (this.manager.mDefinedMap.containsKey(stream.channelEname))
              {
                String streamKey = CharUtil.stringToMD5(stream.channelEname + stream.tv);
                if (!this.manager.mDefinedStreamMap.containsKey(streamKey))
                {
                  this.manager.mDefinedStreamList.add(stream);
                  this.manager.mDefinedStreamMap.put(streamKey, stream);
                }
              }
              else if (!TextUtils.isEmpty(stream.tv))
              {
                this.manager.mStreamModes.add(stream);
              }
            }
          }
        }
      }
      historyCursor = resolver.query(ChannelContract.HISTORY_URI, null, null, null, " order by hisoty_id desc");
      // Holds the hashed names of defined channels already taken, so a defined channel appears at
      // most once per list. It is cleared before each of the history and collection passes.
      Map definedNames = new HashMap();
      synchronized (this.manager.mChannelHistorys)
      {
        this.manager.mChannelHistorys.clear();
        definedNames.clear();
        if ((historyCursor != null) && (historyCursor.getCount() > 0)) {
          while (historyCursor.moveToNext())
          {
            ChannelInfo channel = new ChannelInfo();
            channel.id = historyCursor.getString(historyCursor.getColumnIndex("id"));
            channel.hisotyId = historyCursor.getString(historyCursor.getColumnIndex("hisoty_id"));
            channel.numericKeys = historyCursor.getString(historyCursor.getColumnIndex("numericKeys"));
            channel.streamUrl = historyCursor.getString(historyCursor.getColumnIndex("streamUrl"));
            channel.channelId = historyCursor.getString(historyCursor.getColumnIndex("channelId"));
            channel.channelName = historyCursor.getString(historyCursor.getColumnIndex("channelName"));
            channel.channel_ename = historyCursor.getString(historyCursor.getColumnIndex("channel_ename"));
            // The delete-list check uses the raw ename from the row, before any MD5 rewrite.
            if (!LoadAssets.deleteChannelList.contains(channel.channel_ename))
            {
              channel.sourceId = historyCursor.getString(historyCursor.getColumnIndex("sourceId"));
              channel.watermarkUrl = historyCursor.getString(historyCursor.getColumnIndex("watermarkUrl"));
              channel.ch = historyCursor.getString(historyCursor.getColumnIndex("ch"));
              channel.is3D = historyCursor.getString(historyCursor.getColumnIndex("is3D"));
              channel.romOnline = historyCursor.getString(historyCursor.getColumnIndex("romOnline"));
              channel.cid = historyCursor.getString(historyCursor.getColumnIndex("cid"));
              channel.is4K = historyCursor.getString(historyCursor.getColumnIndex("is4K"));
              channel.epg_url = historyCursor.getString(historyCursor.getColumnIndex("epg_url"));
              channel.type = historyCursor.getString(historyCursor.getColumnIndex("type"));
              // For channels accepted by isDefinedChannel, the ename is rebuilt the same way as in
              // the channel pass, so the result matches mDefinedMap keys. Rows arrive in query
              // order, so the first duplicate is kept and later ones are skipped. Other channels
              // are not deduplicated.
              if (this.manager.isDefinedChannel(channel))
              {
                channel.channelName = CharUtil.removeIllegalCharacter(channel.channelName);
                channel.channel_ename = CharUtil.stringToMD5(channel.channelName);
                if (definedNames.containsKey(channel.channel_ename)) {
                  continue;
                }
                definedNames.put(channel.channel_ename, channel);
              }
              // Every kept history row gets class "1". The category column is not read in this
              // pass.
              channel.channelClass = "1";
              this.manager.mChannelHistorys.add(channel);
            }
          }
        }
        // Posted while the lock is still held, after the history list is complete.
        this.manager.mHandler.sendEmptyMessage(7);
      }
      // This pass mirrors the history pass, but tags rows with class "2" and posts message 6.
      collectionCursor = resolver.query(ChannelContract.COLLECTION_URI, null, null, null, null);
      synchronized (this.manager.mChannelCollections)
      {
        definedNames.clear();
        this.manager.mChannelCollections.clear();
        if ((collectionCursor != null) && (collectionCursor.getCount() > 0)) {
          while (collectionCursor.moveToNext())
          {
            ChannelInfo channel = new ChannelInfo();
            channel.id = collectionCursor.getString(collectionCursor.getColumnIndex("id"));
            channel.collectionId = collectionCursor.getString(collectionCursor.getColumnIndex("collection_id"));
            channel.numericKeys = collectionCursor.getString(collectionCursor.getColumnIndex("numericKeys"));
            channel.streamUrl = collectionCursor.getString(collectionCursor.getColumnIndex("streamUrl"));
            channel.channelId = collectionCursor.getString(collectionCursor.getColumnIndex("channelId"));
            channel.channelName = collectionCursor.getString(collectionCursor.getColumnIndex("channelName"));
            channel.channel_ename = collectionCursor.getString(collectionCursor.getColumnIndex("channel_ename"));
            if (!LoadAssets.deleteChannelList.contains(channel.channel_ename))
            {
              channel.sourceId = collectionCursor.getString(collectionCursor.getColumnIndex("sourceId"));
              channel.watermarkUrl = collectionCursor.getString(collectionCursor.getColumnIndex("watermarkUrl"));
              channel.ch = collectionCursor.getString(collectionCursor.getColumnIndex("ch"));
              channel.is3D = collectionCursor.getString(collectionCursor.getColumnIndex("is3D"));
              channel.romOnline = collectionCursor.getString(collectionCursor.getColumnIndex("romOnline"));
              channel.cid = collectionCursor.getString(collectionCursor.getColumnIndex("cid"));
              channel.is4K = collectionCursor.getString(collectionCursor.getColumnIndex("is4K"));
              channel.epg_url = collectionCursor.getString(collectionCursor.getColumnIndex("epg_url"));
              channel.type = collectionCursor.getString(collectionCursor.getColumnIndex("type"));
              // Defined channels in collections are hashed and deduplicated exactly as in the
              // history pass.
              if (this.manager.isDefinedChannel(channel))
              {
                channel.channelName = CharUtil.removeIllegalCharacter(channel.channelName);
                channel.channel_ename = CharUtil.stringToMD5(channel.channelName);
                if (definedNames.containsKey(channel.channel_ename)) {
                  continue;
                }
                definedNames.put(channel.channel_ename, channel);
              }
              channel.channelClass = "2";
              this.manager.mChannelCollections.add(channel);
            }
          }
        }
        this.manager.mHandler.sendEmptyMessage(6);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      // Each cursor is closed only if its query was reached and returned non-null. The order of
      // closing does not matter.
      if (channelCursor != null) {
        channelCursor.close();
      }
      if (historyCursor != null) {
        historyCursor.close();
      }
      if (collectionCursor != null) {
        collectionCursor.close();
      }
      if (streamCursor != null) {
        streamCursor.close();
      }
    }
  }
}
