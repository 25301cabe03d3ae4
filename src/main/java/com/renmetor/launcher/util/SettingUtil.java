/*
 * Registers or clears this launcher as the preferred handler for the MAIN/HOME/DEFAULT intent, and
 * checks whether it is currently preferred. Both setters first clear this package's preferred
 * activities and re-add a preference only when reset is true, so passing false just removes the
 * default. setDefaultDesktop builds its candidate set from the home activities actually installed,
 * while beginSetSystemDefaultDesktop uses a fixed two-entry set. isMyAppLauncherDefault calls
 * setDefaultDesktop(context, true) when a preference exists, so checking also re-registers it.
 */
package com.renmetor.launcher.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.renmetor.launcher.T2LauncherActivity;

import java.util.ArrayList;
import java.util.List;

public class SettingUtil {

    /**
     * Uses MATCH_CATEGORY_EMPTY as the match level and offers only this app's own activity names
     * as the alternatives, with the running package's T2LauncherActivity as the preferred one.
     */
    public static void beginSetSystemDefaultDesktop(Context mContext,boolean reset) {
        PackageManager mPackageManager = mContext.getPackageManager();
        IntentFilter filter;
        ComponentName ComponentAll[];
        
        filter = new IntentFilter();
        filter.addAction("android.intent.action.MAIN");
        filter.addCategory("android.intent.category.HOME");
        filter.addCategory("android.intent.category.DEFAULT");


        ComponentName ComponentT2Small = new ComponentName(mContext.getPackageName(),
                T2LauncherActivity.class.getName());
        // When the running package is com.renmetor.launcher, both entries name the same activity.
        ComponentAll = new ComponentName[] {
                new ComponentName("com.renmetor.launcher",
                        "com.renmetor.launcher.T2LauncherActivity"),
                ComponentT2Small, };
        // Clearing first means an older preference for this package does not remain alongside the
        // new one, and with reset false this call alone removes it.
        mPackageManager.clearPackagePreferredActivities("com.renmetor.launcher");
        if(reset){
        mPackageManager.addPreferredActivity(filter,
                IntentFilter.MATCH_CATEGORY_EMPTY, ComponentAll, ComponentT2Small);
        }
    }
    public static void setDefaultDesktop(Context mContext,boolean reset) {
            PackageManager mPackageManager = mContext.getPackageManager();
            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            homeIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // Lists every installed activity that can handle the home intent, so the preference is
            // registered against the real set of alternatives.
            java.util.List<ResolveInfo> launchers =  mPackageManager.queryIntentActivities(homeIntent, 0);
            if(launchers!=null){
                int size = launchers.size();
                int match_act = 0;
                // Removes only the first entry from this app's package, keeping its match value,
                // and size follows the shortened list.
                for (int n = 0; n < size; ++n) {
                    if (launchers.get(n).activityInfo.packageName.equals(mContext.getPackageName())) {
                        match_act = launchers.remove(n).match;
                        --size;
                        break;
    
                    }
                }
                
                // One extra slot is kept so selfAct always sits at the end. For example, three
                // home activities with this app's entry at index 1 leave size 2 after removal,
                // giving an array of 3 with selfAct at index 2.
                ComponentName arrcn[] = new ComponentName[size + 1];
                ComponentName selfAct = new ComponentName("com.renmetor.launcher",
                        "com.renmetor.launcher.T2LauncherActivity");
                // Keeps the removed entry's match value unless some remaining entry has
                // T2LauncherActivity's class name, in which case it takes that entry's match value.
                for (int n = 0; n < size; ++n) {
                ResolveInfo info = launchers.get(n);
                arrcn[n] = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
                match_act = selfAct.getClassName().equals(info.activityInfo.name) ? info.match : match_act;
            }
                arrcn[size] = selfAct;
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.intent.action.MAIN");
                filter.addCategory("android.intent.category.HOME");
                filter.addCategory("android.intent.category.DEFAULT");
                // Clears by selfAct's fixed package name, so only preferences of
                // com.renmetor.launcher are removed before re-adding.
                mPackageManager.clearPackagePreferredActivities(selfAct.getPackageName());
                if(reset)
                mPackageManager.addPreferredActivity(filter, match_act, arrcn, selfAct);
            }
    }
    /**
     * 判断本应用在系统中是否被设置为系统默认桌面
     * 
     * @Title: isMyAppLauncherDefault
     * @return 返回类型： boolean
     */
    public static boolean isMyAppLauncherDefault(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addAction(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_DEFAULT);

        List<IntentFilter> filters = new ArrayList<IntentFilter>();
        filters.add(filter);

        String myPackageName = context.getPackageName();
        List<ComponentName> activities = new ArrayList<ComponentName>();
        final PackageManager packageManager = context
                .getPackageManager();

        // Fills activities with the preferred components of this package whose filters match the
        // home filter, so a non-empty list means this app is set as a default home.
        packageManager.getPreferredActivities(filters, activities,
                myPackageName);

        boolean result = false;
        if (activities.size() > 0) {
            result = true;
            // Checking also re-registers the preference against the current set of installed
            // launchers.
            setDefaultDesktop(context, true);
        }

        return result;
    }
    
}
