/*
 * Wraps android.util.Log so every message sent through it goes out under one fixed tag, with the
 * caller's class name, when given, placed before the message and joined by " -- ". Overloads take
 * the class as a String or as a Class, whose simple name is used, and some attach a Throwable
 * whose stack trace Log prints with the message. Verbose output is gated by LOGV_ON, which nothing
 * in this class changes; the other levels always log.
 */
package com.renmetor.launcher.util;

import android.util.Log;

public final class LetvLog {
    public static final boolean DEBUG = true;
    public static final boolean NEED_PRINT = true;
    private static boolean LOGV_ON = true;
    private static final String APP_TAG = "QspLauncher";

    public static void v(String msg) {
        if (LOGV_ON) {
            Log.v(APP_TAG, msg);
        }
    }

    public static void v(String className, String msg) {
        if (LOGV_ON) {
            Log.v(APP_TAG, className + " -- " + msg);
        }
    }

    public static void d(String msg) {
        Log.d(APP_TAG, msg);
    }

    public static void d(String className, String msg) {
        Log.d(APP_TAG, className + " -- " + msg);
    }

    public static void d(String className, String msg, Throwable t) {
        Log.d(APP_TAG, className + " -- " + msg, t);
    }

    public static void d(Class<?> clazz, String msg) {
        Log.d(APP_TAG, clazz.getSimpleName() + " -- " + msg);
    }

    public static void i(String msg) {
        Log.i(APP_TAG, msg);
    }

    public static void i(String className, String msg) {
        Log.i(APP_TAG, className + " -- " + msg);
    }

    public static void w(String msg) {
        Log.w(APP_TAG, msg);
    }

    public static void w(String className, String msg) {
        Log.w(APP_TAG, className + " -- " + msg);
    }

    public static void w(String className, Throwable t) {
        Log.w(APP_TAG, t);
    }

    public static void w(String className, String msg, Throwable t) {
        Log.w(APP_TAG, className + " -- " + msg, t);
    }

    public static void w(Class<?> clazz, String msg, Throwable t) {
        Log.w(APP_TAG, clazz.getSimpleName() + " -- " + msg, t);
    }

    public static void w(Class<?> clazz, String msg) {
        Log.w(APP_TAG, clazz.getSimpleName() + " -- " + msg);
    }

    public static void e(String msg) {
        Log.e(APP_TAG, msg);
    }

    public static void e(String className, Throwable t) {
        // Here className itself becomes the whole message, with no " -- " separator, and the
        // throwable's stack trace follows it.
        Log.e(APP_TAG, className, t);
    }

    public static void e(String className, String msg) {
        Log.e(APP_TAG, className + " -- " + msg);
    }

    public static void e(String className, String msg, Throwable t) {
        Log.e(APP_TAG, className + " -- " + msg, t);
    }
}
