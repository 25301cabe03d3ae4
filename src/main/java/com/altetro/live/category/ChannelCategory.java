/*
 * A category is a code and a title, and equals compares both. A static table gives readable labels
 * for known codes and is used only by toString.
 */
package com.altetro.live.category;

import java.util.HashMap;
import java.util.Map;

public class ChannelCategory {
	public static Map<String, String> categoryMap = new HashMap<String, String>();

	static {
		categoryMap.put("0", "OFTEN_WATCH");
		categoryMap.put("1", "CATEGORY_HISTORY");
		categoryMap.put("2", "CATEGORY_FAVORITE");
		categoryMap.put("5", "CATEGORY_CUSTOM");
		categoryMap.put("11", "CATEGORY_CCTV");
		categoryMap.put("12", "CATEGORY_SLTV");
		categoryMap.put("13", "CATEGORY_HDTV");
		categoryMap.put("14", "CATEGORY_LATV");
		categoryMap.put("15", "CATEGORY_LETV");
		categoryMap.put("16", "CATEGORY_MORE");
	}

	public String code;
	public String title;

	public ChannelCategory(String code, String title) {
		this.code = code;
		this.title = title;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof ChannelCategory) {
			ChannelCategory cc = (ChannelCategory) obj;
			// The same code with a different title counts as a different category.
			return cc.code.equals(code) && cc.title.equals(title);
		} else {
			return false;
		}
	}

	@Override
	public String toString() {
		// The label is right-aligned in 16 characters, and an unknown code is shown as the code
		// itself.
		return String.format("[%s]{%16s, %s}", getClass().getSimpleName(), mapCodeToTitle(code), title);
	}

	String mapCodeToTitle(String code) {
		String res = code;
		if (categoryMap.get(code) != null) {
			res = categoryMap.get(code);
		}
		return res;
	}
}
