/*
 * Static accessors for launcher settings kept in the app's default shared preferences. Every
 * accessor goes through getDefPref, which opens the preferences on its first call and then runs
 * initValue, so the static UTP_VALUE and the player flag are set before any other key is read.
 * Setters commit synchronously. Defaults differ by key: both desktop indexes default to 2, the
 * boot and back-key switches to true, the video and boot-completed backgrounds to ON, and auto
 * sort to 1.
 */
package com.renmetor.launcher.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.renmetor.launcher.baidu.BaiduPlayerConfigure;
import com.altetro.alibs.debug.Logx;

public class PreferenceHelper {
    private static final String TAG = PreferenceHelper.class.getSimpleName();

    /**
     * Cached after the first call; the first context passed decides which default preferences are
     * opened.
     */
    private static SharedPreferences mDefPref;

    private static String KEY_DESKTOP_INDEX = "desktop_index";

    private static String BACK_KEY_TO_EXIT_SWITCH = "back_key_to_exit_switch";

    private static String BOOT_COMPLETE_SWITCH = "boot_complete_switch";

    private static String VIDEO_BACKGROUND_KEY = "video_background";
    /**
     * Values stored under "video_background"; when nothing is stored, getVideoBackgroundStatus
     * returns VIDEO_BACKGROUND_DEFAULT.
     */
    public static int VIDEO_BACKGROUND_OFF = 0;
    public static int VIDEO_BACKGROUND_ON = 1;
    private static int VIDEO_BACKGROUND_DEFAULT = VIDEO_BACKGROUND_ON;
    
    private static String BOOT_COMPLETED_BG_KEY = "boot_completed_fg";
    public static int BOOT_COMPLETED_BG_OFF = 0;
    public static int BOOT_COMPLETED_BG_ON = 1;    
    private static int BOOT_COMPLETED_BG_DEFAULT = BOOT_COMPLETED_BG_ON;

    private static String KEY_DESKTOP_FINAL_INDEX = "desktop_final_index";

    private static String KEY_BOOT_DESKTOP_FLAG = "boot_desktop_flag";

    private static String KEY_FROM_SETTING = "from setting";

    // 桌面排序参数
    private static String KEY_AUTO_SORT = "auto_sort_by_click_repeat";

    private static String KEY_APK_DIR = "apk_dir";

    private static String KEY_TV_LOCATION = "tv_location";
    
    /**
     * Public key names that callers pass to getPreferenceInt and setPreferenceInt.
     */
    public static String KEY_DECODE_MODE = "decode_hard";
    public static String KEY_UTP_SWITCH = "utp_switch";
    /**
     * Cached copy of the "utp_switch" preference. It is refreshed only by initValue, so
     * setPreferenceInt(KEY_UTP_SWITCH, ...) does not change it until initValue runs again.
     */
    public static int UTP_VALUE = 2;
    /**
     * Default for the from-setting flag when nothing is stored.
     */
    private static boolean DEFAULT = false;

    public static SharedPreferences getDefPref(Context context) {
        if (mDefPref == null) {
            mDefPref = PreferenceManager.getDefaultSharedPreferences(context);
            // mDefPref must be assigned before this call: initValue reads through getDefPref, and
            // with the field still null that would call initValue again without end.
            initValue(context);
        }
        return mDefPref;
    }
    
    /**
     * Sets the player flag in BaiduPlayerConfigure to 2 every time it runs, and rereads UTP_VALUE
     * with 2 as the default when the key is unset.
     */
    public static void initValue(Context context) {
        BaiduPlayerConfigure.useBaiduPlayer = 2;
        UTP_VALUE = getPreferenceInt(context, PreferenceHelper.KEY_UTP_SWITCH, 2);
    }
    
    public static void setPreferenceInt(Context context, String key, int value) {
        getDefPref(context).edit().putInt(key, value).commit();
    }
    
    public static int getPreferenceInt(Context context, String key, int defValue) {
        return getDefPref(context).getInt(key, defValue);
    }
    
    public static void setDesktopIndex(Context context, int value) {
        getDefPref(context).edit().putInt(KEY_DESKTOP_INDEX, value).commit();
    }

    public static int getDesktopIndex(Context context) {
        // Defaults to 2 when no index has been saved; getDesktopFinalIndex uses the same default
        // under its own key.
        return getDefPref(context).getInt(KEY_DESKTOP_INDEX, 2);
    }

    public static void setDownLoadIsSuccess(Context context, boolean isSuccess) {
        getDefPref(context).edit().putBoolean("download_is_success", isSuccess).commit();
    }

    public static boolean getDownLoadIsSuccess(Context context) {
        return getDefPref(context).getBoolean("download_is_success", false);
    }

    public static void setBootStatus(Context context, boolean isBoot) {
        getDefPref(context).edit().putBoolean(BOOT_COMPLETE_SWITCH, isBoot).commit();
    }

    public static boolean getBootStatus(Context context) {
        return getDefPref(context).getBoolean(BOOT_COMPLETE_SWITCH, true);
    }
    
    public static void setBootCompletedBg(Context context, int bg) {
        Logx.i(TAG, "setBootCompletedBg("+context+", "+bg+")");
        getDefPref(context).edit().putInt(BOOT_COMPLETED_BG_KEY, bg).commit();
    }
    
    public static int getBootCompletedBg(Context context) {
        return getDefPref(context).getInt(BOOT_COMPLETED_BG_KEY, BOOT_COMPLETED_BG_DEFAULT);
    }

    public static void setVideoBackgroundStatus(Context context, int isOpen) {
        getDefPref(context).edit().putInt(VIDEO_BACKGROUND_KEY, isOpen).commit();
    }
    
    public static int getVideoBackgroundStatus(Context context) {
        return getDefPref(context).getInt(VIDEO_BACKGROUND_KEY, VIDEO_BACKGROUND_DEFAULT);
    }

    public static void setDesktopFinalIndex(Context context, int value) {
        getDefPref(context).edit().putInt(KEY_DESKTOP_FINAL_INDEX, value).commit();
    }

    public static int getDesktopFinalIndex(Context context) {
        return getDefPref(context).getInt(KEY_DESKTOP_FINAL_INDEX, 2);
    }
    
    public static void setBootDesktopFlag(Context context, int isOpen) {
        getDefPref(context).edit().putInt(KEY_BOOT_DESKTOP_FLAG, isOpen).commit();
    }

    public static void setFromSettingStatus(Context context, boolean isFromSetting) {
        getDefPref(context).edit().putBoolean(KEY_FROM_SETTING, isFromSetting).commit();
    }

    public static boolean getFromSettingStatus(Context context) {
        return getDefPref(context).getBoolean(KEY_FROM_SETTING, DEFAULT);
    }

    public static void setApkDir(Context context, String ApkDir) {
        getDefPref(context).edit().putString(KEY_APK_DIR, ApkDir).commit();
    }

    public static String getApkDir(Context context) {
        return getDefPref(context).getString(KEY_APK_DIR, "");
    }

    public static void setTvLocation(Context context, String location) {
        getDefPref(context).edit().putString(KEY_TV_LOCATION, location).commit();
    }

    public static void setBackKeyToExit(Context context, boolean backSwitch) {
        getDefPref(context).edit().putBoolean(BACK_KEY_TO_EXIT_SWITCH, backSwitch).commit();
    }

    public static boolean getBackKeyToExit(Context context) {
        return getDefPref(context).getBoolean(BACK_KEY_TO_EXIT_SWITCH, true);
    }
    /**
     * 设置是否按点击次数自动排序
     */
    public static void setAutoSortByClickRepeat(Context context, int isAutoSort) {
        getDefPref(context).edit().putInt(KEY_AUTO_SORT, isAutoSort).commit();
    }
    /**
     * 获取是否按点击次数自动排序
     */
    public static int getAutoSortByClickRepeat(Context context) {
        return getDefPref(context).getInt(KEY_AUTO_SORT, 1);
    }
    
}
