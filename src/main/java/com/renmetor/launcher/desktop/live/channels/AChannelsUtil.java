/*
 * Builds, injects, saves and restores live-channel data, which callers keep as a list of names for
 * order and a map from name to channel for lookup. injectFakeHQGW and load update both
 * collections, and save reads them both. The HQGW channel is built wholly in code. save drops
 * every AndGeneralChannel, so that channel never reaches the file and load cannot bring it back.
 */
package com.renmetor.launcher.desktop.live.channels;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.renmetor.lib.common.PerfUtil;
import com.altetro.alibs.debug.Logx;
import com.altetro.jlibs.log.ActivityLog;
import com.altetro.jlibs.utils.SerializeUtil;
import com.altetro.live.data.ChannelData;
import com.altetro.live.data.StreamData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AChannelsUtil {
    private static String TAG = AChannelsUtil.class.getSimpleName();

    /**
     * Maps a bitrate string to a label from string resources. A null or unlisted rate falls back
     * to the "1300" label, so "350" and "1300" read the same. "3000", "5000" and "6000" share one
     * label.
     */
    public static String rateToName(Context context, String rate) {
        if (rate != null) {
            if ("1800".equals(rate))
                return context.getString(2131099894);
            else if ("1300".equals(rate))
                return context.getString(2131099893);
            else if ("800".equals(rate))
                return context.getString(2131099895);
            else if ("6000".equals(rate) || "5000".equals(rate) || "3000".equals(rate))
                return context.getString(2131099707);
        }
        return context.getString(2131099893);
    }

    /**
     * 创建虚拟的环球购物频道
     */
    public static AndGeneralChannel createHQGWChannelData() {
        // The channel is flagged fake and gets three streams. setVolley must still be called on it
        // before its image update methods can send requests.
        AndGeneralChannel channelData = new AndGeneralChannel("fake_hqgw", "环球购物");
        channelData.isFake = true;
        channelData.programListUrl = "http://public.api.vendor.example/api/ghs_tvinfo";
        channelData.addStreamList(createHQGWStreamList());
        channelData.discountIconUrl = "http://assets.vendor.example/img/vendor-2.png";
        channelData.subtitlePicUrl = "http://assets.vendor.example/img/vendor-1.png";
        return channelData;
    }

    /**
     * 创建环球购物频道的虚拟码流数据
     *
     * @return streamList
     */
    public static List<StreamData> createHQGWStreamList() {
        // Each call returns a new list of three records. They share id "302", ename "lb_hqgw" and
        // channel 1196, and differ by rate: "800", "1300" and "1800", in that order.
        List<StreamData> streamList = new ArrayList<StreamData>();
        StreamData streamData = new StreamData();
        streamData.id = "302";
        streamData.ename = "lb_hqgw";
        streamData.channelId = 1196;
        streamData.rate = "800";
        streamData.rate_type = "flv_1000";
        streamData.rate_name = "标清";
        streamData.stream_name = "lb_lb_hqgw_800";
        streamData.shield = "0";
        streamData.tv = "http://hqgwqgdq.vdnplus.com/channels/tvie/hqgwqgdq/m3u8:1000k";
        streamData.pc = "http://live.g3proxy.lecloud.com/gslb?stream_id=lb_lb_hqgw_800&tag=live&ext=xml";
        streamList.add(streamData);

        streamData = new StreamData();
        streamData.id = "302";
        streamData.ename = "lb_hqgw";
        streamData.channelId = 1196;
        streamData.rate = "1300";
        streamData.rate_type = "flv_1300";
        streamData.rate_name = "高清";
        streamData.stream_name = "lb_lb_hqgw_1300";
        streamData.shield = "0";
        streamData.tv = "http://hqgwqgdq.vdnplus.com/channels/tvie/hqgwqgdq/m3u8:1500k";
        streamData.pc = "http://live.g3proxy.lecloud.com/gslb?stream_id=lb_lb_hqgw_1300&tag=live&ext=xml";
        streamList.add(streamData);

        streamData = new StreamData();
        streamData.id = "302";
        streamData.ename = "lb_hqgw";
        streamData.channelId = 1196;
        streamData.rate = "1800";
        streamData.rate_type = "flv_720p";
        streamData.rate_name = "超清";
        streamData.stream_name = "lb_lb_hqgw_1800";
        streamData.shield = "0";
        streamData.tv = "http://hqgwqgdq.vdnplus.com/channels/tvie/hqgwqgdq/m3u8:2000k";
        streamData.pc = "http://live.g3proxy.lecloud.com/gslb?stream_id=lb_lb_hqgw_1800&tag=live&ext=xml";
        streamList.add(streamData);

        return streamList;
    }

    /**
     * 注入虚拟的环球购物频道
     */
    public static void injectFakeHQGW(List<String> channelEnames, Map<String, ChannelData> channelDatas, RequestQueue requestQueue) {
        // The queue is attached before the channel is put in the list and map. The name goes to
        // the end of the list, and a map entry with the same name is replaced. Calling this twice
        // appends the name twice.
        AndGeneralChannel channel = AChannelsUtil.createHQGWChannelData();
        channel.setVolley(requestQueue);
        channelEnames.add(channel.getEname());
        channelDatas.put(channel.getEname(), channel);
    }

    public static List<ChannelData> getSerializableChannelList(List<String> enameList, Map<String, ChannelData> channelMap) {
        // Keeps every map value that is not an AndGeneralChannel, in name order. A name with no
        // map entry adds a null, because null fails the instanceof test. A null name list gives an
        // empty result.
        List<ChannelData> list = new ArrayList<ChannelData>();
        if (enameList != null)
            for (String ename : enameList) {
                ChannelData channelData = channelMap.get(ename);
                if (!(channelData instanceof AndGeneralChannel)) {
                    list.add(channelData);
                }
            }
        return list;
    }

    public static void save(String path, List<String> enameList, Map<String, ChannelData> channelMap) {
        Logx.d(PerfUtil.TAG, "save(" + path + ")");
        ActivityLog log = new ActivityLog("save(" + path + ")");
        List<ChannelData> list = getSerializableChannelList(enameList, channelMap);
        Logx.d(PerfUtil.TAG, "save: " + list.size() + " channels.");
        SerializeUtil.write(path, list);
        Logx.d(PerfUtil.TAG, log.toString());
    }

    @SuppressWarnings("unchecked")
    public static boolean load(String generalChannelBin, List<String> enameList, Map<String, ChannelData> channelMap) {
        // Returns true only when the file exists and reads back as a non-empty list. A read
        // failure is logged and handled like a missing file, leaving both collections unchanged.
        Logx.d(PerfUtil.TAG, "load(" + generalChannelBin + ")");
        File file = new File(generalChannelBin);
        if (file.exists()) {
            List<ChannelData> list = null;
            try {
                list = (List<ChannelData>) SerializeUtil.read(generalChannelBin);
            } catch (Exception e) {
                Logx.e(PerfUtil.TAG, "load error :" + e);
            }
            if (list != null && !list.isEmpty()) {
                Logx.d(PerfUtil.TAG, "load " + list.size() + " channels.");
                for (ChannelData channelData : list) {
                    // Every restored channel starts IDLE, whatever state it was saved in.
                    channelData.mState = ChannelData.State.IDLE;
                    // A name that is already listed keeps its position and is not added again, but
                    // its map entry is still replaced. New names go to the end.
                    if (!enameList.contains(channelData.getEname())) {
                        enameList.add(channelData.getEname());
                        Logx.v(TAG, "enameList.add(" + channelData.getEname() + ")");
                    }
                    channelMap.put(channelData.getEname(), channelData);
                }
                return true;
            }
        }
        return false;
    }
}
