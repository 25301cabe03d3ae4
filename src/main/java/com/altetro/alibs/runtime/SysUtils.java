/*
 * Gathers device and build details for reporting as text. Properties come from running getprop and
 * parsing each output line into a map; external volumes come from parsing /proc/mounts lines with
 * VolumeInfo. getBuildInfo joins android.os.Build fields with getBuildVersionInfo, whose SDK line
 * maps the API level through the static codeNames table. A failed shell command is printed and
 * becomes a null map or an empty list, and check0radix allows for the null map.
 */
package com.altetro.alibs.runtime;

import com.altetro.alibs.storage.VolumeInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SysUtils {

	/**
	 * Codename table for reporting the API level of the running system.
	 */
	private static Map<Integer, String> codeNames = new HashMap<Integer, String>();
	static {
		// Keys are API level constants from Build.VERSION_CODES; a level with no entry is
		// described by the fallback text in mapCodeToName.
		codeNames.put(android.os.Build.VERSION_CODES.BASE, "Base->October 2008: The original, first, version of Android.");
		codeNames.put(android.os.Build.VERSION_CODES.BASE_1_1, "Base 1.1->February 2009: First Android update, officially called 1.1.");
		codeNames.put(android.os.Build.VERSION_CODES.CUPCAKE, "Cupcake->May 2009: Android 1.5.");
		codeNames
				.put(android.os.Build.VERSION_CODES.CUR_DEVELOPMENT, "cur_development->Magic version number for a current development build, which has not yet turned into an official release.");
		codeNames.put(android.os.Build.VERSION_CODES.DONUT, "donut->September 2009: Android 1.6.");
		codeNames.put(android.os.Build.VERSION_CODES.ECLAIR, "eclair->November 2009: Android 2.0");
		codeNames.put(android.os.Build.VERSION_CODES.ECLAIR_0_1, "eclair_0_1->December 2009: Android 2.0.1");
		codeNames.put(android.os.Build.VERSION_CODES.ECLAIR_MR1, "eclair_mr1->January 2010: Android 2.1");
		codeNames.put(android.os.Build.VERSION_CODES.FROYO, "froyo->June 2010: Android 2.2");
		codeNames.put(android.os.Build.VERSION_CODES.GINGERBREAD, "gingerbread->November 2010: Android 2.3");
		codeNames.put(android.os.Build.VERSION_CODES.GINGERBREAD_MR1, "gingerbread_mr1->February 2011: Android 2.3.3.");
		codeNames.put(android.os.Build.VERSION_CODES.HONEYCOMB, "honeycomb->February 2011: Android 3.0.");
		codeNames.put(android.os.Build.VERSION_CODES.HONEYCOMB_MR1, "honeycomb_mr1->May 2011: Android 3.1.");
		codeNames.put(android.os.Build.VERSION_CODES.HONEYCOMB_MR2, "honeycomb_mr2->June 2011: Android 3.2.");
		codeNames.put(android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH, "ice_cream_sandwich->October 2011: Android 4.0.");
		codeNames.put(android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1, "ice_cream_sandwich_mr1->December 2011: Android 4.0.3.");
		codeNames.put(android.os.Build.VERSION_CODES.JELLY_BEAN, "Jellybean->June 2012: Android 4.1.");
		codeNames.put(android.os.Build.VERSION_CODES.JELLY_BEAN_MR1, "JELLY_BEAN_MR1->Android 4.2: Moar jelly beans!");
		codeNames.put(android.os.Build.VERSION_CODES.JELLY_BEAN_MR2, "JELLY_BEAN_MR2->Android 4.3: Jelly Bean MR2, the revenge of the beans.");
		codeNames.put(android.os.Build.VERSION_CODES.KITKAT, "KitKat->Android 4.4: KitKat, another tasty treat.");
	}

	/**
	 * getProperties from android system.
	 * 
	 * @return a map contains the properties which parsed from the output of command "getprop"
	 */
	public static Map<String, String> getProperties() {
		// Stays null when the command throws or gives no list of lines, so callers must check for
		// null.
		Map<String, String> propMap = null;

		try {
			List<String> props = RtUtils.execResultWithLines("getprop");
			if (props != null) {
				propMap = new HashMap<String, String>();

				for (String prop : props) {
					parseProperty(propMap, prop);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return propMap;
	}

	private static void parseProperty(Map<String, String> propertiesMap, String line) {
		// Accepts lines shaped like [ro.build.id]: [ABC123], giving key ro.build.id and value
		// ABC123. A line with an empty value such as [x]: [] fails because .+ needs at least one
		// character, so it is skipped. A later line with the same key overwrites the earlier one.
		Pattern p = Pattern.compile("\\[(.+)\\]: \\[(.+)\\]");
		Matcher m = p.matcher(line);
		if (m.matches() && m.groupCount() == 2) {
			String key = m.group(1);
			String value = m.group(2);

			propertiesMap.put(key, value);
		}
	}

	/**
	 * 列出外置存储设备
	 */
	public static List<VolumeInfo> getExternalVolumes() {
		// The result is an empty list, not null, when the command fails or nothing external is
		// mounted.
		List<VolumeInfo> viList = new ArrayList<VolumeInfo>();

		try {
			List<String> lines = RtUtils.execResultWithLines("cat /proc/mounts");
			if (lines != null) {
				for (String line : lines) {
					// Lines that parseLine returns as null and volumes that are not external are
					// dropped.
					VolumeInfo vi = VolumeInfo.parseLine(line);
					if (vi != null && vi.isExternal()) {
						viList.add(vi);
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return viList;
	}

	public static String check0radix() {
		StringBuilder sb = new StringBuilder();
		Map<String, String> props = getProperties();
		// getProperties gives null where getprop cannot run: no property is known then.
		if (props == null) {
			props = new HashMap<String, String>();
		}
		// A missing build id is written as "ro.build.id: null".
		String key = "ro.build.id";
		String value = props.get(key);
		sb.append(String.format("%s: %s\n", key, value));

		key = "ro.letv.ext.vendor";
		String vendor = props.get(key);
		// An absent vendor property picks the last branch. When it is present, an exact match with
		// the fixed string gives the first sub-line and any other value gives the second.
		if (vendor != null) {
			sb.append("Acme version").append("\n");
			if (vendor.equals("25970785")) {
				sb.append("developed by Acme team").append("\n");
			} else {
				sb.append("developed by other team").append("\n");
			}
		} else {
			sb.append("Non-Acme version").append("\n");
		}

		return sb.toString();
	}

	public static String getBuildInfo() {
		// Sections are separated by dashed lines, and each value is formatted with %s, so a null
		// field prints as null.
		return String.format("---------------\n") +

		String.format("Brand: %s\n", android.os.Build.BRAND) +

		String.format("Model: %s\n", android.os.Build.MODEL) +

		String.format("Serial: %s\n", android.os.Build.SERIAL) +

		String.format("Manufacturer: %s\n", android.os.Build.MANUFACTURER) +

		String.format("---------------\n") +

		String.format("Product: %s\n", android.os.Build.PRODUCT) +

		String.format("Device: %s\n", android.os.Build.DEVICE) +

		String.format("Board: %s\n", android.os.Build.BOARD) +

		String.format("CPU_ABI: %s\n", android.os.Build.CPU_ABI) +

		String.format("CPU_ABI2: %s\n", android.os.Build.CPU_ABI2) +

		String.format("Hardware: %s\n", android.os.Build.HARDWARE) +

		String.format("---------------\n") +

		String.format("BootLoader: %s\n", android.os.Build.BOOTLOADER) +

		String.format("ID: %s\n", android.os.Build.ID) +

		String.format("Display: %s\n", android.os.Build.DISPLAY) +

		String.format("FingerPrint: %s\n", android.os.Build.FINGERPRINT) +

		String.format("Host: %s\n", android.os.Build.HOST) +

		String.format("Tags: %s\n", android.os.Build.TAGS) +

		String.format("Type: %s\n", android.os.Build.TYPE) +

		String.format("User: %s\n", android.os.Build.USER) +

		String.format("---------------\n") +

		String.format("Radio Version: %s\n", android.os.Build.getRadioVersion()) +

		getBuildVersionInfo();
	}

	/**
	 * Package-private; its SDK line comes from mapCodeToName.
	 */
	static String getBuildVersionInfo() {
		return String.format("---------------\n") +

		String.format("Build Version Info: \n") +

		String.format("Code Name: %s\n", android.os.Build.VERSION.CODENAME) +

		String.format("Incremental: %s\n", android.os.Build.VERSION.INCREMENTAL) +

		String.format("Release: %s\n", android.os.Build.VERSION.RELEASE) +

		String.format("SDK: %s\n", mapCodeToName(android.os.Build.VERSION.SDK_INT));
	}

	private static String mapCodeToName(int sdkInt) {
		String codeName = codeNames.get(sdkInt);
		String name;
		// A known level gives "level-text": 19 (KITKAT) becomes "19-KitKat->Android 4.4: ...". An
		// unlisted level such as 21 gets the fixed fallback "21->After Android 4.4: KitKat".
		if (codeName == null) {
			name = String.format("%d->After Android 4.4: KitKat", sdkInt);
		} else {
			name = String.format("%d-%s", sdkInt, codeName);
		}
		return name;
	}
}
