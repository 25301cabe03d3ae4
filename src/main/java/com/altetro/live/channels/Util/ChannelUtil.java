/*
 * Static helpers that turn channel and program responses into ChannelData and ProgramData, build a
 * fixed CCTV1 channel with one stream, split alias-name lists into request batches, and convert
 * between time strings and milliseconds. The only shared state is the static date formats and a
 * GMT+08:00 calendar, which parseTime uses under its class-level lock. A channel reaches the
 * caller's name list and map through parseChannelListItem only when it ends up with at least one
 * stream.
 */
package com.altetro.live.channels.Util;

import com.letv.interactprogram.v1.ProgramListDataEntry;
import com.letv.interactprogram.v1.ProgramListEntry;
import com.altetro.jlibs.log.JLog;
import com.altetro.jlibs.utils.TextUtils;
import com.altetro.live.channels.data.CaboxChannelData;
import com.altetro.live.channels.data.ChannelData;
import com.altetro.live.channels.data.CustomChannel;
import com.altetro.live.channels.data.ProgramData;
import com.altetro.live.channels.json.ChannelEntry;
import com.altetro.live.channels.json.ChannelListItem;
import com.altetro.live.channels.json.ChannelListJson;
import com.altetro.live.channels.json.ChannelListResp;
import com.altetro.live.channels.json.LetvProgramListEntry;
import com.altetro.live.channels.stream.StreamData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.TimeZone;

import org.json.JSONException;

public class ChannelUtil {
    private static final String TAG = ChannelUtil.class.getSimpleName();
    private static final SimpleDateFormat dateFormatHHmm = new SimpleDateFormat("MM-dd HH:mm",
            Locale.CHINA);
    private static final SimpleDateFormat playDateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    /**
     * Shared by every parseTime call; the synchronized modifier on parseTime keeps callers from
     * using it at the same time.
     */
    private static Calendar programCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));

    /**
     * Maps names to channels in the order of enameList; a name absent from channelMap adds a null
     * entry, and a null enameList gives an empty list.
     */
    public static List<ChannelData> getChannelList(List<String> enameList,
            Map<String, ChannelData> channelMap) {
        List<ChannelData> channelDataList = new ArrayList<ChannelData>();
        if (enameList != null) {
            for (int i = 0; i < enameList.size(); i++) {
                String ename = enameList.get(i);
                channelDataList.add(channelMap.get(ename));
            }
        }
        return channelDataList;
    }

    /**
     * Parsing is delegated to ChannelListResp.fromJson and the result is cast to ChannelListJson;
     * JSONException reaches the caller.
     */
    public static ChannelListJson parseChannelListResponse(String response) throws JSONException {
        ChannelListResp resp = new ChannelListResp();
        
        return (ChannelListJson)(resp.fromJson(response));
    }

    /**
     * Adds the channel to enameList and channelMap only when it has a non-empty ename, converts to
     * non-null data and owns at least one stream after parsing. A repeated ename appends a second
     * name to enameList, while the map keeps only the later channel.
     */
    public static void parseChannelListItem(ChannelListItem item,
            List<String> enameList, Map<String, ChannelData> channelMap) {
        if (!TextUtils.isEmpty(item.channel.channel_ename)) {
            ChannelData channelData = item.channel.toData();
            if (channelData != null) {
                // With no stream entries but a stream URL, one stream with fixed rate values is
                // built from that URL, so the channel is not dropped by the hasStream check.
                if (item.stream.isEmpty()
                        && !TextUtils.isEmpty(item.streamUrl)) {
                    StreamData streamData = new StreamData();
                    streamData.ename = channelData.getEname();
                    streamData.tv = item.streamUrl;
                    streamData.rate = "1000";
                    streamData.rate_type = "flv_1000";
                    streamData.rate_name = "高清";
                    streamData.shield = "0";
                    channelData.addStream(streamData);
                }
                channelData.parseStreamList(item.stream);
                if (channelData.hasStream()) {
                    enameList.add(item.channel.channel_ename);
                    channelMap.put(item.channel.channel_ename, channelData);
                }
            }
        }
    }
    
    /**
     * Returns a new list holding one fixed stream for cctv1 on each call.
     */
    public static List<StreamData> createCCTV1StreamList() {
        List<StreamData> streamList = new ArrayList<StreamData>();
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
     * The stream list is added after conversion, so the returned channel carries the single fixed
     * stream.
     */
    public static ChannelData createCCTV1Channel() {
        ChannelEntry channelEntry = createCCTV1ChannelEntry();
        ChannelData channelData = channelEntry.toData();
        channelData.addStreamList(createCCTV1StreamList());
        return channelData;
    }

    public static ChannelEntry createCCTV1ChannelEntry() {
        ChannelEntry cctv1Channel = new ChannelEntry("CCTV综合", "1",
                "http://live.g3proxy.lecloud.com/gslb?stream_id=cctv1&tag=live&ext=m3u8&sign=live_tv",
                 "cctv1");
        cctv1Channel.id = "1";
        cctv1Channel.channelId = 133;
        cctv1Channel.channelClass = "11";
        cctv1Channel.sourceId = "2";
        cctv1Channel.watermarkUrl = "";
        cctv1Channel.channelName = "CCTV综合";
        cctv1Channel.ch = "";
        cctv1Channel.epg_url = "http://www.tvmao.com/servlet/EPGData?c=CCTV1&d=0&v=letv&pwd=PLACEHOLDER_PASSWORD";
        return cctv1Channel;
    }

    /**
     * Appends a clone of the first item whose ename is ws_hunanwsHD, renamed to ename fakeHuNan;
     * nothing is added when no item matches or cloning fails.
     */
    public static void InjectFakeHuNanChannelListItem(List<ChannelListItem> items) {
        for (ChannelListItem item : items) {
            if (item.channel.channel_ename.equals("ws_hunanwsHD")) {
                ChannelListItem i = createHuNanChannelListItem(item);
                if (i != null)
                    items.add(i);
                // Stopping right after the add keeps the for-each loop from advancing over a list
                // it has just changed, which iterators such as ArrayList's reject with
                // ConcurrentModificationException.
                break;
            }
        }
    }

    /**
     * Returns null when the item does not support cloning, after printing the stack trace.
     */
    private static ChannelListItem createHuNanChannelListItem(ChannelListItem item) {
        try {
            ChannelListItem item1 = (ChannelListItem) item.clone();
            if (item1 != null) {
                item1.channel.channel_ename = "fakeHuNan";
                item1.channel.channelName = "湖南卫视";
                return item1;
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns an empty list for null or empty input; otherwise one ProgramData per entry, in entry
     * order.
     */
    public static List<ProgramData> parseLetvProgramList(List<LetvProgramListEntry> entries) {
        JLog.d(TAG, "parseLetvProgramList(entries)");

        List<ProgramData> programList = new ArrayList<ProgramData>();
        if (entries == null || entries.isEmpty()) {
            return programList;
        }

        for (LetvProgramListEntry entry : entries) {
            entry.updateTimeInMs();
            ProgramData programData = entry.toData();
            programList.add(programData);
        }
        return programList;
    }

    
    /**
     * Splits names into consecutive batches of loopSize, then one shorter batch for the remainder:
     * 7 names with loopSize 3 give ranges 0-3, 3-6 and 6-7. The batches are subList views of
     * aliasNameList, so that list must not be structurally changed while the queue is in use, and
     * loopSize must be positive or the division throws ArithmeticException.
     */
    public static Queue<List<String>> parseAliasListQueue(int loopSize,
            List<String> aliasNameList) {
        Queue<List<String>> aliasListQueue = new LinkedList<List<String>>();

        int i = 0;
        int loopCount = aliasNameList.size() / loopSize;
        for (i = 0; i < loopCount; i++) {
            aliasListQueue.add(aliasNameList.subList(i * loopSize, i * loopSize + loopSize));
        }

        // After the loop i equals loopCount, so the remainder batch starts right after the last
        // full one.
        int left = aliasNameList.size() % loopSize;
        if (left != 0) {
            aliasListQueue.add(aliasNameList.subList(i * loopSize, aliasNameList.size()));
        }

        return aliasListQueue;
    }

    /**
     * Returns the index of the first channel whose ename equals ename, skipping null channels and
     * null names, or -1 for null arguments or no match.
     */
    public static int indexOfChannelList(String ename, List<ChannelData> channelList) {
        int channelIndex = -1;
        if (ename == null || channelList == null) {
            return channelIndex;
        }

        for (int i = 0; i < channelList.size(); i++) {

            ChannelData channelData = channelList.get(i);
            if (channelData != null && channelData.getEname() != null
                    && channelData.getEname().equals(ename)) {
                channelIndex = i;
                break;
            }
        }
        return channelIndex;
    }

    /**
     * True only for an index inside the list's bounds.
     */
    public static boolean isValidIndex(int index, List<String> list) {
        return (index >= 0 && index < list.size()) ? true : false;
    }

    /**
     * Converts title to an ename with CustomChannel.genEname and returns the first channel with
     * that ename, or null when none matches; every channel in the list needs a non-null ename.
     */
    public static ChannelData findChannelListByTitle(List<ChannelData> channelDataList, String title) {
        String ename = CustomChannel.genEname(title);
        ChannelData channelData = null;
        for (ChannelData cd : channelDataList) {
            if (cd.getEname().equals(ename)) {
                channelData = cd;
                break;
            }
        }

        return channelData;
    }

    /**
     * Reads the string as yyyy-MM-dd HH:mm:ss and returns 0 when it cannot be parsed; description
     * only labels the log line. The formatter uses the JVM's default time zone, and setting the
     * parsed Date on the GMT+08:00 calendar then reading getTimeInMillis returns that same
     * instant.
     */
    public static synchronized long parseTime(String timeInString, String description) {
        
        // 1.解析时间字符串
        java.util.Date date = null;
        try {
            date = playDateFormat.parse(timeInString);
        } catch (Exception e) {
            JLog.e(TAG, "parse Invalid timeInString(" + timeInString + ") description: " + description);
            e.printStackTrace();
        }

        // 2.获得时间毫秒
        long timeInMs = 0;
        if (date != null) {
            try {
                programCalendar.setTime(date);
                timeInMs =  programCalendar.getTimeInMillis() ;
            } catch (Exception e) {
                JLog.e(TAG, "parse Invalid timeInString(" + timeInString + ") description: " + description);
                e.printStackTrace();
            }
        }
        return timeInMs;
    }

    /**
     * Formats as MM-dd HH:mm in the JVM's default time zone, without a year.
     */
    public static String timeMsToString(long beginTimeMs) {
        return dateFormatHHmm.format(new java.util.Date(beginTimeMs));
    }

    /**
     * Collects the programs of every data entry whose aliasName equals the channel's title,
     * concatenated in entry order; an empty result means no entry matched or the matching entries
     * had no programs.
     */
    public static List<ProgramData> parseCaboxProgramList3(
            List<ProgramListDataEntry> dataEntries, 
            CaboxChannelData caboxChannelData) {
        List<ProgramData> programDataList = new ArrayList<ProgramData>();
        for (ProgramListDataEntry  dataEntry : dataEntries) {
            if (dataEntry.aliasName.equals(caboxChannelData.title)) {
                for (ProgramListEntry programEntry : dataEntry.programList) {
                    programDataList.add(programEntry.toData());
                }
            }
        }
        
       return programDataList;
    }

}
