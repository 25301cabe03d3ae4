/*
 * Reacts to storage-media broadcasts: for bad-removal, eject and removed actions it shows a
 * matching toast. After every intent it receives, whatever the action, it cancels the ScanFileUtil
 * it was built with.
 */
package com.nortator.tvos.appstore.ranklistsdk.application.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * 存储器事件接受器，用来监听存储媒体事件
 */
final class MediaRemovalReceiver extends BroadcastReceiver {
	final ScanFileUtil					scanFileUtil;

	private MediaRemovalReceiver(ScanFileUtil scanFileUtil) {
		super();
		this.scanFileUtil = scanFileUtil;
	}

	/**
	 * The byte argument is ignored; this constructor only forwards to the private one.
	 */
	MediaRemovalReceiver(ScanFileUtil scanFileUtil, byte unused) {
		this(scanFileUtil);
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_MEDIA_BAD_REMOVAL.equals(intent.getAction())) {
			Toast.makeText(context, "SD卡未正确拔出", Toast.LENGTH_SHORT).show();
		} else if (Intent.ACTION_MEDIA_EJECT.equals(intent.getAction())) {
			Toast.makeText(context, "大容量存储设备被移除", Toast.LENGTH_SHORT).show();
		} else if (Intent.ACTION_MEDIA_REMOVED.equals(intent.getAction())) {
			Toast.makeText(context, "SD卡被移除", Toast.LENGTH_SHORT).show();
		}
		
		// This runs for every delivered intent, including actions that match none of the branches
		// above.
		scanFileUtil.cancel();
		
	}
}
