/*
 * Turns a download URL into a fixed-length hex name by MD5, falling back to the hex String hash
 * when MD5 or UTF-8 is unavailable.
 */
package com.nortator.tvos.appstore.ranklistsdk.application.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 由下载地址生成文件名用的散列
 */
public final class UrlHashUtil {

	private UrlHashUtil() {
	}

	/**
	 * Lower-case hex MD5 of the URL's UTF-8 bytes, 32 characters; "" for a null URL.
	 */
	public static String hash(String url) {
		if (url == null) {
			return "";
		}
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] digest = md5.digest(url.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				// Masking after the shift drops the sign bits of negative bytes: 0xff is -1, and
				// (-1 >> 4) & 0xf is 15, giving 'f'.
				sb.append(Character.forDigit((b >> 4) & 0xf, 16));
				sb.append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			return Integer.toHexString(url.hashCode());
		} catch (java.io.UnsupportedEncodingException e) {
			return Integer.toHexString(url.hashCode());
		}
	}
}
