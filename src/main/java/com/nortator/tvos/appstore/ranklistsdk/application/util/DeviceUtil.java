package com.nortator.tvos.appstore.ranklistsdk.application.util;

import android.content.Context;
import android.os.Environment;

import com.nortator.tvos.appstore.ranklistsdk.StoreConfig;

import java.io.File;

/**
 * 设备相关
 */
public final class DeviceUtil {

	private DeviceUtil() {
	}

	/**
	 * 下载目录: StoreConfig.storePath on the external storage when it is mounted, so the package
	 * installer can read the saved APK; otherwise the same folder under the app's files dir.
	 * The folder is not created here.
	 */
	public static String getDownloadPath(Context context) {
		File root;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			root = Environment.getExternalStorageDirectory();
		} else {
			root = context.getFilesDir();
		}
		return root.getAbsolutePath() + StoreConfig.storePath;
	}
}
