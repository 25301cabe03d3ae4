/*
 * Looks up a fixed set of process names whose own icon fills the whole tile in the clean list.
 * MemoryCustomCleanAdapter calls hasSystemIcon for each row to choose between that and a colored
 * tile with the icon on top.
 */
package com.renmetor.memoryclean;

import java.util.HashMap;

public class SystemIconFilterUtil {
	/**
	 * Filled once when the class loads and only ever given true values, so being in the map alone
	 * decides the result.
	 */
	private static HashMap<String,Boolean> filterHashMap = new HashMap<String,Boolean>();
			
	static{
		filterHashMap.put("com.letv.t2.setting", true);
		filterHashMap.put("com.letv.systemupgrade", true);
		filterHashMap.put("com.android.browser", true);
		filterHashMap.put("com.letv.thememanager", true);
		filterHashMap.put("com.letv.helper.main", true);
		filterHashMap.put("com.android.gallery3d", true);
		filterHashMap.put("com.letv.filemanager", true);
		filterHashMap.put("com.letv.downloads", true);
		filterHashMap.put("com.letv.weather", true);
		filterHashMap.put("cn.etouch.ecalendar", true);
		filterHashMap.put("com.letv.t2.account", true);
		filterHashMap.put("com.letv.message", true);
		filterHashMap.put("com.letv.guidescreeninfo", true);
		filterHashMap.put("com.letv.multiscreen", true);
		filterHashMap.put("com.letv.videohistory", true);
		filterHashMap.put("com.letv.feedback", true);
		filterHashMap.put("com.letv.t2.launcher", true);
		filterHashMap.put("com.letv.t2.globalsetting", true);
		filterHashMap.put("com.letv.letvmediacenter", true);
		filterHashMap.put("com.letv.calendar", true);
		filterHashMap.put("com.netease.newsreader.tv", true);
		filterHashMap.put("com.letv.smartControl",true);
		filterHashMap.put("com.letv.userguider",true);
		
	}
	
	/**
	 * A name not in the map, including null, makes get return null, which maps to false. Matching
	 * is exact and case-sensitive.
	 */
	public static boolean hasSystemIcon(String processName){
		Boolean bs = filterHashMap.get(processName);
		return bs == null?false:bs;
	}

}
