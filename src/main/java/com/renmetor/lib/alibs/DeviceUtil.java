/*
 * Static device helpers. getAndroidId reads Settings.Secure.ANDROID_ID through the content
 * resolver. notifyNetConnectFail shows a long toast and sends a net-connect-error broadcast.
 */
package com.renmetor.lib.alibs;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Toast;

import com.renmetor.lib.alibs.widget.ToastUtil;

public class DeviceUtil {
	private static String mMac = "0";

	public static String getAndroidId(Context con) {
		return Settings.Secure
				.getString(con.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	/**
	 * 联网失败时提示用户，并发送网络连接错误的广播
	 * @param context
	 */
	public static void notifyNetConnectFail(Context context){
		ToastUtil.makeText(context,R.string.toast_net_error,Toast.LENGTH_LONG).show();
		// The broadcast is implicit, so every receiver registered for this action gets it.
		Intent intent=new Intent("com.renmetor.launcher.action.net.connect.error");
		context.sendBroadcast(intent);
	}
}
