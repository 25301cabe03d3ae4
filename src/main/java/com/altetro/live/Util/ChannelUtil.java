/*
 * Turns channel list items into ChannelData objects and keeps them in a parallel ename list and an
 * ename-keyed map, which getChannelList later reads back in list order. parseChannelListItem picks
 * the channel subclass through toChannel. When an item lists no streams, it builds a single stream
 * from the item's stream URL, and it records only channels that end up with at least one stream.
 * The Inject methods append hand-built items to a list before it is parsed, and the CCTV1 helpers
 * build a ready channel without any list item. The remaining helpers convert program entries,
 * split alias lists into fixed-size batches, search channel lists and format times.
 */
package com.altetro.live.Util;

import com.letv.channels.v0.ChannelEntry;
import com.letv.channels.v0.ChannelsV0ListItem;
import com.letv.channels.v0.StreamEntry;
import com.letv.programs.LetvProgramListEntry;
import com.altetro.jlibs.log.JLog;
import com.altetro.jlibs.utils.TextUtils;
import com.altetro.live.data.ChannelData;
import com.altetro.live.data.CustomChannel;
import com.altetro.live.data.LetvChannelData;
import com.altetro.live.data.ProgramData;
import com.altetro.live.data.StreamData;
import com.altetro.live.data.TVChannelData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.TimeZone;

public class ChannelUtil {
    private static final String TAG = ChannelUtil.class.getSimpleName();
    /**
     * Used by timeMsToString to show month-day and hour-minute; no time zone is set on it, so it
     * formats in the JVM default zone.
     */
    private static final SimpleDateFormat dateFormatHHmm = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
    private static final SimpleDateFormat playDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

    private static Calendar programCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));



    /**
     * Rebuilds channels in the order of enameList by looking each ename up in channelMap. An ename
     * missing from the map adds a null element, and a null enameList gives an empty list.
     */
    public static List<ChannelData> getChannelList(List<String> enameList, Map<String, ChannelData> channelMap) {
        List<ChannelData> channelDataList = new ArrayList<>();

        if (enameList != null) {
            for (int i = 0; i < enameList.size(); i++) {
                String ename = enameList.get(i);
                channelDataList.add(channelMap.get(ename));
            }
        }

        return channelDataList;
    }

    /**
     * Records a channel only when it has a non-empty ename, a source id that toChannel knows, and
     * at least one stream after parsing; item.channel and item.stream must be non-null. The ename
     * is appended to enameList and the channel is put into channelMap together, so getChannelList
     * can resolve every listed name. A repeated ename is listed twice, while its map entry is
     * replaced by the latest channel.
     */
    public static void parseChannelListItem(ChannelsV0ListItem item,List<String> enameList, Map<String,ChannelData> channelMap) {
        if (!TextUtils.isEmpty(item.channel.channel_ename)) {
            ChannelData channelData = toChannel(item.channel);
            if (channelData != null) {
                channelData.ch = item.channel.ch;
                // With no stream entries, one stream is made from item.streamUrl with fixed rate
                // values; this is how items built through createChannelEntry get a playable
                // stream.
                if (item.stream.isEmpty()) {
                    if (!TextUtils.isEmpty(item.streamUrl)) {
                        StreamData streamData = new StreamData();
                        streamData.ename = channelData.getEname();
                        streamData.tv = item.streamUrl;
                        streamData.rate = "1000";
                        streamData.rate_type = "flv_1000";
                        streamData.rate_name = "高清";
                        streamData.shield = "0";
                        channelData.addStream(streamData);
                    }
                }
                // Runs after the fallback too, so any parsed entries are added alongside it;
                // hasStream then decides whether the channel is kept.
                channelData.parseStreamList(item.stream);
                if (channelData.hasStream()) {
                    enameList.add(item.channel.channel_ename);
                    channelMap.put(item.channel.channel_ename, channelData);
                }
            }
        }
    }

    // Picks the channel type by source id; unknown sources yield null
    public static ChannelData toChannel(ChannelEntry channel) {
        if ("2".equals(channel.sourceId)) {
            return new TVChannelData(channel.channel_ename,channel.channelName);
        }
        else if ("7".equals(channel.sourceId) || "5".equals(channel.sourceId)) {
            return new LetvChannelData(channel.channelId, channel.channel_ename, channel.channelName, channel.watermarkUrl);
        }
        else if ("1111".equals(channel.sourceId)) {
            return new CustomChannel(channel.channelName, channel.streamUrl);
        }
        return null;
    }

    public static List<StreamData> createCCTV1StreamList() {
        List<StreamData> streamList = new ArrayList<>();
        StreamData stream1 = new StreamData();
        stream1.id = "1";
        stream1.ename = "cctv1";
        stream1.channelId = 133;
        stream1.rate = "800";
        stream1.rate_type = "flv_1000";
        stream1.rate_name = "标清";
        stream1.stream_name = "cctv1";
        stream1.shield = "0";
        stream1.tv = "http://live.g3proxy.lecloud.com/gslb?stream_id=cctv1&tag=live&ext=m3u8&sign=live_tv";
        stream1.pc = "http://live.g3proxy.lecloud.com/gslb?stream_id=cctv1&tag=live&ext=xml";
        streamList.add(stream1);
        return streamList;
    }

    /**
     * Source id 2 on the entry makes toChannel return a TVChannelData, so the result is not null
     * when addStreamList is called.
     */
    public static ChannelData createCCTV1Channel() {
        ChannelEntry channelV0Entry = createCCTV1ChannelEntry();
        ChannelData channelData = ChannelUtil.toChannel(channelV0Entry);
        channelData.addStreamList(ChannelUtil.createCCTV1StreamList());
        return channelData;
    }

    public static ChannelEntry createCCTV1ChannelEntry() {
        String name = "CCTV综合";
        String ename = "cctv1";
        String streamUrl = "http://live.g3proxy.lecloud.com/gslb?stream_id=cctv1&tag=live&ext=m3u8&sign=live_tv";

        ChannelEntry cctv1Channel = new ChannelEntry(name, "1", streamUrl, ename);
        cctv1Channel.id = "1";
        cctv1Channel.channelId = 133;
        cctv1Channel.channelClass = "11";
        cctv1Channel.sourceId = "2";
        cctv1Channel.watermarkUrl = "";
        cctv1Channel.channelName = name;
        cctv1Channel.ch = "";
        cctv1Channel.epg_url = "http://www.tvmao.com/servlet/EPGData?c=CCTV1&d=0&v=letv&pwd=EPG_PASSWORD_PLACEHOLDER";


        return cctv1Channel;

    }

    /**
     * Entries built here carry source id 2, so toChannel maps them to TVChannelData, and they
     * reuse the stream URL as their EPG URL. The Inject callers leave the stream list empty, so
     * parsing falls back to that URL.
     */
    private static ChannelEntry createChannelEntry(String name, String eName, String streamUrl) {
        ChannelEntry channelEntry = new ChannelEntry(name, "1", streamUrl, eName);
        channelEntry.channelClass = "12";
        channelEntry.sourceId = "2";
        channelEntry.watermarkUrl = "";
        channelEntry.channelName = name;
        channelEntry.ch = "";
        channelEntry.epg_url = streamUrl;

        return channelEntry;

    }

    /**
     * Adds a renamed clone of the first item whose ename is ws_hunanwsHD; nothing is added when no
     * item matches or cloning fails. Every item needs a non-null channel and ename, or equals
     * throws NullPointerException.
     */
    public static void InjectFakeHuNanChannelListItem(List<ChannelsV0ListItem> items) {
        for (ChannelsV0ListItem item : items) {
            if (!item.channel.channel_ename.equals("ws_hunanwsHD")) {
                continue;
            }
            ChannelsV0ListItem fakeItem = createHuNanChannelListItem(item);
            if (fakeItem != null) {
                items.add(fakeItem);
            }
            // Leaving the loop right after the add keeps the for-each iterator from stepping over
            // a list that changed under it.
            break;
        }
    }

    /**
     * Clones the item and renames its channel; yields null when clone throws
     * CloneNotSupportedException, which the caller treats as nothing to add.
     */
    private static ChannelsV0ListItem createHuNanChannelListItem(ChannelsV0ListItem item) {
        try {
            ChannelsV0ListItem clonedItem = (ChannelsV0ListItem)item.clone();
            if (clonedItem != null) {
                clonedItem.channel.channel_ename = "fakeHuNan";
                clonedItem.channel.channelName = "湖南卫视";
                return clonedItem;
            }
        }
        catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Appends an item for ename dfgw only when no item already has that ename, so repeated calls
     * do not duplicate it. Every item needs a non-null channel and ename for the check.
     */
    public static void InjectFakeDfgwChannelListItem(List<ChannelsV0ListItem> items) {
        for (ChannelsV0ListItem item : items) {
            if (!item.channel.channel_ename.equals("dfgw")) {
                continue;
            }
            return;
        }
        // The item gets an empty stream list and the URL as streamUrl, which makes
        // parseChannelListItem build its single fallback stream.
        ChannelsV0ListItem item = new ChannelsV0ListItem();
        List<StreamEntry> streams = new ArrayList<>();
        String name = "东方购物";
        String ename = "dfgw";
        String streamUrl = "http://live.g3proxy.cp21.ott.cibntv.net/gslb?stream_id=lb_cjgw_800&tag=live&ext=m3u8&sign=live_tv";
        item.streamUrl = streamUrl;
        item.channel = createChannelEntry(name, ename, streamUrl);
        item.stream = streams;
        if (item != null) {
            items.add(item);
        }
    }

    /**
     * Same check-then-append as InjectFakeDfgwChannelListItem, for ename jygw.
     */
    public static void InjectFakeJygwChannelListItem(List<ChannelsV0ListItem> items) {
        for (ChannelsV0ListItem item : items) {
            if (!item.channel.channel_ename.equals("jygw")) {
                continue;
            }
            return;
        }
        ChannelsV0ListItem item = new ChannelsV0ListItem();
        List<StreamEntry> stream = new ArrayList<>();
        String name = "家有购物";
        String ename = "jygw";
        String streamUrl = "http://live.g3proxy.cp21.ott.cibntv.net/gslb?stream_id=lb_zcyyzb5_800&tag=live&ext=m3u8&sign=live_tv";
        item.streamUrl = streamUrl;
        item.channel = createChannelEntry(name, ename, streamUrl);
        item.stream = stream;
        if (item != null) {
            items.add(item);
        }
    }

    /**
     * Same check-then-append as InjectFakeDfgwChannelListItem, for ename zksc.
     */
    public static void InjectFakeZkscChannelListItem(List<ChannelsV0ListItem> items) {
        for (ChannelsV0ListItem item : items) {
            if (!item.channel.channel_ename.equals("zksc")) {
                continue;
            }
            return;
        }
        ChannelsV0ListItem item = new ChannelsV0ListItem();
        List<StreamEntry> stream = new ArrayList<>();
        String name = "中科商城";
        String ename = "zksc";
        String streamUrl = "http://live.g3proxy.cp21.ott.cibntv.net/gslb?stream_id=lb_wmzdb_800&tag=live&ext=m3u8&sign=live_tv";
        item.streamUrl = streamUrl;
        item.channel = createChannelEntry(name, ename, streamUrl);
        item.stream = stream;
        if (item != null) {
            items.add(item);
        }
    }

    /**
     * Same check-then-append as InjectFakeDfgwChannelListItem, for ename zjycd.
     */
    public static void InjectFakeZjycdChannelListItem(List<ChannelsV0ListItem> items) {
        for (ChannelsV0ListItem item : items) {
            if (!item.channel.channel_ename.equals("zjycd")) {
                continue;
            }
            return;
        }
        ChannelsV0ListItem item = new ChannelsV0ListItem();
        List<StreamEntry> stream = new ArrayList<>();
        String name = "走进原产地";
        String ename = "zjycd";
        String streamUrl = "http://live.g3proxy.cp21.ott.cibntv.net/gslb?stream_id=lb_zjycd_800&tag=live&ext=m3u8&sign=live_tv";
        item.streamUrl = streamUrl;
        item.channel = createChannelEntry(name, ename, streamUrl);
        item.stream = stream;
        if (item != null) {
            items.add(item);
        }
    }


    public static List<ProgramData> parseLetvProgramList(List<LetvProgramListEntry> entries) {

        JLog.d(TAG,"parseLetvProgramList(entries)");

        List<ProgramData> programList = new ArrayList<>();
        // A null or empty entries list gives an empty result.
        if (entries != null && !entries.isEmpty()) {
            for (LetvProgramListEntry entry : entries) {
                // Must run before toProgram, which copies beginTimeMs and endTimeMs as they stand
                // without parsing any text times.
                entry.updateTimeInMs();
                ProgramData programData = LetvLiveUtil.toProgram(entry);
                programList.add(programData);
            }
        }

        return programList;
    }

    /**
     * Splits aliasNameList into consecutive batches of loopSize names, with the last batch holding
     * the remainder; for 7 names and loopSize 3 the queue holds [0,3), [3,6) and [6,7). The
     * batches are subList views of the source list, so it must not be structurally changed while
     * they are in use. A loopSize of 0 throws ArithmeticException, and an empty list gives an
     * empty queue.
     */
    public static Queue<List<String>> parseAliasListQueue(int loopSize,List<String> aliasNameList) {
        Queue<List<String>> aliasListQueue = new LinkedList<>();

        int loopCount = aliasNameList.size() / loopSize;
        int i;
        for (i = 0; i < loopCount;i++) {
            int fromIndex = i * loopSize;
            aliasListQueue.add(aliasNameList.subList(fromIndex, fromIndex + loopSize));
        }
        // After the loop, i equals loopCount, so the remainder starts right after the last full
        // batch.
        if ((aliasNameList.size() % loopSize) != 0) {
            aliasListQueue.add(aliasNameList.subList(i * loopSize, aliasNameList.size()));
        }

        return aliasListQueue;
    }

    /**
     * Returns the position of the first channel whose ename equals the given one, skipping null
     * entries; a null argument or no match gives -1.
     */
    public static int indexOfChannelList(String ename,List<ChannelData> channelList) {
        if (ename == null || channelList == null) {
            return -1;
        }
        for (int i = 0; i < channelList.size();i++) {
            ChannelData channelData = channelList.get(i);
            if (channelData != null) {
                if (channelData.getEname() != null && channelData.getEname().equals(ename)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * list must not be null.
     */
    public static boolean isValidIndex(int index, List<String> list) {
        return (index >= 0 && index < list.size());
    }

    /**
     * Turns the title into an ename with CustomChannel.genEname and returns the first channel with
     * that ename, or null. Unlike indexOfChannelList, entries and their enames must be non-null
     * here.
     */
    public static ChannelData findChannelListByTitle(List<ChannelData> channelDataList,String title) {

        String ename = CustomChannel.genEname(title);

        for (Iterator<ChannelData> iterator = channelDataList.iterator();iterator.hasNext();) {
            ChannelData data = iterator.next();
            if (data.getEname().equals(ename)) {
                return data;
            }
        }
        return null;
    }

    /**
     * Treats the value as milliseconds since the epoch.
     */
    public static String timeMsToString(long beginTimeMs) {
        return dateFormatHHmm.format(new Date(beginTimeMs));
    }
}
