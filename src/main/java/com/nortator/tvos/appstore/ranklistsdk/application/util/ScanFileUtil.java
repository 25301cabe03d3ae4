package com.nortator.tvos.appstore.ranklistsdk.application.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件扫描: walks a folder tree for files with a given suffix. While a scan runs a
 * MediaRemovalReceiver listens for the storage going away and cancels it.
 */
public final class ScanFileUtil {

	private final Context context;
	private final File root;
	private final String suffix;
	private volatile boolean cancelled;

	/**
	 * @param suffix matched ignoring case, e.g. ".apk"
	 */
	public ScanFileUtil(Context context, File root, String suffix) {
		this.context = context.getApplicationContext();
		this.root = root;
		this.suffix = suffix.toLowerCase();
	}

	/**
	 * Blocking scan, to be run off the main thread. Returns what was found until the end or
	 * until cancel.
	 */
	public List<File> scan() {
		cancelled = false;
		List<File> found = new ArrayList<File>();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		filter.addAction(Intent.ACTION_MEDIA_EJECT);
		filter.addAction(Intent.ACTION_MEDIA_REMOVED);
		filter.addDataScheme("file");
		MediaRemovalReceiver receiver = new MediaRemovalReceiver(this, (byte) 0);
		context.registerReceiver(receiver, filter);
		try {
			walk(root, found);
		} finally {
			context.unregisterReceiver(receiver);
		}
		return found;
	}

	/**
	 * 停止扫描
	 */
	public void cancel() {
		cancelled = true;
	}

	private void walk(File dir, List<File> found) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (cancelled) {
				return;
			}
			if (file.isDirectory()) {
				walk(file, found);
			} else if (file.getName().toLowerCase().endsWith(suffix)) {
				found.add(file);
			}
		}
	}
}
