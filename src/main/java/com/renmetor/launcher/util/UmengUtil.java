/*
 * Launches apps for the launcher and records each launch with Umeng analytics and the app report
 * log. openApp counts an "openApp" event. When the intent names a component, it also logs that
 * package's version, stores it as the last opened app and sends an "appAttribute" event before
 * starting the activity. The global settings package is opened by broadcast instead of by starting
 * an activity. startActivity does the same bookkeeping for an explicit package and class.
 */
package com.renmetor.launcher.util;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.renmetor.launcher.R;
import com.renmetor.launcher.T2LauncherApplication;
import com.renmetor.lib.alibs.letv.ReportLogUtil;
import com.renmetor.lib.alibs.widget.ToastUtil;
import com.umeng.analytics.MobclickAgent;
import com.altetro.alibs.aaf.PackageUtil;

import java.util.HashMap;

public class UmengUtil {
    private static final String TAG = UmengUtil.class.getSimpleName();

    public static void addUmeng(Context con, String packageName) {
        HashMap<String, String> valueMap = new HashMap<String, String>();
        valueMap.put("packageName", packageName);
        try {
            // If the package is not installed, the version fields are left out and the event is
            // still sent with packageName only.
            PackageInfo info = PackageUtil.getPackageInfo(con, packageName, 0);
            valueMap.put("versionname", info.versionName);
            valueMap.put("versioncode", info.versionCode + "");
        } catch (PackageManager.NameNotFoundException e) {
        }
        MobclickAgent.onEvent(con, "appAttribute", valueMap);
    }

    public static String getDeliverChannel(Context con) {
        return PackageUtil.getMetaData(con, "UMENG_CHANNEL");
    }

    public static boolean openApp(Context con, Intent intent) {
        try {
            MobclickAgent.onEvent(con, "openApp");
            ComponentName componentName = intent.getComponent();
            // Intents without a component, such as implicit ones, are counted as "openApp" but get
            // no per-package logging.
            if (componentName != null) {
                String pkg = componentName.getPackageName();
                ReportLogUtil.getInstance(con).reportAppStartupLog(
                        pkg,
                        PackageUtil.getAppVersionCode(con, pkg),
                        PackageUtil.getAppVersion(con, pkg));
                T2LauncherApplication.mLastOpenAppName = pkg;
                UmengUtil.addUmeng(con, pkg);
                // Returns true without calling startActivity; the "com.letv.action.setting"
                // broadcast stands in for the launch.
                if ("com.letv.t2.globalsetting".equals(pkg)) {
                    Intent bintent = new Intent("com.letv.action.setting");
                    con.sendBroadcast(bintent);
                    return true;
                }
            }
            con.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            ToastUtil.makeText(con.getApplicationContext(), R.string.app_not_found, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    
    public static void startActivity(Context con, String packname, String classname) {
        // The event, the package record and the last-opened name are all recorded before the
        // launch, so a launch that then fails is still counted.
        MobclickAgent.onEvent(con, "openApp");
        UmengUtil.addUmeng(con, packname);
        T2LauncherApplication.mLastOpenAppName = packname;
        try {
            PackageUtil.startActivity(con, packname, classname);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
