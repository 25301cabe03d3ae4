/*
 * Converts text between half-width ASCII characters 33 to 126 and their full-width forms 65281 to
 * 65374, which lie exactly CONVERT_STEP apart. The class also pads small numbers, hashes text to
 * MD5 hex, strips U+FEFF characters, URL-encodes text and turns backslash-u hex escapes into
 * characters. The methods keep no state beyond the constants. formatString passes its result
 * through bj2qj, and toMD5 and formatNumber hand off to stringToMD5 and integerToString.
 */
package com.altetro.jlibs.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * 字符处理工具
 */
public class CharUtil {
	static final char SBC_SPACE = 12288;// 全角空格
	static final char DBC_SPACE = 32;// 半角空格
	static final char SBC_CHAR_START = 65281;// 全角!
	static final char SBC_CHAR_END = 65374;// 全角～
	static final char DBC_CHAR_START = 33;// 半角!
	static final char DBC_CHAR_END = 126;// 半角～
	/**
	 * Offset between each half-width char and its full-width form, e.g. '!' 33 + 65248 = 65281.
	 */
	static final int CONVERT_STEP = 65248;// 全角半角转换间隔

	/**
	 * Half-width spaces are dropped rather than widened, and chars outside 33 to 126 pass through
	 * unchanged; e.g. "A b" becomes "Ａｂ" ('A' 65 becomes 65313). Null is returned as null.
	 */
	public static String bj2qj(String src) {
		if (src == null) {
			return src;
		}
		StringBuilder buf = new StringBuilder(src.length());
		char[] ca = src.toCharArray();
		for (int i = 0; i < ca.length; i++) {
			if (ca[i] == DBC_SPACE) {
				continue;
			}else if (ca[i] >= DBC_CHAR_START && ca[i] <= DBC_CHAR_END) {
				buf.append((char) (ca[i] + CONVERT_STEP));
			}else{
				buf.append(ca[i]);
			}
		}
		return buf.toString();
	}

	/**
	 * Reverses bj2qj for 65281 to 65374 and also turns the full-width space into ' '; e.g. 'Ａ'
	 * 65313 − 65248 = 65. Null is returned as null.
	 */
	public static String qj2bj(String src) {
		if (src == null) {
			return src;
		}

		StringBuilder buf = new StringBuilder(src.length());
		char[] ca = src.toCharArray();
		for (int i = 0; i < src.length(); i++) {
			if (ca[i] >= SBC_CHAR_START && ca[i] <= SBC_CHAR_END) { 
                buf.append((char) (ca[i] - CONVERT_STEP));
            } else if (ca[i] == SBC_SPACE) { 
                buf.append(' ');
            } else {
            	buf.append(ca[i]);
            }
		}
		return buf.toString();
	}
	
	/**
	 * Unlike bj2qj, spaces become full-width spaces, and every other char below 127 is shifted up
	 * by CONVERT_STEP, so 'a' (97) becomes 65345. A null input throws NullPointerException.
	 */
	public static String ToSBC(String input) {
		char c[] = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == ' ') {
				c[i] = SBC_SPACE;
			} else if (c[i] < 127)
				c[i] = (char) (c[i] + CONVERT_STEP);
		}
		return new String(c);
	}

	public static String ToDBC(String input) {
		char c[] = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == SBC_SPACE) {
				c[i] = DBC_SPACE;
				continue;
			}

			// Both bounds are exclusive, which gives the same 65281 to 65374 range as
			// SBC_CHAR_START to SBC_CHAR_END.
			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - CONVERT_STEP);
		}
		return new String(c);
	}
	
	/**
	 * bq[8] to bq[12] are replaced with the empty ec[8], and '·' and '……' are mapped to ec[10] and
	 * ec[11]; replaceAll treats each pattern as a regex. The result is then broken with newlines
	 * and widened by bj2qj, which drops half-width spaces but keeps newlines because char 10 is
	 * outside 33 to 126.
	 */
	public static String formatString(String text, int perPrintLength) {
		String[] bq = { "，", "！", "。", "《", "》", "（", "）", "：", " ", "“", "”",
				"‘", "’", "·", "……" }, ec = { ",", "!", ".", "<<", ">>", "(",
				")", ":", "", "\"", "・", "～" };
		String temp = text.replaceAll(bq[8], ec[8]).replaceAll(bq[9], ec[8])
				.replaceAll(bq[10], ec[8]).replaceAll(bq[11], ec[8])
				.replaceAll(bq[12], ec[8]).replaceAll(bq[13], ec[10])
				.replaceAll(bq[14], ec[11]);
		List<String> temps = new ArrayList<String>();
		char[] tempc = temp.toCharArray();
		for (int i = 0; i < tempc.length; i++) {
			// With perPrintLength 3, "abcdefg" becomes "abc\ndef\ng", and no newline goes before
			// index 0. perPrintLength must be positive: with zero, i % 0 throws
			// ArithmeticException at the second char.
			if (i != 0 && i % perPrintLength == 0) {
				temps.add("\n");
				temps.add(tempc[i] + "");
			} else {
				temps.add(tempc[i] + "");
			}
		}
		StringBuilder sb = new StringBuilder();
		for (String t : temps) {
			sb.append(t);
		}
		return bj2qj(sb.toString());
	}
	
	/**
	 * 将一个0~999的整数转换成字符串，例如num=1转换为“001”
	 * @param num
	 * @return
	 */
	public static String integerToString(int num) {
		// Pads to three digits only for 0 to 99: 7 gives "007" and 42 gives "042". Negatives and
		// values of 100 or more are returned unpadded, e.g. -5 gives "-5".
		if ((num >= 0) && (num < 10)) {
			return "00" + String.valueOf(num);
		} else if ((num >= 10) && (num < 100)) {
			return "0" + String.valueOf(num);
		} else {
			return String.valueOf(num);
		}
	}
	
	/**
	 * 字符串转MD5加密
	 * @param that
	 * @return
	 */
	public static String stringToMD5(String that) {
		String result = null;
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			// A null input throws NullPointerException here; the two checked failures below are
			// printed and leave result null.
			byte[] bs = md5.digest( that.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(bs.length << 1);
			for (byte b : bs) {
				// Masking turns the signed byte into 0 to 255, and values below 16 get a leading
				// "0" so each byte yields two hex digits: -1 gives "ff", 10 gives "0a", 32 chars
				// in all.
				int value = b & 0xff;
				if (value < 16) {
					sb.append("0");
				}
				sb.append(Integer.toHexString(value));
			}
			result = sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 去除非法字符，如BOM头
	 * @param text
	 * @return
	 */
	public static String removeIllegalCharacter(String text) {
		// Drops every U+FEFF anywhere in the text, not only a leading one; a null text throws
		// NullPointerException.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == '\uFEFF') {
				continue;
			}
			sb.append(text.charAt(i));
		}
		return sb.toString();
	}

	/**
	 * The lowercase 32-character MD5 of the text, the same as stringToMD5.
	 */
	public static String toMD5(String text) {
		return stringToMD5(text);
	}

	/**
	 * The number shown for the channel at 0-based index num: the 1-based number that plays it when
	 * typed, padded as integerToString pads it (index 0 shows "001").
	 */
	public static String formatNumber(int num) {
		return integerToString(num + 1);
	}

	/**
	 * URL-encodes the text as UTF-8; null stays null.
	 */
	public static String encodeUrl(String text) {
		if (text == null) {
			return null;
		}
		try {
			// URLEncoder encodes spaces as '+' rather than %20.
			return java.net.URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	/**
	 * Turns each escaped "\\uXXXX" in the text into its character; the rest is kept as it is.
	 */
	public static String decodeUnicode(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		int i = 0;
		while (i < text.length()) {
			char c = text.charAt(i);
			// The i + 5 check guarantees that the four digits after the backslash and 'u' exist; a
			// shorter tail is copied as plain text.
			if (c == '\\' && i + 5 < text.length() && text.charAt(i + 1) == 'u') {
				try {
					// A backslash, 'u' and 0041 gives 'A', and all six chars are skipped.
					sb.append((char) Integer.parseInt(text.substring(i + 2, i + 6), 16));
					i += 6;
					continue;
				} catch (NumberFormatException e) {
					// not an escape: kept as it is
				}
			}
			sb.append(c);
			i++;
		}
		return sb.toString();
	}
}
