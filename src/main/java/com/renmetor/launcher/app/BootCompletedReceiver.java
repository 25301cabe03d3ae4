/*
 * Receives a broadcast and, depending on two stored settings, initialises performance data and
 * brings the launcher activity forward when another app is the default launcher.
 */
package com.renmetor.launcher.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.renmetor.launcher.Preference;
import com.renmetor.launcher.util.PreferenceHelper;
import com.renmetor.lib.common.PerfUtil;
import com.altetro.alibs.aaf.PackageUtil;
import com.altetro.alibs.debug.Logx;

public class BootCompletedReceiver extends BroadcastReceiver {
    
    private static final String TAG = BootCompletedReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Logx.i(TAG, "onReceive(context, " + intent + ")");
        // Performance data is initialised only when the stored boot-completed flag is set.
        if(Preference.getInstance().getBootCompleted()) {
            PerfUtil.initData(context);
        }
  
        // The cast requires the application context to be a ContextWrapper. Launching happens only
        // when the background setting is on and this app is not the default launcher.
        if(PreferenceHelper.getBootCompletedBg(context) == PreferenceHelper.BOOT_COMPLETED_BG_ON 
                && !PackageUtil.isDefaultLauncher((ContextWrapper) context.getApplicationContext())) {
            ICCUtil.launchSelf(context.getApplicationContext());
        }          
    }
}
