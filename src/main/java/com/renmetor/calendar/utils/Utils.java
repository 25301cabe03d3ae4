package com.renmetor.calendar.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.renmetor.calendar.R;
import com.altetro.alibs.util.ConnectivityUtil;

import java.io.IOException;
import java.io.InputStream;

public class Utils {

	/**
	 * True only when the time since lastClickTime is strictly between 0 and timeOut
	 * milliseconds. A lastClickTime equal to now or in the future gives false.
	 */
	public static boolean isFastDoubleClick(long lastClickTime, long timeOut) {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		return (0 < timeD) && (timeD < timeOut);
	}

	/**
	 * 网络未连接时提示用户；已连接时什么也不做
	 */
	public static void showNetNotConnect(Context context) {
		if (!ConnectivityUtil.isConnected(context)) {
			Toast.makeText(context, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 以省内存的方式读取图片资源（RGB_565，不带透明度）
	 * @param context
	 * @param resId 图片资源id
	 * @return 图片；资源无法解码时为null
	 */
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		InputStream is = context.getResources().openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(is, null, opt);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
