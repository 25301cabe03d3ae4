/*
 * Builds URL query strings from name/value pairs. An empty list gives "". Otherwise the result is
 * "?" followed by the pairs joined with "&". genQuery inserts names and values as they are, while
 * genEncodedQuery URL-encodes both with UTF-8.
 */
package com.altetro.jlibs.comm;

import com.altetro.jlibs.MiscUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

public class HttpUtil {

	public static String genQuery(List<NameValuePair> nvPairs) {
		String res = "";
		StringBuilder sb = new StringBuilder();
		if (nvPairs.size() > 0) {
			sb.append("?").append(pairToQuery(nvPairs.get(0)));
			// The first pair follows "?" and each later pair is prefixed with "&". Example: (q, "a
			// b") and (n, "1") give "?q=a b&n=1".
			for (int i = 1; i < nvPairs.size(); i++) {
				sb.append("&").append(pairToQuery(nvPairs.get(i)));
			}
			res = sb.toString();
		}
		return res;
	}
	
	public static String genEncodedQuery(List<NameValuePair> nvPairs) 
			throws UnsupportedEncodingException {
		String res = "";
		StringBuilder sb = new StringBuilder();
		if (nvPairs.size() > 0) {
			// Same layout, but URLEncoder turns the space into "+", giving "?q=a+b&n=1".
			sb.append("?").append(pairToEncodedQuery(nvPairs.get(0)));
			for (int i = 1; i < nvPairs.size(); i++) {
				sb.append("&").append(pairToEncodedQuery(nvPairs.get(i)));
			}
			res = sb.toString();
		}
		return res;
	}
	
	private static String encode(String str) throws UnsupportedEncodingException{
		return URLEncoder.encode(str, "utf-8");
	}
	
	private static String pairToQuery(NameValuePair pair) {
		// String.format writes a null value as the text "null".
		return String.format("%s=%s", pair.getName(), pair.getValue());
	}
	
	private static String pairToEncodedQuery(NameValuePair pair) 
			throws UnsupportedEncodingException {
		// The value goes through MiscUtil.mapNullToString before it is encoded. The name is
		// encoded directly.
		return String.format("%s=%s", encode(pair.getName()), 
				encode(MiscUtil.mapNullToString(pair.getValue())));
	}
	
}
