/*
 * Builds the manager's in-memory channel and stream lists from a channel list, using the same
 * filters as the save thread. It then swaps the results in under each list's lock and sends
 * message 1. Channels and streams go into temporary lists first, so the shared lists are locked
 * only for the clear-and-refill step. The defined channels are appended after the network channels
 * every time.
 */
package com.renmetor.livetv.view;

import android.text.TextUtils;
import android.util.Log;

import com.renmetor.launcher.model.ChannelInfo;
import com.renmetor.launcher.model.ChannelsJson;
import com.renmetor.launcher.model.StreamInfo;
import com.renmetor.launcher.util.LoadAssets;

import java.util.ArrayList;
import java.util.List;

class SortChannelsThread extends Thread {

    final ChannelManager manager;
    final List channelList;

    SortChannelsThread(ChannelManager manager, List channelList) {
        this.manager = manager;
        this.channelList = channelList;
    }

    @Override
    public void run() {
        List<ChannelsJson.Channellist> channellist = LoadAssets
                .sortChannel(channelList);
        List<StreamInfo> allModes = new ArrayList<StreamInfo>();
        List<ChannelInfo> tempList = new ArrayList<ChannelInfo>();
        /* 遍历添加同一个频道的几种分辨率参数 */
        for (ChannelsJson.Channellist item : channellist) {
            // A channel with an empty streamUrl is kept only when some stream has a non-empty tv
            // address.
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
            ChannelInfo tempChannelInfo = new ChannelInfo();
            tempChannelInfo.numericKeys = item.channel.numericKeys;
            tempChannelInfo.streamUrl = item.streamUrl;
            tempChannelInfo.channelId = item.channel.channelId;
            tempChannelInfo.channelName = item.channel.channelName;
            tempChannelInfo.channel_ename = item.channel.channel_ename;
            tempChannelInfo.sourceId = item.channel.sourceId;
            tempChannelInfo.watermarkUrl = item.channel.watermarkUrl;
            tempChannelInfo.ch = item.channel.ch;
            tempChannelInfo.is3D = item.channel.is3D;
            tempChannelInfo.romOnline = item.channel.romOnline;
            tempChannelInfo.cid = item.channel.cid;
            tempChannelInfo.is4K = item.channel.is4K;
            tempChannelInfo.epg_url = item.channel.epg_url;
            tempChannelInfo.channelClass = item.channel.channelClass;
            // The memory value comes from the manager's static map keyed by the English channel
            // name.
            tempChannelInfo.memory = ChannelManager.mChannelMemory
                    .get(tempChannelInfo.channel_ename);
            tempChannelInfo.beginTime = item.channel.beginTime;
            tempChannelInfo.isRecommend = item.channel.isRecommend;
            for (ChannelsJson.Channellist.Stream content : item.stream) {
                StreamInfo stream = new StreamInfo();
                stream.channelEname = item.channel.channel_ename;
                stream.channel_id = tempChannelInfo.id;
                stream.rate = content.rate;
                // Streams with rate "350" are dropped outright, before the tv check.
                if ("350".equals(stream.rate)) {
                    continue;
                }
                stream.rate_type = content.rate_type;
                stream.rate_name = manager.rateToName(content.rate);
                stream.stream_name = content.stream_name;
                stream.shield = content.shield;
                stream.tv = content.platform.tv;
                stream.phone = content.platform.phone;
                stream.pc = content.platform.pc;
                // Streams without a tv address are left out of the mode list, but their channel is
                // still added at the end of the loop.
                if (!TextUtils.isEmpty(content.platform.tv)) {
                    allModes.add(stream);
                }
            }
            tempList.add(tempChannelInfo);
        }
        Log.d("ChannelManager", "tempList{size: " + tempList.size() + "}");
        synchronized (manager.mChannelList) {
            // mChannelFromNet becomes true only when the list already held entries before this
            // replacement, so the first fill leaves it unchanged.
            if (manager.mChannelList.size() > 0) {
                manager.mChannelFromNet = true;
            }
            manager.mChannelList.clear();
            manager.mChannelList.addAll(tempList);
            /** 添加自定义通道 */
            manager.mChannelList.addAll(manager.mChannelDefined);
        }
        // The stream list is replaced under its own lock, after the channel lock has been
        // released.
        synchronized (manager.mStreamModes) {
            manager.mStreamModes.clear();
            manager.mStreamModes.addAll(allModes);
        }
        // Message 1 is sent unconditionally, even when the result list is empty, and the handler
        // turns it into change notification 1.
        manager.mHandler.sendEmptyMessage(1);
    }
}
