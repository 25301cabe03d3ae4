/*
 * Rebuilds the stored channel and stream tables from a channel list, after ordering it through
 * LoadAssets.sortChannel. It deletes every stream row and every channel row except those with
 * sourceId '1111'. It then inserts one channel row per playable channel and one stream row per
 * usable stream. No in-memory list is touched and no message is sent.
 */
package com.renmetor.livetv.view;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;

import com.renmetor.launcher.db.ChannelContract;
import com.renmetor.launcher.model.ChannelsJson;
import com.renmetor.launcher.util.LoadAssets;

import java.util.List;

class SaveChannelsThread extends Thread {

    final ChannelManager manager;
    final List channelInfoList;

    SaveChannelsThread(ChannelManager manager, List channelInfoList) {
        this.manager = manager;
        this.channelInfoList = channelInfoList;
    }

    @Override
    public void run() {
        List<ChannelsJson.Channellist> channellist = LoadAssets
                .sortChannel(channelInfoList);
        ContentResolver resolver = manager.mContext.getContentResolver();
        // Rows whose sourceId is '1111' survive this refresh; every other channel row is rebuilt
        // from the list.
        resolver.delete(ChannelContract.CHANNELS_URI, "sourceId != '1111'",
                null);
        resolver.delete(ChannelContract.STREAMS_URI, null, null);
        /* 遍历添加同一个频道的几种分辨率参数 */
        for (ChannelsJson.Channellist item : channellist) {
            // A channel with no direct streamUrl gets a row only if at least one of its streams
            // has a non-empty tv address.
            boolean isCheck = false;
            if (TextUtils.isEmpty(item.streamUrl)) {
                for (ChannelsJson.Channellist.Stream firstStream : item.stream) {
                    if (!TextUtils.isEmpty(firstStream.platform.tv)) {
                        isCheck = true;
                        break;
                    }
                }
                if (!isCheck) {
                    continue;
                }
            }
            ContentValues values = new ContentValues(24);
            values.put("numericKeys", item.channel.numericKeys);
            values.put("streamUrl", item.streamUrl);
            values.put("channelId", item.channel.channelId);
            values.put("channelName", item.channel.channelName);
            values.put("channel_ename", item.channel.channel_ename);
            values.put("sourceId", item.channel.sourceId);
            values.put("watermarkUrl", item.channel.watermarkUrl);
            values.put("ch", item.channel.ch);
            values.put("is3D", item.channel.is3D);
            values.put("romOnline", item.channel.romOnline);
            values.put("cid", item.channel.cid);
            values.put("is4K", item.channel.is4K);
            values.put("epg_url", item.channel.epg_url);
            values.put("category", item.channel.channelClass);
            // The memory value comes from the manager's static map keyed by the English name, so
            // whatever is stored there carries over to the rebuilt row.
            values.put("memory", ChannelManager.mChannelMemory
                    .get(item.channel.channel_ename));
            values.put("beginTime", item.channel.beginTime);
            values.put("isRecommend", item.channel.isRecommend);
            Uri channelUri = resolver.insert(ChannelContract.CHANNELS_URI,
                    values);
            // Stream rows link to the local row id returned by this insert, not to the channelId
            // from the list.
            String channelId = Long.toString(ContentUris.parseId(channelUri));
            for (ChannelsJson.Channellist.Stream content : item.stream) {
                ContentValues value = new ContentValues(9);
                value.put("channelEname", item.channel.channel_ename);
                value.put("channelId", channelId);
                value.put("rate", content.rate);
                // Streams with rate "350" are skipped before any other check.
                if("350".equals(content.rate)){
                    continue;
                }

                value.put("rate_type", content.rate_type);
                // rate_name is written back onto the source stream object before the tv check, so
                // even streams that are skipped afterwards get it.
                content.rate_name = manager.rateToName(content.rate);
                // A stream with an empty tv address gets no row, even when its channel was kept.
                if (TextUtils.isEmpty(content.platform.tv)) {
                    continue;
                }
                value.put("rate_name", content.rate_name);
                value.put("stream_name", content.stream_name);
                value.put("shield", content.shield);
                value.put("tv", content.platform.tv);
                value.put("phone", content.platform.phone);
                value.put("pc", content.platform.pc);
                resolver.insert(ChannelContract.STREAM_INSERT_URI, value);
            }
        }
    }
}
