/*
 * Forwards to android.util.Log behind two process-wide public static switches that any code may
 * change at runtime. Verbose, debug and info calls need PRINTABLE true and their level at or above
 * minLevel; warn and error check only minLevel. With the default minLevel of Log.DEBUG, v prints
 * nothing, because Log.VERBOSE (2) is below Log.DEBUG (3).
 */
package com.altetro.alibs.debug;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class Logx {
	private static String TAG = Logx.class.getSimpleName();

	public static boolean PRINTABLE = true;

	public static int minLevel = Log.DEBUG;

	public static void v(String tag, String msg) {
		if (PRINTABLE && Log.VERBOSE >= minLevel) {
			Log.v(tag, msg);
		}
	}

	public static void d(String tag, String msg) {
		if (PRINTABLE && Log.DEBUG >= minLevel) {
			Log.d(tag, msg);
		}
	}

	public static void d(String tag, String msg, Throwable tr) {
		if (PRINTABLE && Log.DEBUG >= minLevel) {
			Log.d(tag, msg, tr);
		}
	}

	public static void i(String tag, String msg) {
		if (PRINTABLE && Log.INFO >= minLevel) {
			Log.i(tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		if (Log.WARN >= minLevel) {
			Log.w(tag, msg);
		}
	}

	public static void w(String tag, String msg, Throwable tr) {
		if (Log.WARN >= minLevel) {
			Log.w(tag, msg, tr);
		}
	}

	public static void e(String tag, String msg) {
		if (Log.ERROR >= minLevel) {
			Log.e(tag, msg);
		}
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (Log.ERROR >= minLevel) {
			Log.e(tag, msg, tr);
		}
	}

	/**
	 * Reads FLAG_DEBUGGABLE of the named package. Its log line goes straight to Log.d, so it
	 * ignores PRINTABLE and minLevel.
	 */
	public static boolean isDebuggable(Context ctx, String packageName) {
		boolean debuggable = false;
		try {
			PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(packageName, 0);
			int flags = packageInfo.applicationInfo.flags;
			debuggable = ((flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
			Log.d(TAG, debuggable + " = isDebuggable(ctx, " + packageName + ")");
		} catch (PackageManager.NameNotFoundException e) {
			/* debuggable variable will remain false */
			e.printStackTrace();
		}

		return debuggable;
	}
}
