/*
 * Both methods ignore their arguments: screenshot returns null and isUsbStorageExist returns
 * false, which DeviceUtil passes on unchanged.
 */
package com.renmetor.launcher.util;

import android.content.Context;
import android.graphics.Bitmap;

public class HideFuntionUtil {
	private static final String TAG = "AcmeUSB: ";

	public static Bitmap screenshot(int top, int left, int width, int height) {
		return null;
	}

	public static boolean isUsbStorageExist(Context view) {
		
		return false;
	}
}
