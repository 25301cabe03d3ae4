package com.altetro.jlibs.utils;

public class TextUtils {
    /**
     * Returns true if the string is null or 0-length.
     * @param str the string to be examined
     * @return true if str is null or zero length
     */
    public static boolean isEmpty(String str) {
        // Whitespace-only strings count as non-empty.
        return (str == null)||str.isEmpty();
    }
}
