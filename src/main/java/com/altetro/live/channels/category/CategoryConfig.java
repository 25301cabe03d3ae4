/*
 * Loads channel category settings from an XML stream into three shared static fields, and reads
 * plain-text custom channel lists into a caller-supplied channel map. parseConfiguration fills the
 * category order, the category-to-channel map and the optional blacklist, which CategoryManager
 * later reads. It must run before those fields are used, since they start out null.
 * parseCustomChannels reads every non-blank line first, then hands each line to parseLine, which
 * splits out a title and a stream address and adds a stream to a new or existing custom channel.
 */
package com.altetro.live.channels.category;

import com.altetro.jlibs.log.ActivityLog;
import com.altetro.jlibs.log.JLog;
import com.altetro.live.channels.data.ChannelData;
import com.altetro.live.channels.data.CustomChannel;
import com.altetro.live.channels.stream.StreamData;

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

public class CategoryConfig {
	public static String TAG = CategoryConfig.class.getSimpleName();

	public static List<String> blackList;//不可用频道
	public static List<String> categoryList;
	public static Map<String, List<String>> categoryMap;

	/**
	 * 分类配置文件XML
	 * @param is
	 * @throws XmlPullParserException
	 */
	public static void parseConfiguration(InputStream is) throws XmlPullParserException{
		XmlPullParserFactory factory;
		factory = XmlPullParserFactory.newInstance();

		factory.setNamespaceAware(true);

		XmlPullParser xmlParser = factory.newPullParser();
		
		List<String> categoryList = new ArrayList<String>();
		Map<String, List<String>> categoryMap = new HashMap<String, List<String>>();
		// Stays null until a delete start tag appears. From then on, every channel element, inside
		// a category or not, goes to this list instead of a category.
		List<String> blackList = null;//不可用频道

		try {
			String XML_TAG_SORT = "sort";
			String XML_TAG_CATEGORY = "category";
			String XML_TAG_CHANNEL = "channel";
			String XML_TAG_DELETE = "delete";
			String XML_TAG_ID = "id";

			xmlParser.setInput(new InputStreamReader(is, "utf-8"));
			int evtType = xmlParser.getEventType();

			String tag;

			List<String> enameList = null;
			String category = null;

			while (evtType != XmlPullParser.END_DOCUMENT) {
				tag = xmlParser.getName();

				switch (evtType) {
				case XmlPullParser.START_TAG:
					if (tag.equals(XML_TAG_SORT)) {
						categoryList.clear();
						categoryMap.clear();

					} else if (tag.equals(XML_TAG_CATEGORY)) {
						category = xmlParser.getAttributeValue(null, XML_TAG_ID);
						enameList = new ArrayList<String>();

					} else if (tag.equals(XML_TAG_CHANNEL)) {
						String id = xmlParser.getAttributeValue(null, XML_TAG_ID);
						if(blackList == null){
							if (enameList != null) enameList.add(id);
						}else{
							blackList.add(id);
						}

					} else if (tag.equals(XML_TAG_DELETE)) {
						blackList = new ArrayList<String>();
					}
					break;
				case XmlPullParser.END_TAG:
					if (tag.equalsIgnoreCase(XML_TAG_CATEGORY)) {
						// Duplicate category ids keep their first channel list and drop the later
						// one, so ids 11, 12, 11 give categoryList [11, 12].
						if (categoryList.contains(category)) break;
						categoryList.add(category);
						categoryMap.put(category, enameList);
					}
					break;
				default:
					break;
				}
				evtType = xmlParser.next();
			}
		} catch (Exception e) {
			JLog.e(TAG, "parseConfiguration: cause Exception");
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// The fields are replaced even after a parse error, so they hold whatever was read before
		// the failure. Errors from creating the factory or parser propagate before the try block
		// and leave the old values in place.
		CategoryConfig.categoryList = categoryList;
		CategoryConfig.categoryMap = categoryMap;
		CategoryConfig.blackList = blackList;
	}

	/**
	 * 解析自定义频道流文件 
	 * @param is
	 * @param channelMap
	 */
	public static void parseCustomChannels(InputStream is, Map<String, ChannelData> channelMap) {
		try {
			List<String> lines = new ArrayList<String>();
			String encoding = "UTF-8";
			InputStreamReader read = new InputStreamReader(is, encoding);// 考虑到编码格式
			BufferedReader bufferedReader = new BufferedReader(read);
			String lineTxt = null;
			while ((lineTxt = bufferedReader.readLine()) != null) {
				if(lineTxt.trim().length() <= 0) continue;
				lines.add(lineTxt);
			}
			read.close();

			ActivityLog aLog = new ActivityLog("parse lines");
			// All lines are read and the reader closed before parsing starts. An exception from
			// any line stops the remaining lines and is only printed.
			for(String line: lines){
				parseLine(line, channelMap);	
			}
			JLog.d(TAG, aLog.toString());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static void parseCustomChannels(String filePath, Map<String, ChannelData> channelMap) {
		try{
			File file = new File(filePath);
			if(file.isFile() && file.exists()){
				parseCustomChannels(new FileInputStream(file), channelMap);
			}

		}catch (Exception e){
			e.printStackTrace();
		}
	}

	private static void parseLine(String lineTxt, Map<String, ChannelData> channelMap) throws UnsupportedEncodingException {
		String[] txt;
		int num=0;
		// An ASCII comma is tried first, then a full-width comma, then spaces. With commas only
		// the first two fields count, so A,B,C gives title A and stream B. With spaces, empty
		// pieces from repeated spaces are packed to the front and num counts the rest.
		if (lineTxt.contains(",")) {
			txt = lineTxt.split(",");
			num = Math.min(txt.length, 2);
		} else if(lineTxt.contains("，")) {
			txt = lineTxt.split("，");
			num = Math.min(txt.length, 2);
		}else {
			txt = lineTxt.split(" ");
			for(int i=0; i<txt.length; i++){
				if(txt[i].length() > 0){
					txt[num++] = txt[i];
				}
			}
		}
		if(num < 2) return;
		String title = null;
		String streamUrl = null;
		if (num == 2) {
			title = new String(txt[0].replaceAll("\\s", "").getBytes("UTF-8"), "UTF-8");
			streamUrl = txt[1].trim();

		}else{
			// With more than two space-separated pieces, all but the last form the title: for A B
			// C U, num is 4, the title is ABC and the stream is U.
			StringBuilder sb = new StringBuilder();
			for(int i=0; i<num-1; i++) sb.append(txt[i]);
			title = new String(sb.toString().replaceAll("\\s", "").getBytes("UTF-8"), "UTF-8");
			streamUrl = txt[num-1].trim();
		}
		// The cast assumes any entry under this key is a CustomChannel. A title already present
		// under genEname(title) adds one more stream to that channel instead of creating a new
		// one.
		CustomChannel channel = (CustomChannel)channelMap.get(CustomChannel.genEname(title));
		if(channel == null) {
			channel = new CustomChannel(title);
			JLog.d(TAG, channel.toString());
		}
		JLog.d(TAG, "");
		JLog.d(TAG, channel.toString());

		StreamData stream = new StreamData();
		stream.tv = streamUrl;
		stream.rate_type = "1111";
		channel.add(stream);
		channelMap.put(channel.getEname(), channel);
	}
}
