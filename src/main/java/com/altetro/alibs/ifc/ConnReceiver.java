/*
 * Receives broadcasts and, for connectivity changes only, logs the extras carried by the intent
 * and the current state reported by ConnectivityManager. It changes no state and notifies no one,
 * so its only effect is debug-level output through Logx, which PRINTABLE or minLevel can silence
 * entirely.
 */
package com.altetro.alibs.ifc;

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
		// Broadcasts with any other action are ignored.
		if (intent.getAction().equals(android.net.ConnectivityManager.CONNECTIVITY_ACTION)) {
			onConnectivityChanged(context, intent);
		}
	}

	private void onConnectivityChanged(Context context, Intent intent) {
		Logx.d(TAG, "\r\n=> onConnectivityChanged(context, intent:" + intent + ")");
		// Extras absent from the intent come back as null, or as false for the booleans through
		// the given defaults.
		String extraInfo = intent.getStringExtra(ConnectivityManager.EXTRA_EXTRA_INFO);
		boolean isFailover = intent.getBooleanExtra(ConnectivityManager.EXTRA_IS_FAILOVER, false);
		boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
		String reason = intent.getStringExtra(ConnectivityManager.EXTRA_REASON);
		NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
		NetworkInfo otherNetworkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO);

		Logx.d(TAG, "extraInfo: " + extraInfo);
		Logx.d(TAG, "isFailover: " + isFailover);
		Logx.d(TAG, "noConnectivity: " + noConnectivity);
		Logx.d(TAG, "reason: " + reason);
		Logx.d(TAG, "networkInfo: " + networkInfo);
		Logx.d(TAG, "otherNetwork: " + otherNetworkInfo);

		ConnectivityManager connMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		int defaultNetwork = connMan.getNetworkPreference();
		Logx.d(TAG, defaultNetwork + " = getNetworkPreference()");

		// The active network is queried at handling time rather than taken from the extras; null
		// means there is no default network, and that case logs nothing more.
		NetworkInfo nwInfo = connMan.getActiveNetworkInfo();
		if (nwInfo != null) {
			if (nwInfo.isConnected()) {
				Logx.d(TAG, "ActiveNetworkInfo: " + nwInfo);
				switch (nwInfo.getType()) {

				}
			}
			// The type name is logged for the active network whether or not it is connected.
			Logx.d(TAG, "Network Type: " + nwInfo.getTypeName() + "\r\n");
		}
		Logx.d(TAG, "<- onConnectionChanged(context, intent)\r\n");
	}
}
