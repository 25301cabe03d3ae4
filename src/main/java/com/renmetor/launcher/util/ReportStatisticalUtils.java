/*
 * Provides a lazily created single instance and a static check of whether the foreground task's
 * top activity belongs to the com.renmetor.launcher package. The check never touches the instance,
 * so callers can use it straight through the class.
 */
package com.renmetor.launcher.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

public class ReportStatisticalUtils {
    private static final String TAG = "ReportStatisticalUtils";
    private static ReportStatisticalUtils statisticalUtils = null;

    public static ReportStatisticalUtils getInstance() {
        if (statisticalUtils == null) {
            statisticalUtils = new ReportStatisticalUtils();
        }
        return statisticalUtils;
    }

    private ReportStatisticalUtils() {
    };

    /**
     * @return 判断当前是否为Launcher
     */
    @SuppressWarnings("deprecation")
    public static boolean isTopActivity(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asking for at most one task returns only the most recent one, whose top activity is the
        // one in front.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
        if (runningTaskInfos.size() > 0) {
            ComponentName componentName = runningTaskInfos.get(0).topActivity;
            String packageName = componentName.getPackageName();
            // Compares against the fixed package name rather than context.getPackageName(), so the
            // result depends on the package name, not on which app calls it.
            return "com.renmetor.launcher".equals(packageName);
        }
        return false;
    }
}
