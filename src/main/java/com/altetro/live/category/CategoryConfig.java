/*
 * Reads a category configuration from XML and custom channels from plain text, and publishes the
 * results through static fields. parseConfiguration walks the XML with a pull parser and builds an
 * ordered category list, a map from category code to channel ids and an optional black list, then
 * assigns all three together. parseCustomChannels reads the non-blank lines and passes each to
 * parseLine, which splits it into a name and a stream URL and adds a stream to a channel in the
 * caller's map.
 */
package com.altetro.live.category;

import com.altetro.jlibs.log.ActivityLog;
import com.altetro.jlibs.log.JLog;
import com.altetro.live.data.ChannelData;
import com.altetro.live.data.CustomChannel;
import com.altetro.live.data.StreamData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 处理配置文件,返回不包含'常用','直播历史'的的频道列表
 */
public class CategoryConfig {

	public static String TAG = CategoryConfig.class.getSimpleName();

	public static List<ChannelCategory> categoryList;
	public static Map<String, List<String>> categoryMap;

	/** 不想要的列表 */
	public static List<String> blackList;

	/**
	 * 逻辑说明:每个category的code唯一
	 */
	public static void parseConfiguration(InputStream is) throws XmlPullParserException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xmlParser = factory.newPullParser();

		final String XML_TAG_SORT = "sort";
		final String XML_TAG_CATEGORY = "category";
		final String XML_TAG_CHANNEL = "channel";
		final String XML_TAG_DELETE = "delete";
		final String XML_TAG_ID = "id";
		final String XML_TAG_NAME = "name";

		// Results are built in locals and assigned to the static fields only at the end, so the
		// static fields keep their previous values until parsing stops.
		List<ChannelCategory> categoryList = new ArrayList<ChannelCategory>();
		Map<String, List<String>> categoryMap = new HashMap<String, List<String>>();

		ChannelCategory cc = null;
		List<String> enameList = null;
		// Stays null unless a delete tag appears; once it exists, every later channel id goes into
		// it instead of the current category.
		List<String> blackList = null;
		try {
			xmlParser.setInput(new InputStreamReader(is, "utf-8"));
			int evtType = xmlParser.getEventType();

			while (evtType != XmlPullParser.END_DOCUMENT) {
				String tag = xmlParser.getName();
				switch (evtType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if (tag.equals(XML_TAG_SORT)) {
						// 一般情况下，只允许解析一份配置文件
						categoryList.clear();
						categoryMap.clear();
					} else if (tag.equals(XML_TAG_CATEGORY)) {
						String categoryCode = xmlParser.getAttributeValue(null, XML_TAG_ID);
						String categoryTitle = xmlParser.getAttributeValue(null, XML_TAG_NAME);
						// 创建新的分类
						cc = new ChannelCategory(categoryCode, categoryTitle);
						enameList = new ArrayList<String>();
					} else if (tag.equals(XML_TAG_CHANNEL)) {
						String id = xmlParser.getAttributeValue(null, XML_TAG_ID);
						if (blackList == null) {
							// Channel tags that come before the first category tag are dropped,
							// because enameList is still null.
							if (enameList != null) {
								enameList.add(id);
							}
						} else {
							blackList.add(id);
						}
					} else if (tag.equals(XML_TAG_DELETE)) {
						blackList = new ArrayList<String>();
					}
					break;
				case XmlPullParser.END_TAG:
					if (tag.equalsIgnoreCase(XML_TAG_CATEGORY)) {
						// 只添加一个不相同的
						if (!categoryList.contains(cc)) {

							// contains relies on ChannelCategory.equals, so a repeated category
							// with the same code and title is skipped and keeps the channel list
							// from its first occurrence.
							categoryList.add(cc);
							categoryMap.put(cc.code, enameList);
						}
					}
					break;
				case XmlPullParser.TEXT:
					break;
				default:
					break;
				}
				evtType = xmlParser.next();
			}
		} catch (Exception e) {
			// A parse error is only logged, and the lists built so far are still published below,
			// so a broken file can leave partial categories.
			JLog.e(TAG, "parseConfiguration: cause Exception");
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		CategoryConfig.categoryList = categoryList;
		CategoryConfig.categoryMap = categoryMap;

		CategoryConfig.blackList = blackList;
	}

	public static void parseCustomChannels(InputStream is, Map<String, ChannelData> channelMap) {
		try {

			List<String> lines = new ArrayList<String>();
			InputStreamReader read = new InputStreamReader(is, "UTF-8");
			BufferedReader bufferedReader = new BufferedReader(read);
			String lineTxt = null;

			while ((lineTxt = bufferedReader.readLine()) != null) {
				if (lineTxt.trim().length() > 0) {
					lines.add(lineTxt);
				}
			}

			read.close();

			ActivityLog aLog = new ActivityLog("parse lines");
			for (String line : lines) {
				parseLine(line, channelMap);
			}
			JLog.d(TAG, aLog.toString());

		} catch (Exception e) {
			// An exception on any line stops the remaining lines, and channels already added stay
			// in the map.
			e.printStackTrace();
		}
	}

	public static void parseCustomChannels(String filePath, Map<String, ChannelData> channelMap) {
		try {
			File file = new File(filePath);
			// A missing path or a directory is ignored and leaves channelMap unchanged.
			if (file.isFile() && file.exists()) {
				parseCustomChannels(new FileInputStream(file), channelMap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void parseLine(String lineTxt, Map<String, ChannelData> channelMap) throws UnsupportedEncodingException {
		String channelName = null;
		String channelStreamUrl = null;

		String[] txt = null;
		int num = 0;

		// An ASCII comma takes precedence over a full-width comma, which takes precedence over
		// spaces. For either comma only the first two fields are used, so "A,B,C" gives name A and
		// URL B.
		if (lineTxt.contains(",")) {
			txt = lineTxt.split(",");
			num = Math.min(txt.length, 2);
		} else if (lineTxt.contains("，")) {
			txt = lineTxt.split("，");
			num = Math.min(txt.length, 2);
		} else {
			txt = lineTxt.split(" ");
			// 去掉连续空格产生的空项
			for (int i = 0; i < txt.length; i++) {
				// Moves the non-empty tokens to the front so that num counts them; "CCTV  1 url"
				// becomes CCTV, 1, url with num 3.
				if (!txt[i].isEmpty()) {
					txt[num] = txt[i];
					num++;
				}
			}
		}

		if (num >= 2) {
			if ( num == 2 ){
				// All whitespace is stripped from the name, so "CCTV 1" and "CCTV1" lead to the
				// same lookup.
				channelName=new String(txt[0].replaceAll("\\s", "").getBytes("UTF-8"),"UTF-8");
				channelStreamUrl=txt[1].trim();
			}
			else {
				// With more than two space-separated tokens, all but the last are joined into the
				// name and the last is the URL, so the example above yields name CCTV1 and URL
				// url.
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < num - 1; i++) sb.append(txt[i]);
				channelName=new String(sb.toString().replaceAll("\\s", "").getBytes("UTF-8"),"UTF-8");
				channelStreamUrl=txt[num - 1].trim();
			}
			// An existing channel is found by genEname of the name, and a new one is created
			// otherwise; either way it is stored under its getEname key after the stream is added.
			CustomChannel channel = (CustomChannel) channelMap.get(CustomChannel.genEname(channelName));
			if (channel == null) {
				// 创建频道
				channel = new CustomChannel(channelName);
				JLog.d(TAG, channel.toString());
			}

			JLog.d(TAG, "");
			JLog.d(TAG, channel.toString());

			// 频道数据
			StreamData stream = new StreamData();
			stream.tv = channelStreamUrl;
			stream.rate_type = "1111";
			channel.add(stream);

			channelMap.put(channel.getEname(), channel);
		}
	}

}
