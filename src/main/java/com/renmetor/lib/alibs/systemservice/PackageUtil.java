/*
 * Static helpers that query the platform package manager about installed packages and start other
 * apps. Most lookups go through getPackageInfo, which turns an unknown package into null, so
 * callers return fallbacks such as false, an empty string or -1 instead of throwing. The launch
 * helpers also record analytics events and write the launched package into the application-wide
 * last-opened field, which clearLastVisitedAppRecored resets to an empty string.
 */
package com.renmetor.lib.alibs.systemservice;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.renmetor.launcher.R;
import com.renmetor.launcher.T2LauncherApplication;
import com.renmetor.launcher.util.UmengUtil;
import com.renmetor.lib.alibs.AppInfo;
import com.renmetor.lib.alibs.letv.ReportLogUtil;
import com.renmetor.lib.alibs.widget.ToastUtil;
import com.umeng.analytics.MobclickAgent;
import com.altetro.alibs.debug.Logx;

import java.util.HashMap;

public class PackageUtil {
    private static final String TAG = PackageUtil.class.getSimpleName();
    public static boolean isStartVideoPlayerActivity = false;

    /**
     * Returns true only for a package flagged as system that has not been updated over its
     * preinstalled copy. The flag array holds a single lookup flag, so the loop runs once. A
     * missing package gives null info, and any exception is printed; in both cases the result
     * stays false.
     */
    public static boolean isSystemApp(Context context, String packageName) {
        boolean isSystem = false;
        try {
            int getFlag[] = { PackageManager.GET_CONFIGURATIONS };

            for (int f : getFlag) {
                PackageInfo mInfo = getPackageInfo(context, packageName, f);
                if (mInfo != null) {
                    // 更新过的系统应用不算系统应用
                    if ((mInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                        isSystem = false;
                    }
                    else if (packageName.equals(mInfo.applicationInfo.packageName)) {
                        if ((mInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                            isSystem = true;
                        }
                        else {
                            isSystem = false;
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return isSystem;
    }

    /**
     * Turns NameNotFoundException into a null result after printing the stack trace, so callers
     * only have to check for null. The flag selects which extra data the returned info carries.
     */
    public static PackageInfo getPackageInfo(Context context, String packageName, int flag) {
        PackageInfo mInfo = null;
        PackageManager pm = context.getPackageManager();
        try {
            mInfo = pm.getPackageInfo(packageName, flag);
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return mInfo;

    }

    /**
     * Opens the system uninstall screen for a URI such as package:com.example. NEW_TASK is added
     * because the context may not be an activity. If no activity handles the delete action, the
     * call silently does nothing.
     */
    public static void uninstallApp(Context context, String packageName) {
        Uri packageURI = Uri.parse("package:" + packageName);
        Intent uninstall_intent = new Intent(Intent.ACTION_DELETE, packageURI);
        uninstall_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(uninstall_intent);
        }
        catch (ActivityNotFoundException e) {
        }
    }

    public static String getAppVersion(Context context, String packageName) {
        PackageInfo pi = getPackageInfo(context, packageName,
                PackageManager.GET_META_DATA);
        // An empty string stands for a package that is not installed.
        return pi != null ? pi.versionName : "";

    }

    public static int getAppVersionCode(Context context, String packageName) {
        PackageInfo pi = getPackageInfo(context, packageName,
                PackageManager.GET_META_DATA);
        // -1 stands for a package that is not installed.
        return pi != null ? pi.versionCode : -1;
    }


    /**
     * Reads the UMENG_CHANNEL entry from this app's own manifest meta-data. If the manifest
     * declares no meta-data, app.metaData is null and the NullPointerException is caught, so the
     * empty-string default is returned. A missing key makes getString return null.
     */
    public static String getUmengChannel(Context context) {
        String myKey = "UMENG_CHANNEL";
        String metaData = "";
        try {
            PackageManager pmManager = context.getPackageManager();
            ApplicationInfo app = pmManager.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            metaData = app.metaData.getString(myKey);
        } catch (PackageManager.NameNotFoundException e) {
            Logx.d("getUmengChannel", "Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (NullPointerException e) {
            Logx.d(TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
        }
        return metaData;
    }


	/**
	 * Starts an explicit component by package and activity name. The analytics and the last-opened
	 * package are recorded before the attempt, so they are set even when the start fails. Returns
	 * false only when no such activity exists.
	 */
	public static boolean openApp(Context context, String packageName, String activityName) {
        MobclickAgent.onEvent(context, "openApp");
        //集成其他应用统计
        UmengUtil.addUmeng(context,packageName);

		T2LauncherApplication.mLastOpenAppName = packageName;

		Intent intent = new Intent();
		ComponentName cn = new ComponentName(packageName, activityName);
		intent.setComponent(cn);

		try {
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}

	/**
	 * When the intent names a component, its package gets a startup report with its version code
	 * and name, becomes the last-opened app and is counted in analytics before anything is
	 * started. An intent without a component skips that bookkeeping and is started directly.
	 */
	public static boolean openApp(Context context, Intent intent) {
        try{
        MobclickAgent.onEvent(context, "openApp");
        ComponentName cpName = intent.getComponent();
        if (cpName != null) {
            String pkgName = cpName.getPackageName();
            //统计应用启动数据
            ReportLogUtil.getInstance(context).reportAppStartupLog(pkgName,
                    getAppVersionCode(context, pkgName), getAppVersion(context, pkgName));

            T2LauncherApplication.mLastOpenAppName = pkgName;

            //集成其他应用统计
            UmengUtil.addUmeng(context,pkgName);
            //启动globalsetting时改为发送setting广播
            if ("com.letv.t2.globalsetting".equals(pkgName)) {
                Intent settingIntent  = new Intent("com.letv.action.setting");

                context.sendBroadcast(settingIntent);
                return true;
            }
        }
        context.startActivity(intent);
        return true;
        } catch (ActivityNotFoundException e) {
            // No activity matches the intent, so a short toast is shown on the application context
            // and the method falls through to return false.
            ToastUtil.makeText(context.getApplicationContext(), R.string.living_secne_alert_dont_support_launch_app, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // Any other failure is only printed; the method still returns false.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Opens the URL with whatever activity handles ACTION_VIEW. Any failure, including an
     * unhandled URL scheme, shows the use_browser_tip toast.
     */
    public static void launcherDefaultBrowser(Context context, String url){
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
        catch (Exception e) {
            ToastUtil.makeText(context, R.string.use_browser_tip, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

	public static void clearLastVisitedAppRecored() {
		T2LauncherApplication.mLastOpenAppName = "";
	}

	/**
	 * Returns {versionName, versionCode as text}, e.g. {"1.2", "12"}. Both slots are filled only
	 * after both lookups succeed, so on any failure the array is returned with both slots null.
	 */
	public static String[] getAppInfo(Context context, String packageName) {
		String[] str = new String[2];
		try {
			String mVersionName = context.getPackageManager()
					.getPackageInfo(packageName, 0).versionName;
			int mVersionCode = context.getPackageManager()
					.getPackageInfo(packageName, 0).versionCode;
			str[0] = mVersionName;
			str[1] = mVersionCode + "";
		} catch (Exception e) {
		}
		return str;
	}

    /**
     * 统计app icon点击量的Umeng统计
     */
    public static void addClickAppIconUmeng(final Context context,final AppInfo item){
        // The app attribute joins the package and the title, e.g. com.example(Example); clickCount
        // carries a constant value.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("app",item.packageName+"("+item.title+")");
        map.put("clickCount","clickCount");
        MobclickAgent.onEvent(context, "clickAppIcon", map);
    }


    /**
     * Returns firstInstallTime in milliseconds since the epoch, or 0 when the package is missing
     * or the lookup throws.
     */
    public static long getPackageInstallTime(PackageManager packageManager, String packageName) {
        long installTime = 0;
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(packageName, 0);
            if (null != packageInfo) {
                installTime = packageInfo.firstInstallTime;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return installTime;
    }

}
