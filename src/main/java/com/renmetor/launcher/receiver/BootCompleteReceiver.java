/*
 * On any broadcast it receives, reads the saved boot status and starts T2LauncherActivity only
 * when that status is 0.
 */
package com.renmetor.launcher.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renmetor.launcher.T2LauncherActivity;
import com.renmetor.launcher.util.PreferenceHelper;

public class BootCompleteReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		int bootmode = PreferenceHelper.getBootStatus(context);
		if (bootmode == 0) {
			Intent ix = new Intent(context, T2LauncherActivity.class);
			// Starting an activity from a receiver's context, which is not an activity, needs a
			// new task.
			ix.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(ix);
		}
	}
}
