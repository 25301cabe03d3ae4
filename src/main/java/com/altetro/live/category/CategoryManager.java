/*
 * Keeps the ordered category list shown to the user and, for each category code, the channel ids
 * that survive filtering. The single instance starts with two fixed categories. parseConfigure
 * then appends the configured categories followed by a fixed custom one, and parseAvailChannels
 * fills categoryMap from the parsed configuration filtered by a white list. getIndex, getCategory
 * and getChannelList answer lookups against these.
 */
package com.altetro.live.category;

import com.altetro.live.data.ChannelData;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 频道分类的管理器， 是对所有xml文件的统一管理
 * 
 * <li>根据currentCode自动找到index</li>
 */
public class CategoryManager {

	private static final String TAG = CategoryManager.class.getSimpleName();

	static CategoryManager instance;

	public static CategoryManager getInstance() {
		if (instance == null) {
			instance = new CategoryManager();
			instance.initCategories();
		}
		return instance;
	}

	// 常用的CategoryCode
	private String currentCode = "11";

	private List<Object> mObservers = new ArrayList<Object>();

	private List<ChannelCategory> categoryList = new ArrayList<ChannelCategory>(); // 频道分类列表

	public Map<String, List<String>> categoryMap = new HashMap<String, List<String>>();

	public List<ChannelCategory> getCategoryList() {
		return categoryList;
	}

	public int getCurrentIndex() {
		return getIndex(currentCode);
	}

	public String getCurrentCode() {
		return currentCode;
	}

	public void setCurrentCode(String currentCode) {
		this.currentCode = currentCode;
	}

	private void initCategories() {
		getCategoryList().add(new ChannelCategory("0", "常看"));
		getCategoryList().add(new ChannelCategory("2", "收藏"));
	}

	/***
	 * 
	 * @param channelWhiteList
	 *            可用频道列表
	 * @param mergedChannels
	 *            合并后的频道列表
	 */
	public void parseAvailChannels(List<String> channelWhiteList, List<String> mergedChannels) {

		// A NullPointerException results if CategoryConfig.categoryList is still null, so the
		// configuration must be parsed before this call.
		for (ChannelCategory cc : CategoryConfig.categoryList) {
			List<String> enameList = parseChannels(channelWhiteList, cc.code);
			// Adds each kept id to mergedChannels at most once, preserving the order in which ids
			// were first seen.
			unite(mergedChannels, enameList);

			categoryMap.put(cc.code, enameList);
		}
	}

	private void unite(List<String> dstList, List<String> srcList) {
		for (String ename : srcList) {
			if (!dstList.contains(ename)) {
				dstList.add(ename);
			}
		}
	}

	/*** 通过类别余生某个分类下的频道 */
	private List<String> parseChannels(List<String> filteredChannels, String category) {
		List<String> channelList = new ArrayList<String>();
		if (CategoryConfig.categoryList != null) {
			for (ChannelCategory c : CategoryConfig.categoryList) {
				if (c.code.equals(category)) {
					List<String> enameList = CategoryConfig.categoryMap.get(c.code);
					for (String ename : enameList) {
						// Keeps the configured order and drops ids that are not in the white list.
						if (filteredChannels.contains(ename)) {
							channelList.add(ename);
						}
					}
				}
			}

		}
		return channelList;
	}

	public void parseConfigure(InputStream is) {
		try {
			CategoryConfig.parseConfiguration(is);
			// The resulting order is fixed categories, then configured ones, then the custom
			// category, and getIndex depends on it.
			getCategoryList().addAll(CategoryConfig.categoryList);
			// 自定义频道添加到categories中
			getCategoryList().add(new ChannelCategory("5", "自定义"));
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
	}

	public String getCategory(ChannelData channelData) {
		for (ChannelCategory cc : categoryList) {
			List<String> enameList = categoryMap.get(cc.code);
			if (enameList != null) {
				if (enameList.contains(channelData.getEname())) {
					return cc.code;
				}
			}
		}
		// A channel in no category falls back to code 11, the same as the default currentCode.
		return "11";
	}

	/**
	 * 做一些deleted的工作
	 */
	public void removeBlackChannels(List<String> enameList) {
		if (CategoryConfig.blackList != null) {
			// Changes the caller's list in place, and does nothing when the configuration had no
			// delete section.
			enameList.removeAll(CategoryConfig.blackList);
		}
	}

	public int getIndex(String currentCategory) {
		// Returns the position of the first matching code. With no match it returns the last
		// index, for example 3 for four categories, and -1 for an empty list.
		int index = -1;
		for (ChannelCategory cc : categoryList) {
			++index;
			if (cc.code.equals(currentCategory)) {
				break;
			}
		}
		return index;
	}

	public List<String> getChannelList(String category) {
		// Returns null for codes that parseAvailChannels never filled.
		return categoryMap.get(category);
	}
}
