/*
 * Keeps one shared instance holding nine display categories and a map from category code to
 * channel enames, built from the static tables that CategoryConfig.parseConfiguration fills.
 * getInstance creates the instance on first call and adds the categories in display order, which
 * getIndex and getCategory rely on. parseAvailChannels must run after the configuration is parsed:
 * it filters each configured category by the available channels and stores the results, which the
 * other lookups then read.
 */
package com.altetro.live.channels.category;

import com.altetro.jlibs.log.JLog;
import com.altetro.live.channels.data.ChannelData;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class CategoryManager {

	private static final String TAG = CategoryManager.class.getSimpleName();
	static CategoryManager instance = null;
	private String currentCode = ChannelCategory.CATEGORY_CCTV;
	private List<Object> mObservers = new ArrayList<Object>();

	private List<ChannelCategory> categoryList = new ArrayList<ChannelCategory>();

	//所有分类的频道
	public Map<String, List<String>> categoryMap = new HashMap<String, List<String>>();

	public static CategoryManager getInstance()
	{
		if (instance == null)
		{
			instance = new CategoryManager();
			instance.initCategories();
		}

		return instance;
	}

	private void initCategories()
	{
		getCategoryList().add(new ChannelCategory(ChannelCategory.CATEGORY_HISTORY, "历史"));
		getCategoryList().add(new ChannelCategory(ChannelCategory.CATEGORY_FAVORITE, "收藏"));
		getCategoryList().add(new ChannelCategory(ChannelCategory.CATEGORY_CCTV, "央视"));
		getCategoryList().add(new ChannelCategory(ChannelCategory.CATEGORY_SLTV, "卫视"));
		getCategoryList().add(new ChannelCategory(ChannelCategory.CATEGORY_HDTV, "高清"));
		getCategoryList().add(new ChannelCategory(ChannelCategory.CATEGORY_LATV, "地方"));
		getCategoryList().add(new ChannelCategory(ChannelCategory.CATEGORY_LETV, "乐视"));
		getCategoryList().add(new ChannelCategory(ChannelCategory.CATEGORY_MORE, "更多"));
		getCategoryList().add(new ChannelCategory(ChannelCategory.CATEGORY_CUSTOM, "自定义"));
	}

	/**
	 * 解析可用频道列表
	 * @param channelWhiteList
	 * @param letvChannels
	 * @param mergeList
	 */
	public void parseAvailChannels(List<String> channelWhiteList, List<String> letvChannels, List<String> mergeList)
	{
		// Whitelist order is kept and letv channels are taken out here, so they reach the map only
		// through their own list.
		List<String> sortedEnameList = new ArrayList<String>();
		for(String ename: channelWhiteList){
			if(!letvChannels.contains(ename)){
				sortedEnameList.add(ename);
			}
		}

		List<String> CCTVChannels = parseChannels(sortedEnameList, ChannelCategory.CATEGORY_CCTV);
		List<String> SLTVChannels = parseChannels(sortedEnameList, ChannelCategory.CATEGORY_SLTV);
		List<String> HDTVChannels = parseChannels(sortedEnameList, ChannelCategory.CATEGORY_HDTV);
		List<String> LATVChannels = parseChannels(sortedEnameList, ChannelCategory.CATEGORY_LATV);
		List<String> moreChannelsList = parseChannels(sortedEnameList, ChannelCategory.CATEGORY_MORE);

		// mergeList gathers each categorized ename once, in the order CCTV, SLTV, HDTV, LATV,
		// letv, MORE. Entries already in it are kept and not repeated.
		unite(mergeList, CCTVChannels);
		unite(mergeList, SLTVChannels);
		unite(mergeList, HDTVChannels);
		unite(mergeList, LATVChannels);
		unite(mergeList, letvChannels);
		unite(mergeList, moreChannelsList);

		categoryMap.put(ChannelCategory.CATEGORY_CCTV, CCTVChannels);
		categoryMap.put(ChannelCategory.CATEGORY_SLTV, SLTVChannels);
		categoryMap.put(ChannelCategory.CATEGORY_HDTV, HDTVChannels);
		categoryMap.put(ChannelCategory.CATEGORY_LATV, LATVChannels);
		categoryMap.put(ChannelCategory.CATEGORY_LETV, letvChannels);
		categoryMap.put(ChannelCategory.CATEGORY_MORE, moreChannelsList);

		// Only whitelisted channels that ended up in mergeList count as categorized, and the rest
		// are just logged.
		List<String> noCategorized = new ArrayList<String>();

		for(String channel: sortedEnameList){
			if(!mergeList.contains(channel)) noCategorized.add(channel);
		}

		if(noCategorized.size() > 0){
			JLog.d(TAG, "no categorized channels: ");
			for(String channel: noCategorized){
				JLog.d(TAG, channel);
			}	
		}
	}

	private void unite(List<String> superset, List<String> subset){
		for(String ename: subset){
			if(!superset.contains(ename)) superset.add(ename);	
		}
	}

	/**
	 * 获取指定的分类
	 * @param channelWhiteList
	 * @param category
	 * @return
	 */
	private List<String> parseChannels(List<String> channelWhiteList, String category)
	{
		List<String> channelEnames = new ArrayList<String>();
		// Reads the static tables directly, so it throws a NullPointerException if
		// parseConfiguration has never run. A category absent from the configuration yields an
		// empty list. The result follows the configuration's order, not the whitelist's.
		for (String c : CategoryConfig.categoryList){
			if(c.equals(category)){
				List<String> ennameList = CategoryConfig.categoryMap.get(c);
				for(String ename: ennameList){
					if(channelWhiteList.contains(ename)){
						channelEnames.add(ename);
					}
				}
			}
		}
		return channelEnames;
	}

	/**
	 * 解析XML
	 * @param is
	 */
	public void parseConfigure(InputStream is) {
		try {
			CategoryConfig.parseConfiguration(is);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
	}

	public List<ChannelCategory> getCategoryList()
	{
		return categoryList;
	}

	public int getCurrentIndex() {
		return getIndex(this.currentCode);
	}

	public String getCurrentCode() {
		return currentCode;
	}

	public void setCurrentCode(String currentCode) {
		this.currentCode = currentCode;
	}

	public String getCategory(ChannelData channelData) {
		List<String> list = null;
		// Categories are checked in display order and those without a map entry are skipped, so a
		// channel listed under several codes gets the first match. CCTV is the fallback when none
		// lists it.
		for (ChannelCategory cc : categoryList) {
			list = categoryMap.get(cc.code);
			if (list != null && list.contains(channelData.getEname()))
				return cc.code;
		}
		return ChannelCategory.CATEGORY_CCTV;
	}

	public void removeBlackChannels(List<String> mChannelsList) {
		// 配置中没有 delete 节点时黑名单为 null
		if (CategoryConfig.blackList != null)
			mChannelsList.removeAll(CategoryConfig.blackList);
	}

	public int getIndex(String currentCategory) {
		// For a matching code the result is its position, so code 11 gives 2. For an unknown code
		// the loop runs out and the last index is returned, 8 with the nine default categories.
		int index = -1;
		for (ChannelCategory cc : categoryList) {
			index++;
			if (cc.code.equals(currentCategory))
				break;
		}
		return index;
	}

	public List<String> getChannelList(String category) {
		// Returns the stored list itself, or null for a code with no entry.
		return categoryMap.get(category);
	}

}
