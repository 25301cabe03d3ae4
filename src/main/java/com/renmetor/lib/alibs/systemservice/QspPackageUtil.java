/*
 * Static launcher helpers that open a URL in the default browser, reset the record of the last
 * opened app, and report an app icon click to Umeng analytics.
 */
package com.renmetor.lib.alibs.systemservice;

import android.content.Context;
import android.widget.Toast;

import com.renmetor.launcher.R;
import com.renmetor.launcher.T2LauncherApplication;
import com.renmetor.lib.alibs.AppInfo;
import com.renmetor.lib.alibs.widget.ToastUtil;
import com.umeng.analytics.MobclickAgent;
import com.altetro.alibs.aaf.PackageUtil;

import java.util.HashMap;

public class QspPackageUtil {

    private static final String TAG = QspPackageUtil.class.getSimpleName();
	public static boolean isStartVideoPlayerActivity = false;
    
    public static void launcherDefaultBrowser(Context context, String url) {
        try {
            PackageUtil.launcherDefaultBrowser(context, url);
        } catch (Exception e) {
            // Any failure from the browser launch is caught here, so callers only see a short
            // toast and never an exception.
            ToastUtil.makeText(context, R.string.main_start_launch_browser_failed, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
    
    /**
     * 清楚上一次进入的app的记录
     */
    public static void clearLastVisitedAppRecord(){
    	T2LauncherApplication.mLastOpenAppName = "";
    }

	public static void addClickAppIconUmeng(Context context,AppInfo appInfo) {
		HashMap<String,String> mapCount = new HashMap<String,String>();
		// The app attribute joins the package name and the title, e.g. package com.x with title
		// Music gives com.x(Music).
		mapCount.put("app", appInfo.packageName+"("+appInfo.title+")");
		mapCount.put("clickCount", "clickCount");	
		MobclickAgent.onEvent(context,"clickAppIcon",mapCount);
	}
}
