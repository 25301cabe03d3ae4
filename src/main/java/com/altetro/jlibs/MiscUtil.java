package com.altetro.jlibs;

/**
 * Small helpers for text built from values.
 */
public class MiscUtil {

    /**
     * Null becomes the empty string.
     */
    public static String mapNullToString(String text) {
        return text == null ? "" : text;
    }

    /**
     * The class's simple name, then its content in braces on lines of their own.
     */
    public static String toString(Class<?> cls, String content) {
        return cls.getSimpleName() + " {\r\n" + content + "}";
    }
}
