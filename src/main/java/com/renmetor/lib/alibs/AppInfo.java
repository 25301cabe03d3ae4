package com.renmetor.lib.alibs;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;

import com.renmetor.launcher.desktop.app.AppBadgeManager;
import com.altetro.alibs.aaf.PackageUtil;

import java.util.ArrayList;

/**
 * Various properties of an application.
 */
public class AppInfo {

    /**
     * Ordinal position in the widget list view.
     */
    public int itemIndex;

    /**
     * Title of this application.
     */

    public String title;


    /**
     * 包名
     */

    public String packageName;

    /**
     * APP相关的消息类型
     */
    public int badgeMsgType;

    /**
     * APP相关消息的未读数量
     */
    public int badgeMsgCount;

    /**
     * 类名
     */

    public String className;

    /**
     * 根据包名和类名组成的ComponentName
     */

    public ComponentName componentName;

    /**
     * Icon of this application.
     */
    public Bitmap icon;

    /**
     * Intent used to start the activity.intent用于启动app
     */
    public Intent intent;

    /**
     * App所处的状态
     */
    public int flags = 0;

    public int itemType = 1;

    //应用安装时间
    public long installTime;

    /**
     * 应用是否使用替换图标
     */
    public boolean mIsReplaced = false;

    /**
     * 应用在桌面的点击次数
     */
    public int mClickRepeatCount = 0;

    /**
     * 应用是否推荐的标志
     */
    public int mRecommend = 0;

    /**
     * 占用的列数
     */
    public int spanX = 2;

    /**
     * 占用的行数
     */
    public int spanY = 1;

    public int id;
    public int cellX;  //应用显示的位置 X轴的位置是第几列
    public int cellY;  //应用显示的位置 Y轴的位置是第几行
    public int container = -100;

    public int iconResId;
    public ArrayList<AppInfo> mAppsInFolder;

    public String apkUrl;


    /**
     * componentName and the intent are set before the icon cache call, because the cache keys its
     * entries by componentName. That call fills title, icon and mIsReplaced.
     */
    public AppInfo(PackageManager pkgManager, ResolveInfo info, IconCache iconCache, Context context) {
        //activityInfo.applicationInfo.packageName代表包名
        packageName = info.activityInfo.applicationInfo.packageName;//获取apk包名
        className = info.activityInfo.name;
        componentName = new ComponentName(packageName, info.activityInfo.name);//拼接包名和类名
        // The intent starts the activity in a new task, or resets that task to its root when it
        // already exists.
        setActivity(componentName, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        // 加载应用的label和icon资源
        iconCache.getTitleAndIcon(this, info);
        installTime = PackageUtil.getFirstInstallTime(pkgManager, packageName);//获取应用安装时间
        // The badge singleton gets the application context, not the caller's context.
        badgeMsgType = AppBadgeManager.getInstance(context.getApplicationContext()).getAppUnreadMsgType(packageName, className);//获取应用消息类型
        badgeMsgCount = AppBadgeManager.getInstance(context.getApplicationContext()).getAppUnreadMsgCount(packageName, className);


    }


    /**
     * Names the resolved activity only: packageName, className, componentName and the launch
     * intent are set, while title, icon and badge stay unset. Enough for IconFilterUtil.
     */
    public AppInfo(ResolveInfo info) {
        packageName = info.activityInfo.applicationInfo.packageName;
        className = info.activityInfo.name;
        componentName = new ComponentName(packageName, className);
        setActivity(componentName, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    }


    /**
     * Leaves componentName and intent null. Set them before using this object with IconCache,
     * because updateIconCache skips a null componentName.
     */
    public AppInfo() {
    }

    /**
     * 设置启动该应用的Intent
     * @param componentName
     */
    final void setActivity(ComponentName componentName, int launchFlags) {
        // Replaces any previous intent. setFlags overwrites the flags rather than adding to them.
        intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(componentName);
        intent.setFlags(launchFlags);
    }


    public static String TAG = "AppInfo";

}
