/*
 * Process-wide setup for the launcher: logging flags and Fresco are set up in every process, while
 * the heavier initApp runs only in the main process, whose name equals the package name. initApp
 * fills the static mCon and mInstance handles and shared singletons such as the policy, Volley
 * queues, DAO and preferences, passes the DAO to ICCUtil's receiver registration, starts update
 * checks and the CDE service, and records the startup locale. onConfigurationChanged compares the
 * new locale with that recorded one and, after saving a flag, kills the process on a change.
 * onTerminate unregisters the DAO receiver and stops updates and CDE.
 */
package com.renmetor.launcher;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.letv.pp.func.CdeHelper;
import com.renmetor.gems.GemsSdk;
import com.renmetor.launcher.app.ICCUtil;
import com.renmetor.launcher.baidu.BaiduCpuSoChecker;
import com.renmetor.launcher.baidu.BaiduPlayerConfigure;
import com.renmetor.launcher.cde.CDEManager;
import com.renmetor.launcher.cde.OnServiceConnectionListenerHub;
import com.renmetor.launcher.desktop.app.T2LauncherDao;
import com.renmetor.launcher.util.PreferenceHelper;
import com.renmetor.launcher.util.ProductUtil;
import com.renmetor.lib.common.PerfUtil;
import com.altetro.alibs.aaf.ContextUtil;
import com.altetro.alibs.aaf.PackageUtil;
import com.altetro.alibs.debug.Logx;
import com.altetro.jlibs.log.ActivityLog;
import com.altetro.jlibs.log.ActivityQueue;
import com.altetro.jlibs.log.JLog;

import java.io.File;

public class T2LauncherApplication extends MultiDexApplication {
    private static final String TAG = T2LauncherApplication.class.getSimpleName();
    /**
     * Application context set only by initApp, so it stays null in processes other than the main
     * one.
     */
    public static Context mCon;
    private T2LauncherDao mModel;
    private static T2LauncherApplication mInstance = null;

    public static String mLastOpenAppName = "";
    public CDEManager mCdeManager;

    private ActivityQueue aQueue;
    /**
     * Locale display name at startup; null until initApp, so processes that skip initApp never
     * restart on a locale change.
     */
    public String preLocale = null;

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Logx.d(TAG, "onLowMemory()");
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Logx.d(TAG, "onTrimMemory(" + level + ")");
    }

    /**
     * 这是一个重要的概念，当这是一个多进程应用的时候，这个Appilcation会被初始化多次！
     */
    @Override
    @SuppressLint("NewApi")
    public void onCreate() {
        super.onCreate();
        // Both logging libraries print only when Logx reports this package as debuggable.
        JLog.PRINTABLE = Logx.isDebuggable(this, getPackageName());
        Logx.PRINTABLE = Logx.isDebuggable(this, getPackageName());
        Logx.d(TAG, "onCreate()");
        Logx.d(TAG, "isDefaultLauncher(): " + PackageUtil.isDefaultLauncher(this));
        //fresco 初始化
        Fresco.initialize(this);
        // A component run in its own process, for example one named "<package>:remote", fails the
        // equals check and skips initApp; a null name skips it too.
        String processName = ContextUtil.getProcessName(this, android.os.Process.myPid());
        if (processName != null) {
            if (processName.equals(getPackageName())) {
                initApp();
            }
        }
    }

    private void initApp() {
        Logx.d(TAG, "initApp()");
        QspPolicy policy = QspPolicy.getInstance();
        policy.init(this);

        // The reference time is reset just before the first log entry is added; that entry is
        // printed at the end of initApp.
        ActivityQueue.mRefTime = System.currentTimeMillis();
        aQueue = ActivityQueue.getInstance();
        ActivityLog al = new ActivityLog("initApp()");
        aQueue.addLog(al);

        // Must run before anything uses VolleyUtil's getters, which return null until init.
        VolleyUtil.getInstance().init(getApplicationContext());
        mCon = getApplicationContext();
        mInstance = this;
        mModel = T2LauncherDao.getInstance(getApplicationContext());
        preLocale = this.getResources().getConfiguration().locale.getDisplayName();
        ICCUtil.registerPackageReceiver(mModel, this);
        ICCUtil.registerApplicationReceiver(mModel, this);

        delBadApk();
        PreferenceHelper.getDefPref(this);

        BaiduPlayerConfigure.useBaiduPlayer = 2;
        BaiduCpuSoChecker.checkCPU(this.getApplicationContext());

        PerfUtil.initData(this);

        // 自动升级
        ICCUtil.startAutoUpdate(this);

        //启动检测应用新版本的定时任务
        ICCUtil.startAlarm(this);

        // whether Leso is shown in the dock
        ProductUtil.showLeso = ProductUtil.showLesoinDock(getApplicationContext());

        initCDE();

        //initialize gem sdk
        GemsSdk.initGemsSDK(this);

        // init Preference
        Preference.getInstance().init(this);

        // set-up of the built-in weather screens, which this application hosts
        com.renmetor.weather.WeatherApp.setUp(this);
        Logx.d(PerfUtil.TAG, al.toString());
    }

    private void initCDE() {
        OnServiceConnectionListenerHub hub = OnServiceConnectionListenerHub.getInstance();
        // CDE is set up with a query-style parameter string and the hub as its connection
        // listener; the manager subscribes to the hub before startCDE so it is listening when the
        // service connects.
        CdeHelper.getInstance(this, "port=6990&app_id=10&ostype=android&channel_default_multi=0").setOnServiceConnectionListener(hub);
        mCdeManager = CDEManager.getInstance(this);
        hub.subscribe(mCdeManager);
        mCdeManager.startCDE();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        unregisterReceiver(mModel);
        ICCUtil.stopAutoUpdate(this);

        CDEManager.getInstance(this).stopCDE();
    }

    /**
     * 删除坏的apk包
     */
    private void delBadApk() {
        // Runs on a background thread only when the last download is not recorded as successful,
        // deleting every ".tmp" file in the stored APK directory; an empty path returns early and
        // a failed delete is only logged.
        new Thread() {
            @Override
            public void run() {
                if (!PreferenceHelper.getDownLoadIsSuccess(T2LauncherApplication.this.getApplicationContext())) {
                    String path = PreferenceHelper.getApkDir(T2LauncherApplication.this.getApplicationContext());
                    if (TextUtils.isEmpty(path)) return;
                    File apkDir = new File(path);
                    if (apkDir.exists() && apkDir.isDirectory()) {
                        File[] files = apkDir.listFiles();
                        for (File file : files) {
                            if (file.getName().endsWith(".tmp")) {
                                boolean res = file.delete();
                                if (!res) {
                                    Logx.d(TAG, "false = delBadApk()");
                                }
                            }
                        }
                    }
                }
                super.run();
            }
        }.start();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Flags the DAO for reload on every configuration change, before the locale check.
        if (mModel != null) {
            mModel.changeTagForReload();
        }

        // Compares display names, for example "English (United States)" against the value stored
        // at startup.
        final String currentLocale = newConfig.locale.getDisplayName();

        if (preLocale != null && !currentLocale.equals(preLocale)) {
            Logx.d("T2LauncherApplication", "kill launcher as Configuration change");
            // commit() writes the flag synchronously, so it is saved before killProcess ends the
            // process.
            getSharedPreferences("configuration", Context.MODE_PRIVATE).edit().putBoolean("configuration_change", true).commit();
            android.os.Process.killProcess(android.os.Process.myPid());
        }

        super.onConfigurationChanged(newConfig);
    }

}
