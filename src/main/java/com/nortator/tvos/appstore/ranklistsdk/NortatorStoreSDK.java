/*
 * Entry point of the SDK. The start method keeps the application context in a static field and
 * opens the rank list screen as a new task. quit closes every activity that BaseActivity has
 * recorded in its shared static list, and then empties that list. The stored context lives as long
 * as the process and is the only state this class sets.
 */
package com.nortator.tvos.appstore.ranklistsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.nortator.tvos.appstore.ranklistsdk.application.activity.BaseActivity;
import com.nortator.tvos.appstore.ranklistsdk.appmodule.ranklist.RankListActivity;

public class NortatorStoreSDK {
	
	private static String SDK_TAG = "NortatorStoreSDK";
    /**
     * Stays null until initAndStartNortatorStoreSdk runs. It holds the application context, not
     * the caller's context, so keeping it does not hold on to an activity.
     */
    public static Context nortatorPaycontext;
    
    /**
     * Keeps the application context in nortatorPaycontext, then opens RankListActivity. A null
     * context throws RuntimeException.
     */
    public static void initAndStartNortatorStoreSdk(Context mContext){
    	if (mContext == null) {
            Log.e(SDK_TAG, "Please set context not null!!");
            throw new RuntimeException("startSDK(Context) context can not be null");
        }
        nortatorPaycontext = mContext.getApplicationContext();
        Intent intent = new Intent(mContext, RankListActivity.class);
        // NEW_TASK is needed because the caller may pass a context that is not an activity, and
        // startActivity from such a context requires this flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
    
    public static void quit() {
        // finish only schedules destruction, so each activity's onDestroy removes it from the list
        // later, after this loop has finished.
        for (Activity activity : BaseActivity.activityStack) {
            if (activity != null) {
                // 先执行 finish
                activity.finish();
                // 再执行转场动画
                activity.overridePendingTransition(
                        android.R.anim.fade_in, android.R.anim.fade_out);
            }
        }
        // Empties the list at once instead of waiting for each onDestroy, so a later start begins
        // with no stale entries.
        BaseActivity.activityStack.clear();
    }
}
