/*
 * Static helpers that turn launcher actions into intents: starting UpdateService or
 * DownloadService with action strings, opening activities in this app or other packages, sending
 * broadcasts, and registering receivers for package and external-storage events. Most helpers
 * build one intent and hand it to the given context. The only shared state is the last-opened app
 * name in T2LauncherApplication, which openLetvVideo sets and isAppForLivetvStop reads.
 */
package com.renmetor.launcher.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;

import com.renmetor.launcher.AboutActivity;
import com.renmetor.launcher.SettingActivity;
import com.renmetor.launcher.T2LauncherActivity;
import com.renmetor.launcher.T2LauncherApplication;
import com.renmetor.launcher.desktop.app.T2LauncherDao;
import com.renmetor.launcher.service.UpdateService;
import com.renmetor.launcher.upgrade.DownloadService;
import com.renmetor.launcher.upgrade.FileDownloadUtil;
import com.renmetor.launcher.upgrade.UpgradeManager;
import com.renmetor.launcher.util.PreferenceHelper;
import com.renmetor.lib.alibs.systemservice.ConnectivityUtil;
import com.umeng.analytics.MobclickAgent;
import com.altetro.alibs.debug.Logx;

import java.io.File;

/**
 * 进程间通信工具类
 */
public class ICCUtil {
    private static final String TAG = ICCUtil.class.getSimpleName();

    /**
     * Sends a broadcast rather than starting an activity, so a receiver in the target app must
     * handle this action. Empty album ids are sent as -1L. An id that fails to parse as a long is
     * left out entirely, so "12a" yields no iptvalbumid extra.
     */
    public static void openLetvVideo(Context context, String channelId, String channelCode, String iptvalbumid, String vrsalbumid, String broadcastId) {
        Logx.d(TAG, "openLetvVideo(iptvalbumid=" + iptvalbumid + ", vrsalbumid=" + vrsalbumid + ", channelCode=" + channelCode 
                + ", channelId=" + channelId + ", broadcastId=" + broadcastId);
        MobclickAgent.onEvent(context, "openApp");
        Intent intent = new Intent("com.letv.external.launch.channeldetail");
        if (TextUtils.isEmpty(iptvalbumid)){
            intent.putExtra("iptvalbumid", -1L);        
        }else {
            try {
                intent.putExtra("iptvalbumid", Long.parseLong(iptvalbumid));
            } catch (Exception e) {
                e.printStackTrace();
            }           
        }
        if (TextUtils.isEmpty(vrsalbumid)){
            intent.putExtra("vrsalbumid", -1L);            
        }else {
            try {
                intent.putExtra("vrsalbumid", Long.parseLong(vrsalbumid));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        

        intent.putExtra("channelcode", channelCode);
        intent.putExtra("broadcastId", broadcastId);
        
        // Recorded so that isAppForLivetvStop later treats this package as the one last opened.
        T2LauncherApplication.mLastOpenAppName = "com.letv.tv"; 
        
        context.sendBroadcast(intent);
    }
    
    /**
     * Returns true only when the last recorded name is one of the three listed packages; a null or
     * empty name yields false.
     */
    public static boolean isAppForLivetvStop(){
        boolean isLetvApp = false;
        String pkgName = T2LauncherApplication.mLastOpenAppName;
        
        if (!TextUtils.isEmpty(pkgName) && (pkgName.equals("com.letv.tv") || 
                pkgName.equals("com.letv.tvos.appstore") || 
                pkgName.equals("com.letv.leso"))) {
            isLetvApp = true;
        }
        
        return isLetvApp;
    }

    /**
     * 启动自动更新服务
     * 
     * @param context
     */
    public static void startAutoUpdate(Context context) {
        // UpdateService tells these requests apart only by action string, so the start, stop,
        // channel-list, IP and version actions must match what it handles.
        Intent i = new Intent("com.renmetor.action.auto-update.start");
        i.setClass(context, UpdateService.class);
        context.startService(i);
    }

    /**
     * 更新频道列表
     * 
     * @param context
     */
    public static void startUpdateChannelList(Context context) {
        Intent i = new Intent("qsp.intent.action.UPDATE_CHANNEL_LIST");
        i.setClass(context, UpdateService.class);
        context.startService(i);
    }
    
    public static void startAlarm(Context context) {
        Intent i = new Intent("com.renmetor.action.alarm.init");
        context.sendBroadcast(i);
    }

    /**
     * The "package" data scheme is needed because package broadcasts carry a package URI; without
     * it the filter matches none of them. The caller owns the receiver and must unregister it.
     */
    public static void registerPackageReceiver(BroadcastReceiver mReceiver, Context context) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addDataScheme("package");
        context.registerReceiver(mReceiver, filter);
    }

    /**
     * The DAO object itself is registered as the receiver. These external-application broadcasts
     * carry no data scheme, so none is added.
     */
    public static void registerApplicationReceiver(T2LauncherDao mModel, Context context) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
        filter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE);
        context.registerReceiver(mModel, filter);
    }
    
    /**
     * 停止自动更新服务
     * 
     * @param context
     */
    public static void stopAutoUpdate(Context context) {
        Intent i = new Intent("com.renmetor.action.auto-update.stop");
        i.setClass(context, UpdateService.class);
        context.startService(i);
    }
    
    public static void startIpQuery(Context context){
    	Intent i = new Intent("com.renmetor.launcher.ip_address_create");
    	i.setClass(context, UpdateService.class);
    	context.startService(i);
    }

    /**
     * 检查更新
     * 
     * @param context
     */
    public static void checkUpgrade(Context context) {
        // Nothing is sent while offline, so a check requested without connectivity is simply
        // dropped.
        if (ConnectivityUtil.isConnected(context)) {
            Intent i = new Intent("qsp.intent.action.UPDATE_VERSION");
            i.setClass(context, UpdateService.class);
            context.startService(i);
        }
    }

    /**
     * 跳转到关于界面
     * 
     * @param context
     */
    public static void gotoAbout(Context context) {
        Intent i = new Intent(context, AboutActivity.class);
        // Marks that About was reached from settings. gotoForceUpgrade does not set this flag and
        // passes from_force=1 instead.
        PreferenceHelper.setFromSettingStatus(context, true);
        context.startActivity(i);
    }
    
    /**
     * 跳转到升级界面
     * @param context
     */
    public static void gotoForceUpgrade(Context context){
        Intent i = new Intent(context, AboutActivity.class);
        i.putExtra("from_force", 1);
        context.startActivity(i);
    }

    /**
     * 返回到设置界面
     * 
     * @param context
     */
    public static void backToSettings(Context context) {
        Intent i = new Intent(context, SettingActivity.class);
        i.putExtra("focusIndex", 1);
        context.startActivity(i);
    }

    /**
     * 安装apk
     * 
     * @param context
     */
    public static void installApp(Context context, String url) {
        Intent intent = new Intent("android.intent.action.VIEW");
        // FileDownloadUtil derives the APK path from the URL, so this must be the same URL used
        // for the download. The file URI is passed with the package-archive MIME type so the
        // installer opens it.
        File downloadFile = new File(new FileDownloadUtil(context).getApkPath(url));
        Uri fileUri = Uri.fromFile(downloadFile);
        intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    public static void showDownload(Context context, boolean hasUI) {
        Intent intent = new Intent(context, DownloadService.class);
        // Only sets whether DownloadService shows its progress view. Unlike gotoDownload2, it
        // passes no is_start_download or apk_url.
        intent.putExtra("show_percent_view", hasUI);
        context.startService(intent);
    }
    
    public static void gotoSignalDesktop(Context context, String portName) {
        Intent intent = new Intent();
        // Targets another package's activity by explicit class name; startActivity throws
        // ActivityNotFoundException if that package is not installed.
        intent.setClassName("com.letv.signalsourcemanager", "com.letv.signalsourcemanager.MainActivity");
        if(!TextUtils.isEmpty(portName))
            intent.putExtra("extraPort", portName);
        context.startActivity(intent);
    }
    
    public static void gotoDownload2(Context context) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra("show_percent_view", true);
        intent.putExtra("is_start_download", true);
        // Requires UpgradeManager to already hold upgrade info, since its URL is read here.
        intent.putExtra("apk_url", UpgradeManager.getInstance(context).getUpgradeInfo().getUrl());
        context.startService(intent);
    }
    /**
     * 重新启动自己，自己可能没有启动
     * @param context
     */
    public static void launchSelf(Context context) {
        Logx.i(TAG, "launchSelf(" + context + ")");
        Intent intent = new Intent(context, T2LauncherActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is needed because callers may pass a non-activity context, such
        // as the application context passed in by BootCompletedReceiver.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);    
    }
}
