/*
 * Starts other apps, system screens and video players through explicit intents or broadcasts, and
 * reads package data (installed state, system flag, icon, label, version) from PackageManager. The
 * static T2LauncherApplication.mLastOpenAppName is written by both openApp overloads and
 * openLetvVideo, read by isAppForLivetvStop and reset by clearLastVisitedAppRecored, so the most
 * recent of those launches decides what isAppForLivetvStop answers. openSearchResult routes a
 * search hit to openTvPlayDirectly, openBrower or openMovieDetailFromLeso, and addUmeng builds its
 * event from getAppInfo. Package lookup failures are caught and turned into null, -1, false or no
 * action.
 */
package com.renmetor.launcher.util;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.renmetor.launcher.R;
import com.renmetor.launcher.T2LauncherApplication;
import com.renmetor.launcher.model.ParamPlayDirect;
import com.renmetor.lib.alibs.AppInfo;
import com.renmetor.lib.alibs.letv.ReportLogUtil;
import com.umeng.analytics.MobclickAgent;
import com.altetro.video.search.SearchJson.Data;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Launch helpers and package queries for the launcher. Most launch paths log analytics events and
 * record the target package in T2LauncherApplication.mLastOpenAppName.
 */
public class AppUtil {
	public static boolean isStartVideoPlayerActivity = false;
	
	/**
	 * 是否系统软件
	 * @return
	 */
	public static boolean isSystemApp(Context context, String packageName) {
		// True only for a preinstalled system app that has not been updated:
		// FLAG_UPDATED_SYSTEM_APP makes it false, and so does a missing package, whose exception
		// is printed.
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
					packageName,
					PackageManager.GET_CONFIGURATIONS);
			if (packageInfo != null) {
				if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0){
					if(packageName.equals(packageInfo.applicationInfo.packageName)){
						if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0){
							return true;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	public static void uninstallApp(Context context, String packageName) {
		// ACTION_DELETE with a package: URI asks the system uninstaller to confirm; if nothing
		// handles it the call does nothing.
		Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:"
				+ packageName));
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {

		}
	}

	/**
	 * A missing package makes getPackageInfo throw NameNotFoundException, and the catch below
	 * turns that into false.
	 */
	public static boolean isAppInstalled(PackageManager pm, String packageName) {
		boolean isExist = true;
		try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS);
            LetvLog.d("isAppInstalled", "packageName: " + packageName + ", " + (packageInfo == null));
            if (packageInfo == null) {
                isExist = false;
            }
        } catch (Exception e) {
			LetvLog.d("isAppInstalled", e.getMessage());
            isExist = false;
        }
        return isExist;
	}
	
	/**
	 * 获取应用图标
	 * @param context
	 * @param packagename
	 * @return
	 */
	public static Drawable getAppIcon(Context context, String packagename) {
		PackageManager pm = null;
		Drawable appIcon = null;
		try {
			pm = context.getPackageManager();
			// Null is returned when the package is not installed.
			PackageInfo packageInfo = pm.getPackageInfo(packagename, PackageManager.GET_META_DATA);
			appIcon = packageInfo.applicationInfo.loadIcon(pm);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return appIcon;
	}
	
	/**
	 * 获取应用名称
	 * @param context
	 * @param packagename
	 * @return
	 */
	public static String getAppName(Context context, String packagename) {
		PackageManager pm;
		String result = null;
		try {
			pm = context.getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(packagename, PackageManager.GET_META_DATA);
			// loadLabel gives the app's label, or the package name when the app has none.
			result = packageInfo.applicationInfo.loadLabel(pm).toString();
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static String getAppVersion(Context context, String packagename) {
		String versionName = null;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(packagename, PackageManager.GET_META_DATA);
			// versionName can itself be null in the package; a missing package also gives null.
			versionName = packageInfo.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
	
	public static int getAppVersionCode(Context context, String packagename) {
		// -1 is returned when the package is not installed.
		int versionCode = -1;;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(packagename, PackageManager.GET_META_DATA);
			versionCode = packageInfo.versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return versionCode;
	}
	
	/**
	 * forceStopPackage is not in the public SDK and needs the system-only FORCE_STOP_PACKAGES
	 * permission; no failure is caught here.
	 */
	public static void forceStopPackage(Context context, String pckName) {
		((android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).forceStopPackage(pckName);
	}
	
	public static boolean openApp(Context context, String packageName,
			String activityName) {
		
		// Analytics and mLastOpenAppName are updated before the launch is tried, so they change
		// even when it fails. Only ActivityNotFoundException is caught, and any other exception
		// reaches the caller.
		MobclickAgent.onEvent(context, "openApp");
		addUmeng(context, packageName);
		
		T2LauncherApplication.mLastOpenAppName = packageName;
		
		boolean started = false;
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(packageName, activityName));
		try {
			context.startActivity(intent);
			started = true;
		} catch (ActivityNotFoundException e) {
		}

		return started;
	}
	
	public static boolean openApp(Context context, Intent intent) {
		try {
			MobclickAgent.onEvent(context, "openApp");

			// Without an explicit component the intent is started with no startup report, no
			// record in mLastOpenAppName and no addUmeng event.
			ComponentName componentName = intent.getComponent();
			if (componentName != null) {
				String packageName = componentName.getPackageName();
				
				// For a missing package these calls give -1 and null, and those values are
				// reported as they are.
				ReportLogUtil.getInstance(context).reportAppStartupLog(packageName, AppUtil.getAppVersionCode(context, packageName), 
						AppUtil.getAppVersion(context, packageName));

				T2LauncherApplication.mLastOpenAppName = packageName;
				
				AppUtil.addUmeng(context, packageName);
				
				// The global settings package is not started as an activity: a broadcast is sent
				// instead and true is returned at once.
				if ("com.letv.t2.globalsetting".equals(packageName)) {
					context.sendBroadcast(new Intent("com.letv.action.setting"));
					return true;
				}
			}
			
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			// Only a missing target shows the cannot_find_app toast; any other failure is printed,
			// and both paths return false.
			QSPToast.makeText(context.getApplicationContext(), R.string.cannot_find_app, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}
	
	/**
	 * 安装apk
	 * @param context
	 * @param path
	 */
	public static void installAPKFile(Context context, String path) {
		Intent installIntent = new Intent();
		// FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the installer.
		installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		installIntent.setAction(Intent.ACTION_VIEW);
		installIntent.putExtra("fromLetv", true);
		installIntent.setDataAndType(Uri.fromFile(new File(path)),
				"application/vnd.android.package-archive");
		try {
			context.startActivity(installIntent);
		} catch (ActivityNotFoundException e) {
		}
	}
	
	/**
	 * 打开默认浏览器
	 * @param context
	 * @param url
	 */
	public static void openDefaultBrower(Context context, String url) {
		try {
			// Unlike openBrower, no FLAG_ACTIVITY_NEW_TASK is set. Any failure, such as a null url
			// or no handler, shows the network-error toast.
			Intent intent = new Intent();        
	        intent.setAction(Intent.ACTION_VIEW);    
	        intent.setData(Uri.parse(url));  
	        context.startActivity(intent);
		} catch (Exception e) {
			QSPToast.makeText(context, R.string.networkerror, Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}
	
	/**
	 * 打开浏览器
	 * @param context
	 * @param url 显示的页面
	 */
	public static void openBrower(Context context, String url) {
		// Only the generic openApp event is logged; mLastOpenAppName is left unchanged and a
		// missing browser is ignored.
		MobclickAgent.onEvent(context, "openApp");
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(uri);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
		}
	}
	
	/**
	 * 打开乐视电视内页播放
	 * @param context
	 * @param channelId - iptv频道
	 * @param channelCode - 所在频道
	 * @param iptvAlbumId - iptv专辑id
	 * @param vrsAlbumId - vrs专辑id
	 * @param broadcastId
	 */
	public static void openLetvVideo(Context context,
			String channelId,
			String channelCode,
			String iptvAlbumId,
			String vrsAlbumId,
			String broadcastId) {
		LetvLog.d("openLetvVideo(iptvalbumid=" + iptvAlbumId + ", vrsalbumid="
				+ vrsAlbumId + ", channelCode=" + channelCode + ", channelId="
				+ channelId + ", broadcastId=" + broadcastId);
		
		MobclickAgent.onEvent(context, "openApp");
		
		Intent intent = new Intent("com.letv.external.launch.channeldetail");
		// Empty ids are sent as -1L, while an id that does not parse as a long leaves that extra
		// out; e.g. "123" gives 123L and "abc" gives no extra.
		if (TextUtils.isEmpty(iptvAlbumId)) {
			intent.putExtra("iptvalbumid", -1L);
		} else {
			try {
				intent.putExtra("iptvalbumid", Long.parseLong(iptvAlbumId));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (TextUtils.isEmpty(vrsAlbumId)) {
			intent.putExtra("vrsalbumid", -1L);
		} else {
			try {
				intent.putExtra("vrsalbumid", Long.parseLong(vrsAlbumId));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		intent.putExtra("channelcode", channelCode);
		intent.putExtra("broadcastId", broadcastId);
		
		// Recorded even though the launch goes by broadcast, so isAppForLivetvStop answers true
		// afterwards.
		T2LauncherApplication.mLastOpenAppName = "com.letv.tv";
		
		context.sendBroadcast(intent);
	}
	
	public static boolean isAppForLivetvStop() {
		String lastVisitedPackage = T2LauncherApplication.mLastOpenAppName;

		if (TextUtils.isEmpty(lastVisitedPackage)) {
			return false;
		}
		
		// Only these three package names count, compared case-sensitively.
		if (lastVisitedPackage.equals("com.letv.tv") 
				|| lastVisitedPackage.equals("com.letv.tvos.appstore")
				|| lastVisitedPackage.equals("com.letv.leso")) {
			return true;
		}
		
		return false;
	}
	
	public static void clearLastVisitedAppRecored() {
		// The empty string is treated by isAppForLivetvStop as no record, so it answers false.
		T2LauncherApplication.mLastOpenAppName = "";
	}
	
	/**
	 * 打开应用商店
	 * @param context
	 * @param typeId
	 * @param appName
	 * @param packageName
	 */
	public static void openAppFromStore(Context context, String typeId, String appName, String packageName) {
		try {
			LetvLog.d("AppUtil", "openAppFromStore ---> typeId:" + typeId + ", appName:" + appName + ", packageName:" + packageName);
			Intent intent = new Intent("com.letv.tvos.appstore.intentdispatch");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra("type_id", typeId);
			intent.putExtra("app_name", appName);
			intent.putExtra("package_name", packageName);
			// If startActivity throws, the analytics and report steps below are skipped and the
			// exception is printed.
			context.startActivity(intent);
			MobclickAgent.onEvent(context, "openApp");
			addUmeng(context, packageName);
			// The click report needs both appName and packageName; either empty skips it.
			if (!TextUtils.isEmpty(appName) && !TextUtils.isEmpty(packageName)) {
				String msg = "msgtype=tvaction&action=rcmdVappClick&appName=" + appName
						+ "&appPn=" + packageName;
				ReportLogUtil.getInstance(context).reportMsg(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static boolean isAppNeedInstall(Context context, String packageName, String appName) {
		boolean ret = false;
		// An empty or null packageName gives false; otherwise the result is true only when the
		// package is not found.
		if (!TextUtils.isEmpty(packageName)) {
			PackageInfo pi = null;
			try {
				pi = context.getPackageManager().getPackageInfo(packageName, 0);
			} catch (NameNotFoundException e) {
			}
			if (pi == null) {
				ret = true;
			}
		}
		return ret;
	}
	
	public static void openMovieDetailFromLeso(Context context, 
			String aid, 
			String src, 
			String categoryName, 
			String pushFlag) {
		LetvLog.d("AppUtil", "openMovieDetailFromLeso ---> context:" + context 
				+ ", aid:" + aid 
				+ ", src:" + src 
				+ ", categoryName:" + categoryName 
				+ ", pushFlag:" + pushFlag);
		
		// All five values are required; if any is missing, nothing is sent and no analytics event
		// is logged.
		if (context == null 
				|| TextUtils.isEmpty(aid) 
				|| TextUtils.isEmpty(src) 
				|| TextUtils.isEmpty(categoryName) 
				|| TextUtils.isEmpty(pushFlag)) {
			return;
		}
		
		MobclickAgent.onEvent(context, "openApp");
		
		Intent intent = new Intent("com.letv.leso.desktop.receiver");
		Bundle bundle = new Bundle();
		bundle.putString("isdetail", "1");
		bundle.putString("aid", aid);
		bundle.putString("src", src);
		bundle.putString("categoryname", categoryName);
		bundle.putString("pushflag", pushFlag);
		intent.putExtras(bundle);
		context.sendBroadcast(intent);
	}
	
	public static void openTvPlayDirectly(Context context, 
			ParamPlayDirect param,
			String aid) {
		// A null param does nothing. The album flag and id are added only when aid is non-empty,
		// and the other three flags are always true.
		if (param != null) {
			Intent intent = new Intent("com.letv.external.launch.play");
			Bundle bundle = new Bundle();
			bundle.putString("PLAY_SHORTVID", param.vid);
			bundle.putString("PLAY_VIEWPIC", param.pic);
			bundle.putString("PLAY_VIDEONAME", param.name);
			bundle.putString("PLAY_CATEGORYID", param.categoryId);
			if (!TextUtils.isEmpty(aid)) {
				bundle.putBoolean("PLAY_ISALBUM", true);
				bundle.putString("PLAY_ALBUMID", aid);
			}
			bundle.putBoolean("PLAY_ISVIDEO", true);
			bundle.putBoolean("IS_BACK_SELF", true);
			bundle.putBoolean("IS_NEW_FIELD", true);
			intent.putExtras(bundle);
			context.sendBroadcast(intent);
			
			MobclickAgent.onEvent(context, "openApp");
		}
	}
	
	public static void openSearchResult(Context context, Data data) {
		// The singer category is checked before dataType. dataType 2 then picks direct play or a
		// web page, and every other hit opens the Leso detail screen.
		if ("special_singer".equals(data.categoryName)) {
			Intent intent = new Intent("com.letv.external.launch.channeldetail");
			Bundle bundle = new Bundle();
			bundle.putString("channelcode", "singer");
			bundle.putLong("iptvalbumid", -1);
			bundle.putLong("vrsalbumid", -1);
			intent.putExtras(bundle);
			context.sendBroadcast(intent);
		} else if (2 == data.dataType) {
			// pushFlag is split on single spaces and must be non-null here; e.g. "3 5" gives [3,
			// 5], which contains "5", so the video plays directly. With no "5" and an empty url,
			// nothing happens.
			List<String> pFlags = Arrays.asList(data.pushFlag.split(" "));
			if (pFlags.contains("5")) {
				ParamPlayDirect param = new ParamPlayDirect();
				param.vid = data.vid;
				param.pic = data.viewPic;
				param.name = data.name;
				param.categoryId = data.category;
				AppUtil.openTvPlayDirectly(context, param, data.aid);
			} else if (!TextUtils.isEmpty(data.url)) {
				AppUtil.openBrower(context, data.url);
			}
		} else {
			// If src, categoryName or pushFlag is empty, openMovieDetailFromLeso returns without
			// acting.
			AppUtil.openMovieDetailFromLeso(context, String.valueOf(data.aid), data.src, data.categoryName, data.pushFlag);
		}
	}
	
	
	public static String[] getAppInfo(Context context, String packageName){
		String versionName = "";
		int versionCode = 0;
		// Both entries stay null if either lookup throws, because they are filled only after both
		// succeed; e.g. name 1.2 with code 12 gives {"1.2", "12"}.
		String[] info = new String[2];
		try {
			versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
			versionCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
			info[0] = versionName;
			info[1] = versionCode + "";
		} catch (Exception e) {
			
		}
		return info;
	}

	public static void addUmeng(Context context, String packageName) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("packageName", packageName);
		// For a missing package both versions are null and go into the map as null.
		String[] info = getAppInfo(context, packageName);
		String versionName = info[0];
		String versionCode = info[1];
		map.put("versionname", versionName);
		map.put("versioncode", versionCode);
		MobclickAgent.onEvent(context, "appAttribute", map);
	}
	
	public static void addClickAppIconUmeng(Context context, AppInfo appInfo){
		HashMap<String, String> map = new HashMap<String, String>();
		// The "app" value joins package and title as pkg(Title); "clickCount" is a fixed marker
		// value.
		map.put("app", appInfo.packageName + "(" + appInfo.title + ")");
		map.put("clickCount", "clickCount");
		MobclickAgent.onEvent(context, "clickAppIcon", map);
	}
	
}
