package com.altetro.jlibs.log;

/**
 * Log for the plain-Java libraries: debug lines go to standard output while PRINTABLE is on,
 * warnings and errors to standard error always.
 */
public class JLog {
    public static boolean PRINTABLE = true;

    public static void d(String tag, String msg) {
        if (PRINTABLE) {
            System.out.println("D/" + tag + ": " + msg);
        }
    }

    public static void w(String tag, String msg) {
        System.err.println("W/" + tag + ": " + msg);
    }

    public static void e(String tag, String msg) {
        System.err.println("E/" + tag + ": " + msg);
    }
}
