/*
 * Turns badge-update broadcasts into AppBadgeMessage objects and hands them to T2LauncherDao;
 * broadcasts lacking a package or class name are logged and dropped.
 */
package com.renmetor.launcher.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.renmetor.launcher.desktop.app.T2LauncherDao;
import com.altetro.alibs.debug.Logx;

public class AppBadgeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Logx.d("AppBadgeReceiver", "onReceive ---> action:" + intent.getAction());
		
		if ("android.intent.action.LETV_BADGE_MESSAGE.UPDATE".equals(intent.getAction())) {
			String packageName = intent.getStringExtra("packageName");
			String className = intent.getStringExtra("className");
			// Missing type or count extras arrive as -1 and are passed on unchanged.
			int msgType = intent.getIntExtra("msgType", -1);
			int msgCount = intent.getIntExtra("msgCount", -1);

			Logx.d("AppBadgeReceiver", "onReceive ---> packageName:" + packageName);
			Logx.d("AppBadgeReceiver", "onReceive ---> className:" + className);
			Logx.d("AppBadgeReceiver", "onReceive ---> msgType:" + msgType);
			Logx.d("AppBadgeReceiver", "onReceive ---> msgCount:" + msgCount);

			if ( !TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(className) ) {
				AppBadgeMessage msg = new AppBadgeMessage();
				msg.packageName = packageName;
				msg.className = className;
				msg.msgType = msgType;
				msg.msgCount = msgCount;

				T2LauncherDao.getInstance(context).onAppBadgeUpdated(msg);
			}
		}
	}

	/**
	 * Plain holder for one badge update. It is an inner, non-static class, so creating one needs
	 * an AppBadgeReceiver instance, as onReceive supplies here.
	 */
	public class AppBadgeMessage {
		public String packageName;
		public String className;
		public int msgType;
		public int msgCount;
	}
}
