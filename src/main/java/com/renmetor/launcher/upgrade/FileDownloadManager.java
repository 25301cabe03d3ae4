/*
 * Process-wide singleton that holds the URL-keyed maps of running download tasks and client reply
 * messengers. DownloadService takes both maps in onCreate and changes them in place, so their
 * contents outlive a single service instance.
 */
package com.renmetor.launcher.upgrade;

import android.os.Messenger;

import java.util.HashMap;
import java.util.Map;

public class FileDownloadManager {
	private static FileDownloadManager sInstance;
	private Map<String, DownloadService.DownloadTask> mDownloadTasks;
	private Map<String, Messenger> mDownloadMessengers;

	private FileDownloadManager() {
		mDownloadTasks = new HashMap<String, DownloadService.DownloadTask>();
		mDownloadMessengers = new HashMap<String, Messenger>();
	}

	/**
	 * Creates the instance on the first call and returns that same instance afterwards.
	 */
	public static FileDownloadManager getInstance() {
		if (sInstance == null) {
			sInstance = new FileDownloadManager();
		}
		return sInstance;
	}

	public Map<String, DownloadService.DownloadTask> getDownloadTasks() {
		return mDownloadTasks;
	}

	public Map<String, Messenger> getDownloadMessengers() {
		return mDownloadMessengers;
	}

	/**
	 * True from the moment startDownload stores a task until onPostExecute or a cancel message
	 * removes it.
	 */
	public boolean isDownloading(String url) {
		return mDownloadTasks.containsKey(url);
	}
}
