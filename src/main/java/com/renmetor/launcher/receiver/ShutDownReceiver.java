/*
 * On any received broadcast, clears the configuration_change flag in the private configuration
 * preferences.
 */
package com.renmetor.launcher.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.altetro.alibs.debug.Logx;

public class ShutDownReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences sp = context.getSharedPreferences("configuration", Context.MODE_PRIVATE);
		// commit writes synchronously before returning, unlike apply, so the value is stored while
		// the receiver runs.
		sp.edit().putBoolean("configuration_change", false).commit();

		Logx.d("launcher", "shut down receiver");
	}
}
