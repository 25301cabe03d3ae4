/*
 * Maps a null string to the empty string and returns other strings unchanged.
 */
package com.nortator.tvos.appstore.ranklistsdk.application.util;

public final class StringUtil {
	public static String nullToEmpty(String str) {
		if (null == str)
			return "";
		return str;
	}

}
