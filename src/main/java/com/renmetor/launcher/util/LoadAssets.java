/*
 * Loads channel data from app assets and local files and orders channel lists for display.
 * parseChannelClassSort reads an XML asset into three static collections: categoryIDList in
 * document order, categoryMap from each category id to its channel ids, and deleteChannelList.
 * sortChannel reads those collections, so it must run after a parse to use them; it drops deleted
 * channels, groups the rest by category and sets each one's channelClass. loadDefinedChannel turns
 * a text playlist into ChannelInfo and StreamInfo entries, while copy, copyAssetsFile and
 * getAssertFileSize keep a writable on-disk copy of an asset up to date.
 */
package com.renmetor.launcher.util;

import com.altetro.jlibs.utils.CharUtil;
import android.content.Context;
import android.content.res.AssetManager;
import android.util.Xml;

import com.renmetor.launcher.model.ChannelInfo;
import com.renmetor.launcher.model.ChannelsJson.Channellist;
import com.renmetor.launcher.model.StreamInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class LoadAssets {

    public static String TAG = "LoadAssets";

    /**
     * sort, category, channel and delete are element names; id is the attribute read from category
     * and channel elements.
     */
    private static String XML_TAG_SORT = "sort";
    private static String XML_TAG_CATEGORY = "category";
    private static String XML_TAG_CHANNEL = "channel";
    private static String XML_TAG_DELETE = "delete";
    private static String XML_TAG_ID = "id";

    /**
     * Stays null until a delete element is seen. Nothing here resets it, so every later channel
     * element, in this parse or any later one, is routed into it.
     */
    public static ArrayList<String> deleteChannelList = null;
    public static Map<String, ArrayList<String>> categoryMap = null;
    /**
     * Filled by parseChannelClassSort and never cleared here, so a second parse appends its ids
     * after the first ones.
     */
    public static ArrayList<String> categoryIDList = new ArrayList<String>();

    /**
     * Walks the XML with a pull parser. For the document <sort><category id="11"><channel
     * id="a"/></category><delete><channel id="b"/></delete></sort>, the result is categoryIDList
     * [11], categoryMap {11=[a]} and deleteChannelList [b]. Any exception is logged and stops the
     * parse, keeping whatever was collected, and the asset stream is closed either way.
     */
    public static void parseChannelClassSort(Context context, String fileName) {
        String categoryID = null;
        ArrayList<String> categoryChannlIDs = null;

        XmlPullParser xmlParser = Xml.newPullParser();
        int evtType = -1;
        String tagName = null;

        InputStream input = null;
        try {
            input = context.getResources().getAssets().open(fileName);

            xmlParser.setInput(input, "utf-8");
            evtType = xmlParser.getEventType();
            while (evtType != XmlPullParser.END_DOCUMENT) {
                // getName is null for text and document events, but tagName is only read for start
                // and end tags.
                tagName = xmlParser.getName();
                switch (evtType) {
                    case XmlPullParser.START_TAG:

                        // A sort element replaces categoryMap with an empty map.
                        if (tagName.equals(XML_TAG_SORT)) {
                            categoryMap = new HashMap<String, ArrayList<String>>();
                        } else if (tagName.equals(XML_TAG_CATEGORY)) {
                            categoryID = xmlParser.getAttributeValue(null,
                                    XML_TAG_ID);
                            categoryChannlIDs = new ArrayList<String>();
                        } else if (tagName.equals(XML_TAG_CHANNEL)) {
                            // Channels go to the open category until a delete element has
                            // appeared; from then on they go to the delete list instead.
                            if (deleteChannelList == null) {
                                String channelID = xmlParser.getAttributeValue(
                                        null, XML_TAG_ID);
                                categoryChannlIDs.add(channelID);
                            } else {
                                String channelID = xmlParser.getAttributeValue(
                                        null, XML_TAG_ID);
                                deleteChannelList.add(channelID);
                            }
                        } else if (tagName.equals(XML_TAG_DELETE)) {
                            deleteChannelList = new ArrayList<String>();
                        }

                        break;
                    case XmlPullParser.END_TAG:
                        // End tags are matched ignoring case, while start tags must match exactly.
                        // A category is recorded only if its start tag created a list, so an id
                        // and its channels are always added together.
                        if (tagName.equalsIgnoreCase(XML_TAG_CATEGORY)) {
                            if (categoryChannlIDs != null) {
                                categoryIDList.add(categoryID);
                                categoryMap.put(categoryID, categoryChannlIDs);
                            }
                        }
                        break;
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    default:

                        break;
                }
                evtType = xmlParser.next();
            }
        } catch (Exception e) {
            LetvLog.d(TAG, "parseChannelClassSort: cause Exception", e);
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns a new list ordered by class: 11, 12, 13, 14, then 15. It sets channelClass on the
     * input objects in place. Channels are matched to the XML ids through channel.channel_ename.
     */
    public static List<Channellist> sortChannel(List<Channellist> channellists) {

        List<Channellist> list = new ArrayList<Channellist>();
        List<Channellist> favoriteChannels = new ArrayList<Channellist>();
        List<Channellist> cctvChannels = new ArrayList<Channellist>();
        List<Channellist> areaChannels = new ArrayList<Channellist>();
        List<Channellist> commonChannels = new ArrayList<Channellist>();
        List<Channellist> defineChannels = new ArrayList<Channellist>();

        Map<String, Channellist> tempdList = new HashMap<String, Channellist>();
        for (Channellist channellist : channellists) {
            // 来源于删除标签内的频道被过滤掉
            if (deleteChannelList != null && deleteChannelList.contains(channellist.channel.channel_ename)) {
                continue;
            }

            // 过滤自定义的频道
            if (channellist.channel.sourceId != null
                    && (channellist.channel.sourceId.equals("5") || channellist.channel.sourceId.equals("7"))) {
                // A sourceId of 5 or 7 bypasses categories entirely: the channel gets class 15,
                // keeps its input order and goes last.
                channellist.channel.channelClass = "15";
                defineChannels.add(channellist);
            } else {
                // Keyed by channel_ename, so a later channel with the same ename replaces the
                // earlier one.
                tempdList.put(channellist.channel.channel_ename, channellist);
            }
        }

        // Categories are visited in XML order. If no parse has run, categoryIDList is empty and
        // every keyed channel falls through to class 14 below.
        for (String categoryID : categoryIDList) {
            ArrayList<String> channelIDs = categoryMap.get(categoryID);
            if (channelIDs == null || channelIDs.size() <= 0)
                continue;

            // Each matched channel is removed from tempdList, so a channel listed in several
            // categories lands only in the first one. For example, if category 11 lists a and
            // category 12 lists a and b, then a gets class 11 and b gets class 12. Ids missing
            // from the input are skipped, and category ids other than 11 to 14 claim nothing.
            for (String channelID : channelIDs) {
                if ("11".equals(categoryID)) {
                    if (tempdList.containsKey(channelID)) {
                        Channellist channellist = tempdList.remove(channelID);
                        channellist.channel.channelClass = "11";
                        favoriteChannels.add(channellist);
                    }
                } else if ("12".equals(categoryID)) {
                    if (tempdList.containsKey(channelID)) {
                        Channellist channellist = tempdList.remove(channelID);
                        channellist.channel.channelClass = "12";
                        cctvChannels.add(channellist);
                    }
                } else if ("13".equals(categoryID)) {
                    if (tempdList.containsKey(channelID)) {
                        Channellist channellist = tempdList.remove(channelID);
                        channellist.channel.channelClass = "13";
                        areaChannels.add(channellist);
                    }
                } else if ("14".equals(categoryID)) {
                    if (tempdList.containsKey(channelID)) {
                        Channellist channellist = tempdList.remove(channelID);
                        channellist.channel.channelClass = "14";
                        commonChannels.add(channellist);
                    }
                }
            }
        }
        // 剩余的频道放入普通频道
        if (tempdList.size() > 0) {
            // Leftover channels are appended after the listed class-14 channels, in HashMap
            // iteration order, which does not follow input order.
            for (String key : tempdList.keySet()) {
                Channellist channellist = tempdList.get(key);
                channellist.channel.channelClass = "14";
                commonChannels.add(channellist);
            }
        }
        // The order of these calls fixes the final order of the groups in the returned list.
        list.addAll(favoriteChannels);
        list.addAll(cctvChannels);
        list.addAll(areaChannels);
        list.addAll(commonChannels);
        list.addAll(defineChannels);

        return list;
    }

    /**
     * 加载播放列表文件
     */
    public static void loadDefinedChannel(Map<String, ChannelInfo> channelList,
                                          Map<String, StreamInfo> streamList, String fileName) {
        // A missing path or a directory does nothing, and any error is only printed. Each
        // non-blank line holds a name and a stream URL, separated by an ASCII comma, else a
        // full-width comma, else one or more spaces.
        try {
            File f = new File(fileName);
            if (f.isFile() && f.exists()) {
                InputStreamReader reader = new InputStreamReader(
                        new FileInputStream(f), "UTF-8");// 考虑到编码格式
                BufferedReader br = new BufferedReader(reader);
                String lineTxt = null;
                try {

                while ((lineTxt = br.readLine()) != null) {
                    if (lineTxt.trim().length() <= 0) {
                        continue;
                    }
                    String[] str = null;
                    int strLen = 0;
                    // For example, Sports 1,URL splits on the comma into Sports 1 and URL; only
                    // the first two comma parts are ever used. News  URL has no comma, so it
                    // splits on spaces into News, an empty string and URL, and the loop below
                    // packs the non-empty parts to give strLen 2.
                    if (lineTxt.contains(",")) {
                        str = lineTxt.split(",");
                        strLen = Math.min(str.length, 2);
                    } else if (lineTxt.contains("，")) {
                        str = lineTxt.split("，");
                        strLen = Math.min(str.length, 2);
                    } else {
                        str = lineTxt.split(" ");
                        strLen = 0;
                        // Moves the non-empty tokens to the front of str, reusing the array, and
                        // counts them in strLen.
                        for (int i = 0; i < str.length; i++) {
                            if (str[i].length() > 0) {
                                str[strLen] = str[i];
                                strLen++;
                            }
                        }
                    }
                    // Lines with fewer than two parts are skipped. A space-split line with exactly
                    // three parts ignores the third.
                    if (strLen >= 2) {
                        ChannelInfo channelInfo = new ChannelInfo();
                        channelInfo.channelClass = "5";
                        channelInfo.sourceId = "1111";
                        if (strLen == 2) {
                            // All whitespace is removed from the name, so Sports 1 becomes
                            // Sports1.
                            String name = str[0].replaceAll("\\s", "");
                            channelInfo.channelName = new String(
                                    name.getBytes("UTF-8"), "UTF-8");
                            channelInfo.streamUrl = str[1].trim();
                        } else if (strLen == 3) {
                            String name = str[0].replaceAll("\\s", "");
                            channelInfo.channelName = new String(
                                    name.getBytes("UTF-8"), "UTF-8");
                            channelInfo.streamUrl = str[1].trim();
                        }

                        channelInfo.channelName = CharUtil
                                .removeIllegalCharacter(channelInfo.channelName);
                        // The channel key and the channel id both derive from the cleaned name, so
                        // two lines with the same name share one channel.
                        channelInfo.channel_ename = CharUtil
                                .stringToMD5(channelInfo.channelName);
                        channelInfo.channelId = channelInfo.channel_ename;

                        LetvLog.d(TAG, "-----channelName="
                                + channelInfo.channelName + ";length="
                                + channelInfo.channelName.length() + ";bytes="
                                + channelInfo.channelName.getBytes()
                                + ";      ename="
                                + channelInfo.channel_ename + ";          streamUrl="
                                + channelInfo.streamUrl);

                        StreamInfo streamInfo = new StreamInfo();
                        streamInfo.channelEname = channelInfo.channel_ename;
                        // The stream key combines the channel key and the URL. So one name with
                        // two URLs gives one channel and two streams, and an exact repeat of a
                        // line adds nothing.
                        streamInfo.rate = CharUtil.stringToMD5(channelInfo.channel_ename
                                + channelInfo.streamUrl);
                        streamInfo.tv = channelInfo.streamUrl;
                        streamInfo.rate_type = "1111";
                        // An existing channel keeps its ChannelInfo and only gains a stream whose
                        // key is new; a new channel adds entries to both maps.
                        if (channelList.containsKey(channelInfo.channel_ename)) {
                            if (!streamList.containsKey(streamInfo.rate)) {
                                streamList.put(streamInfo.rate, streamInfo);
                            }
                        } else {
                            streamList.put(streamInfo.rate, streamInfo);
                            channelList.put(channelInfo.channel_ename,
                                    channelInfo);
                        }
                    }

                }
                } finally {
                    // Closing the reader also closes the FileInputStream it wraps.
                    reader.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 拷贝文件 需要在assert创建相应文件
     */
    public static void copy(Context activity, String oldPath, String newPath,
                            String filename) {
        // Copies asset oldPath to newPath/filename only when that file does not yet exist; an
        // existing file, even a stale one, is left as is. mkdir creates only the last directory
        // level, so the parent of newPath must already exist.
        filename = newPath + "/" + filename;
        File file = new File(newPath);
        if (!file.exists()) {
            file.mkdir();
        }
        LetvLog.d(TAG, "copy benin filename=" + filename);
        try {
            int byteread = 0;
            File ff = new File(filename);
            if (!ff.exists()) {// 如果文件不存在
                LetvLog.d(TAG, "file not exists");
                InputStream inStream = activity.getResources().getAssets()
                        .open(oldPath); // 读入原文件
                try {
                    FileOutputStream fs = new FileOutputStream(filename);
                    try {
                        // Copies in 7 KB chunks until read returns no more bytes. The nested
                        // finally blocks close the output and then the asset stream, even when a
                        // write fails.
                        byte[] buffer = new byte[7 * 1024];
                        while ((byteread = inStream.read(buffer)) > 0) {
                            fs.write(buffer, 0, byteread);
                        }
                    } finally {
                        fs.close();
                    }
                } finally {
                    inStream.close();
                }
                LetvLog.d(TAG, "copy successful");
            } else {
                LetvLog.d(TAG, "file exists");
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
        LetvLog.d(TAG, "copy end");

    }

    /**
     * 拷贝assert 文件夹的内容以便修改
     *
     * @param oldPath  assets的相对路径
     * @param newPath  目标目录
     * @param fileName 目标文件名
     */

    public static void copyAssetsFile(Context activity, String oldPath, String newPath, String fileName) {
        // Refreshes the copy when it is missing or its length differs from the asset size; for
        // example, a 4000-byte file on disk against a 4096-byte asset is deleted and copied again.
        // The old file must be deleted first, because copy skips any file that already exists.
        File f = new File(newPath + "/" + fileName);
        long assertFileSize = getAssertFileSize(activity, oldPath);
        LetvLog.d(TAG, "copyAssetsFile");

        if (f.exists() && (f.length() == assertFileSize)) {
            LetvLog.d(TAG, "file is new");
        } else {
            if (f.exists())
                f.delete();
            copy(activity, oldPath, newPath, fileName);
        }
    }

    /**
     * 获取assets下的文件的大小
     */
    public static long getAssertFileSize(Context activity, String filePath) {
        // Returns the available() count of the opened asset stream, or 0 when the asset cannot be
        // opened.
        long lenth = 0;
        InputStream in = null;
        try {
            AssetManager asset = activity.getAssets();
            in = asset.open(filePath);
            lenth = in.available();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return lenth;
    }

}
