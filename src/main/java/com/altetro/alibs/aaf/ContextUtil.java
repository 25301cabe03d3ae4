package com.altetro.alibs.aaf;

import android.app.ActivityManager;
import android.content.Context;

import java.io.File;
import java.util.List;

public class ContextUtil {
	private static final String TAG = ContextUtil.class.getSimpleName();

	/**
	 * 
	 * @param context
	 *            Context instance of caller.
	 * @param fileName
	 *            file name of file in the app's cache directory
	 * @return the full path of the specified cache file of the caller's app
	 */
	public static String getCacheFileName(Context context, String fileName) {
		// Joins the cache directory and fileName with the platform separator, with fileName
		// appended as given. For example, "a.txt" gives "<cache dir>/a.txt".
		return context.getCacheDir().getPath() + File.separator + fileName;
	}

	/**
	 * @return current running locale of the app is english or not.
	 */
	public static boolean isEnglish(Context context) {
		String language = context.getResources().getConfiguration().locale.getLanguage();

		// Compares only the language code, so a regional locale such as "en_US" also yields true.
		return "en".equals(language);
	}

	/**
	 * Get the process name by pid
	 * This api is only workable on process running on the same machine.
	 *
	 * @param pid
	 * 	query pid
	 * @return
	 * return process name if found in running process, otherwise returns null
	 */
	public static String getProcessName(Context cxt, int pid) {
		ActivityManager am = getActivityManager(cxt);
		// The process list may be null. That case and a pid with no match both return null.
		List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
		if (runningApps != null) {
			for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
				if (procInfo.pid == pid) {
					return procInfo.processName;
				}
			}
		}
		return null;
	}

	public static ActivityManager getActivityManager(Context context) {
		return (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	}
}
