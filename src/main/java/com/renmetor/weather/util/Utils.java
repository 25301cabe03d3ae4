/*
 * Static helpers used across the app: lenient JSON and number parsing, regex replacement,
 * null-aware string equality, the device's first IPv4 address, banded ratings for six pollutant
 * readings, and a one-second double-click check.
 */
package com.renmetor.weather.util;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.conn.util.InetAddressUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    /**
     * Returns the empty string when the key is absent or its value cannot be read as a string.
     */
    public static String getJSONString(JSONObject obj, String key) {

        String result = "";
        try {
            result = obj.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Any parse failure, including null, empty or out-of-range input, yields 0. For example, "12a"
     * gives 0 and "-7" gives -7.
     */
    public static int safeInteger(String intValue) {
        int value = 0;
        try {
            value = Integer.parseInt(intValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Negative numbers clamp to 0, so "-3.5" gives 0. Only NumberFormatException is caught, so a
     * null argument throws NullPointerException out of this method.
     */
    public static float safePositiveFloat(String floatValue) {
        float value = 0;
        try {
            value = Float.parseFloat(floatValue);
            if (value < 0) {
                value = 0;
            }
        } catch (NumberFormatException e) {
            value = 0;
            e.printStackTrace();
        }
        return value;
    }

    /**
     * toBeReplaced is compiled as a regular expression and replace may contain group references. A
     * pattern like "." therefore matches every character, not just dots.
     */
    public static String replaceSpecialtyStr(String str, String toBeReplaced,
            String replace) {
        String resultStr = str;
        Pattern p = Pattern.compile(toBeReplaced);
        Matcher m = p.matcher(resultStr);
        resultStr = m.replaceAll(replace);
        return resultStr;
    }

    /**
     * True only when the whole string parses as an int. "-5" gives true, while "1.5", " 5" and
     * values beyond the int range give false.
     */
    public static boolean isDigit(String value) {
        boolean result = false;
        try {
            Integer.valueOf(value).intValue();
            result = true;
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Two nulls count as equal; one null and one non-null never do.
     */
    public static boolean isEqual(String lstr, String rstr) {
        return ((lstr == null && rstr == null) || (lstr != null && rstr != null && lstr
                .equals(rstr)));
    }

    // get inet ip address
    public static String getIpAddress() {
        // Walks interfaces and their addresses in enumeration order and returns the first
        // non-loopback address whose text is IPv4. It returns null when none is found or
        // enumeration fails.
        try {
            ArrayList<NetworkInterface> mylist = Collections
                    .list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface ni : mylist) {
                 ArrayList<InetAddress> ialist = Collections.list(ni.getInetAddresses());
                 for (InetAddress address : ialist) {
                     if(!address.isLoopbackAddress()) {
                        String hostAddress = address.getHostAddress();
                        if (InetAddressUtils.isIPv4Address(hostAddress)) {
                            return hostAddress;
                        }
                     }
                 }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Maps a PM10 reading into bands ≤50→1, ≤150→2, ≤250→4, ≤350→6, ≤420→8, above→10. For example,
     * "200" gives 4. A non-numeric string throws NumberFormatException to the caller.
     */
    public static int getPm10RatingByQuality(String pm_quality) {
        float quality = Float.parseFloat(pm_quality);
        int rating = quality <= 50 ? 1
                : (quality <= 150 ? 2 : (quality <= 250 ? 4 : (quality <= 350 ? 6 : (quality <= 420 ? 8 : 10))));
        return rating;
    }

    /**
     * PM2.5 bands use limits 35/75/115/150/250 with the same ratings 1, 2, 4, 6, 8, 10. For
     * example, "80" is above 75 and at most 115, so it gives 4.
     */
    public static int getPm25RatingByQuality(String pm_quality) {
        float quality = Float.parseFloat(pm_quality);
        int rating = quality <= 35 ? 1
                : (quality <= 75 ? 2 : (quality <= 115 ? 4 : (quality <= 150 ? 6 : (quality <= 250 ? 8 : 10))));
        return rating;
    }

    /**
     * NO2 limits 40/80/180/280/565; for example, "300" falls in the ≤565 band and gives 8.
     */
    public static int getNo2RatingByQuality(String pm_quality) {
        float quality = Float.parseFloat(pm_quality);
        int rating = quality <= 40 ? 1
                : (quality <= 80 ? 2 : (quality <= 180 ? 4 : (quality <= 280 ? 6 : (quality <= 565 ? 8 : 10))));
        return rating;
    }

    /**
     * SO2 limits 50/150/475/800/1600; for example, "1700" exceeds all limits and gives 10.
     */
    public static int getSo2RatingByQuality(String pm_quality) {
        float quality = Float.parseFloat(pm_quality);
        int rating = quality <= 50 ? 1
                : (quality <= 150 ? 2 : (quality <= 475 ? 4 : (quality <= 800 ? 6 : (quality <= 1600 ? 8 : 10))));
        return rating;
    }

    /**
     * O3 limits 160/200/300/400/800; for example, "160" sits exactly on the first limit and still
     * gives 1.
     */
    public static int getO3RatingByQuality(String pm_quality) {
        float quality = Float.parseFloat(pm_quality);
        int rating = quality <= 160 ? 1
                : (quality <= 200 ? 2 : (quality <= 300 ? 4 : (quality <= 400 ? 6 : (quality <= 800 ? 8 : 10))));
        return rating;
    }

    /**
     * CO limits 2/4/14/24/36; for example, "3" gives 2.
     */
    public static int getCoRatingByQuality(String pm_quality) {
        float quality = Float.parseFloat(pm_quality);
        int rating = quality <= 2 ? 1
                : (quality <= 4 ? 2 : (quality <= 14 ? 4 : (quality <= 24 ? 6 : (quality <= 36 ? 8 : 10))));
        return rating;
    }

    /**
     * True only when the last click was strictly between 0 and 1000 ms ago. With now = 5000 and
     * lastClickTime = 4500, the gap is 500 and the result is true. An equal or future
     * lastClickTime gives false.
     */
    public static boolean isFastDoubleClick(long lastClickTime) {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        return (0 < timeD) && (timeD < 1000L);
    }

}
