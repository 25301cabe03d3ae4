/*
 * Pairs a category code with its display title; a static table maps each code to its constant's
 * name for toString.
 */
package com.altetro.live.channels.category;

import java.util.HashMap;
import java.util.Map;

public class ChannelCategory
{
	public String code;
	public String title;
	/**
	 * Filled once by the static block below and read only by toString.
	 */
	public static Map<String, String> categoryMap = new HashMap<String, String>();

	public ChannelCategory(String code, String title)
	{
		this.code = code;
		this.title = title;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj instanceof ChannelCategory)
		{
			ChannelCategory cc = (ChannelCategory)obj;
			// Both code and title must match; the same code with a different title is not equal.
			if(cc.code.equals(this.code) && cc.title.equals(this.title))
				return true;
		}

		return false;
	}

	public static final String CATEGORY_HISTORY = "1";// history
	public static final String CATEGORY_FAVORITE = "2";// favorite
	public static final String CATEGORY_CUSTOM = "5";// custom
	public static final String CATEGORY_CCTV = "11";// CCTV
	public static final String CATEGORY_SLTV = "12";// STATION LEVEL TV
	public static final String CATEGORY_HDTV = "13";// HD
	public static final String CATEGORY_LATV = "14";// Local Area TV
	public static final String CATEGORY_LETV = "15";// LETV
	public static final String CATEGORY_MORE = "16";// MORE


	static{
		categoryMap.put(CATEGORY_HISTORY, "CATEGORY_HISTORY");
		categoryMap.put(CATEGORY_FAVORITE, "CATEGORY_FAVORITE");
		categoryMap.put(CATEGORY_CUSTOM, "CATEGORY_CUSTOM");
		categoryMap.put(CATEGORY_CCTV, "CATEGORY_CCTV");
		categoryMap.put(CATEGORY_SLTV, "CATEGORY_SLTV");
		categoryMap.put(CATEGORY_HDTV, "CATEGORY_HDTV");
		categoryMap.put(CATEGORY_LATV, "CATEGORY_LATV");
		categoryMap.put(CATEGORY_LETV, "CATEGORY_LETV");
		categoryMap.put(CATEGORY_MORE, "CATEGORY_MORE");
	}

	@Override
	public String toString() {
		// The name is right-aligned in 16 characters: code 11 prints its 13-character name after
		// three spaces, and a code missing from the table prints null.
		return String.format("[%s]{%16s, %s}", getClass().getSimpleName(),categoryMap.get(code), title);
	}
}
