/*
 * Wraps PackageManager lookups and common system intents, for the caller's own package or any
 * named one. getPackageInfo, getApplicationInfo and getMetaDataInfo let NameNotFoundException
 * reach the caller. The queries built on them turn a missing package into a fallback value
 * instead: false, an empty string, -1 or 0. uninstall, install and launcherDefaultBrowser add
 * FLAG_ACTIVITY_NEW_TASK so they can start activities from a non-Activity context; uninstall and
 * install swallow ActivityNotFoundException. Nothing is cached, so each call queries the platform
 * anew.
 */
package com.altetro.alibs.aaf;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.altetro.alibs.debug.Logx;

import java.io.File;

public class PackageUtil {
	private static final String TAG = PackageUtil.class.getSimpleName();

	public static boolean isSystemApp(Context context, String packageName) {
		boolean isSystem = false;

		try {
			PackageInfo packageInfo = getPackageInfo(context, packageName, PackageManager.GET_CONFIGURATIONS);
			// A name with no installed package throws NameNotFoundException, and the broad catch
			// turns it into false; the null check only guards a null return.
			if (packageInfo == null) {
				isSystem = false;
			} else if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0
					&& packageName.equals(packageInfo.applicationInfo.packageName)
					&& (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
				// True needs FLAG_SYSTEM set, FLAG_UPDATED_SYSTEM_APP clear and a matching package
				// name. A preinstalled app that has received an update has both flags set, so it
				// counts as not system.
				isSystem = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isSystem;
	}

	/**
	 * Unlike the helpers built on it, this lets NameNotFoundException reach the caller; flag
	 * selects which optional parts of PackageInfo are filled.
	 */
	public static PackageInfo getPackageInfo(Context context, String packageName, int flag) throws PackageManager.NameNotFoundException {
		PackageManager pm = context.getPackageManager();
		return pm.getPackageInfo(packageName, flag);
	}

	public static String getAppVersion(Context context, String packageName) {
		PackageInfo pi = null;
		try {
			pi = PackageUtil.getPackageInfo(context, packageName, PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// An unknown package gives an empty string rather than null; for a found package,
		// versionName is passed through as is.
		return (pi != null) ? pi.versionName : "";
	}

	public static int getAppVersionCode(Context context, String packageName) {
		PackageInfo pi = null;
		try {
			pi = PackageUtil.getPackageInfo(context, packageName, PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// -1 marks a package that could not be looked up.
		return (pi != null) ? pi.versionCode : -1;
	}

	public static void uninstall(Context context, String packageName) {
		// The package: URI names the app that the system uninstall screen acts on; if no activity
		// handles it, the request is dropped without notice.
		Intent i = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(i);
		} catch (ActivityNotFoundException e) {
		}
	}

	public static void install(Context context, String apkFile) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		intent.setAction(Intent.ACTION_VIEW);

		// The path becomes a file: URI typed as an APK archive, so an installer activity is
		// resolved for it; a missing handler is ignored below.
		intent.setDataAndType(Uri.fromFile(new File(apkFile)), "application/vnd.android.package-archive");
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
		}
	}

	public static void launcherDefaultBrowser(Context context, String url) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// There is no catch here, so a URL that no activity handles throws
		// ActivityNotFoundException to the caller.
		context.startActivity(i);
	}

	/**
	 * 
	 * @param ctx
	 * @return true if caller is the default home intent receiver on the device, i.e.
	 *         will be launched over other home intent receiver.
	 */
	public static boolean isDefaultLauncher(ContextWrapper ctx) {
		boolean res = isDefaultLauncher(ctx, ctx.getPackageName());
		Logx.i(TAG, res + " = isDefaultLauncher(" + ctx + ")");
		return res;
	}

	/**
	 * 
	 * @param ctx
	 *            use to get a PackageManager instance.
	 * @param pkgName
	 *            package name of the specified app which has declared as home intent receiver.
	 * @return true if the specified app's package name is the default home intent receiver on the
	 *         device, i.e. will be launched over other home intent receiver.
	 */
	public static boolean isDefaultLauncher(ContextWrapper ctx, String pkgName) {
		Intent i = new Intent();
		i.addCategory(Intent.CATEGORY_HOME);
		i.setAction(Intent.ACTION_MAIN);

		ResolveInfo ri = ctx.getPackageManager().resolveActivity(i, 0);
		// Compares the package of whichever activity the platform resolves for the MAIN/HOME
		// intent with the given name.
		boolean res = ri.activityInfo.packageName.equals(pkgName);
		Logx.i(TAG, res + " = isDefaultLauncher(" + ctx + ", " + pkgName + ")");

		return res;
	}

	public static long getFirstInstallTime(PackageManager packageManager, String packageName) {
		long firstInstallTime = 0;
		try {
			PackageInfo info = packageManager.getPackageInfo(packageName, 0);
			firstInstallTime = info.firstInstallTime;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 0 stands for a failed lookup.
		return firstInstallTime;
	}

	public static ApplicationInfo getApplicationInfo(Context context, int flags) throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getApplicationInfo(context.getPackageName(), flags);
	}

	public static ApplicationInfo getMetaDataInfo(Context context) throws PackageManager.NameNotFoundException {
		return getApplicationInfo(context, PackageManager.GET_META_DATA);
	}

	public static String getMetaData(Context context, String name) {
		String res = "";

		try {
			ApplicationInfo ai = getMetaDataInfo(context);
			// A missing meta-data bundle leaves ai.metaData null; the catch below handles it, so
			// the result stays an empty string. A bundle without the key makes getString return
			// null instead.
			res = ai.metaData.getString(name);

		} catch (PackageManager.NameNotFoundException e) {
			Logx.e(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
		} catch (NullPointerException e) {
			Logx.e(TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
		}

		return res;
	}

	public static void startActivity(Context context, String packageName, String activityName) throws android.content.ActivityNotFoundException {
		Intent i = new Intent();
		ComponentName componentName = new ComponentName(packageName, activityName);
		i.setComponent(componentName);
		// Targets one explicit component. Unlike the helpers above, it adds no
		// FLAG_ACTIVITY_NEW_TASK and lets ActivityNotFoundException propagate as declared.
		context.startActivity(i);
	}
}
