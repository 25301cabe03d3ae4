/*
 * Logs connectivity-change broadcasts for debugging. onReceive passes only the connectivity action
 * on to onConnectivityChanged. That method logs every extra the broadcast carries, then asks
 * ConnectivityManager for the preferred network and the active network and logs them too. Nothing
 * is stored or returned, and no other code is called back.
 */
package com.altetro.alibs.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.altetro.alibs.debug.Logx;

public class ConnReceiver extends BroadcastReceiver {
	private String TAG = "ConnReceiver";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Logx.d(TAG, "onReceive(context, intent:" + intent + ")");
		// Broadcasts with any other action are ignored without logging beyond the line above.
		if (intent.getAction().
				equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			onConnectivityChanged(context, intent);
		}
	}
	
	private void onConnectivityChanged(Context context, Intent intent) {
		Logx.d(TAG, "\r\n=> onConnectivityChanged(context, intent:" 
				+ intent + ")");
		String extraInfo = intent.getStringExtra(ConnectivityManager.EXTRA_EXTRA_INFO);
		boolean isFailover = intent.getBooleanExtra(ConnectivityManager.EXTRA_IS_FAILOVER, false);
		boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
		String reason = intent.getStringExtra(ConnectivityManager.EXTRA_REASON);
		// getParcelableExtra returns null when the extra is absent, and the log lines below then
		// print "null".
		NetworkInfo networkInfo = (NetworkInfo)intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
		NetworkInfo otherNetworkInfo = (NetworkInfo)intent.getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO);

		Logx.d(TAG, "extraInfo: " + extraInfo);
		Logx.d(TAG, "isFailover: " + isFailover);
		Logx.d(TAG, "noConnectivity: " + noConnectivity);
		Logx.d(TAG, "reason: " + reason);
		Logx.d(TAG, "networkInfo: " + networkInfo);
		Logx.d(TAG, "otherNetwork: " + otherNetworkInfo);
		
		ConnectivityManager connMan = 
				(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		int defaultNetwork = connMan.getNetworkPreference();
		Logx.d(TAG, defaultNetwork + " = getNetworkPreference()");
		
		// getActiveNetworkInfo returns null when no network is active, and then only the closing
		// log line is written.
		NetworkInfo nwInfo = connMan.getActiveNetworkInfo();
		if (nwInfo != null) {
			if (nwInfo.isConnected()) {
				Logx.d(TAG, "ActiveNetworkInfo: " + nwInfo);
				switch (nwInfo.getType()) {
				default:
					break;
				}
			}
			// The type name is logged for the active network whether or not it is connected.
			Logx.d(TAG, "Network Type: " + nwInfo.getTypeName() + "\r\n");
		}
		Logx.d(TAG, "<- onConnectionChanged(context, intent)\r\n");
	}
}
