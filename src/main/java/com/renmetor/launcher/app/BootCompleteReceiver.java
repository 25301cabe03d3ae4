/*
 * Listens for a broadcast and, when the boot status stored in preferences equals 0, starts
 * T2LauncherActivity in a new task; any other stored value leaves the broadcast with no effect
 * beyond a log line.
 */
package com.renmetor.launcher.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renmetor.launcher.T2LauncherActivity;
import com.renmetor.launcher.util.PreferenceHelper;
import com.renmetor.lib.common.PerfUtil;
import com.altetro.alibs.debug.Logx;

public class BootCompleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logx.d(PerfUtil.TAG, "onReceive(context, " + intent + ")");
        if(PreferenceHelper.getBootStatus(context)==0){
            Intent intentHome = new Intent(context, T2LauncherActivity.class);
            // The context given to a receiver is not an activity, so starting an activity from it
            // requires the new-task flag.
            intentHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intentHome);
        }
    }
}
