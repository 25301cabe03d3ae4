/*
 * Builds the search endpoint URL, with the list of requested fields embedded in its path.
 */
package com.altetro.video.search;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Search {
	private static String api = "http://api.hdtv.letv.com/iptv/api/box/ns/";

	public static String getApi() {
		String res = "";
		String tvNeedParams = "name|subName|poster20|postS1|viewPic|categoryName|videoType|videoPic|aid|vid|url|category|pushFlag|src|dataType|live_list|starSrc|sid";
		try {
			// URL-encoding turns each pipe into %7C before the .json suffix is appended.
			res = api + URLEncoder.encode(tvNeedParams, "utf-8") + ".json";
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return res;
	}

}
