/*
 * On connectivity changes that leave the device connected, starts UpdateService to refresh server
 * time; every non-null intent, whatever its action, is then passed to the shared
 * ConnectivityReceiverHub.
 */
package com.renmetor.launcher.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.renmetor.launcher.service.UpdateService;
import com.renmetor.lib.alibs.systemservice.ConnectivityUtil;
import com.altetro.alibs.debug.Logx;

public class ConnectivityReceiver extends BroadcastReceiver {
	private static final String TAG = ConnectivityReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		Logx.d(TAG, "onReceive(" + context + ", " + intent + ")");
		if(intent != null){
			if(ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()) && ConnectivityUtil.isConnected(context)){
				Intent serviceIntent = new Intent("qsp.intent.action.UPDATE_SERVER_TIME");
				// Explicit component so the intent reaches UpdateService itself; the action is
				// carried along for it.
				serviceIntent.setClass(context, UpdateService.class);
				context.startService(serviceIntent);
			}
			ConnectivityReceiverHub.getInstance().onReceive(context, intent);
		}
	}
}
