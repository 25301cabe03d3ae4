/*
 * Reads channel values from the application's manifest meta-data: the cpid and the device channel
 * name. Both have static caches that fill on the first successful read. The getApplicationInfo
 * helpers fetch ApplicationInfo with GET_META_DATA and return null when the package is not found.
 * The public getters and comparison methods build on these two values. getMetaDate and
 * getVersionCode can also query another installed package by name.
 */
package com.nortator.tvos.appstore.ranklistsdk.application;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class ChannelManager {


    /**
     * Meta-data keys that are looked up in the manifest's application element.
     */
    public static String CHANNELMANAGER_CPID ="tvos_cpid";
    public static String CHANNELMANAGER_MODEL ="tvos_devicename";
    public static String CHANNELMANAGER_MODEL_EXACT ="tvos_devicename_exact";

    /**
     * isLetvChannel compares this value with the cpid, ignoring case.
     */
    public static String CHANNEL_LETV ="20";

    public static String CHANNEL_LETV_CNTV ="40";

    /**
     * X60 硬件渠道
     */
    public static String DEVICE_CHANNEL_X60 ="x60";

    /**
     * S50 硬件渠道
     */
    public static String DEVICE_CHANNEL_S50 ="S50";

    /**
     * XX60 硬件渠道
     */
    public static String DEVICE_CHANNEL_XX60 ="XX60";

    /**
     * S40UI15 硬件渠道
     */
    public static String DEVICE_CHANNEL_S40UI15 ="S40UI15";

    /**
     * S40UI20 硬件渠道
     */
    public static String DEVICE_CHANNEL_S40UI20 ="S40UI20";

    /**
     * S40 硬件渠道
     */
    public static String DEVICE_CHANNEL_S40 ="S40";

    /**
     * cc1 硬件渠道
     */
    public static String DEVICE_CHANNEL_CC1 ="CC1";

    /*
     *  CC1A 硬件渠道
     */
    public static String DEVICE_CHANNEL_CC1A ="CC1A";

    /**
     * CC1B 硬件渠道
     */
    public static String DEVICE_CHANNEL_CC1B ="CC1B";

    public static String DEVICE_CHANNEL_S2_50 ="S2_50";

    public static String DEVICE_CHANNEL_S50Air ="S50Air";

    public static String DEVICE_CHANNEL_X50Air ="X50Air";

    public static String DEVICE_CHANNEL_S40Air ="S40Air";

    public static String DEVICE_CHANNEL_MAX_70 ="Max70";

    public static String DEVICE_CHANNEL_C2 ="C2";

    public static String LETV_MANAGER_CHANNEL_X60 ="X60";

    public static String LETV_MANAGER_CHANNEL_S50 ="S50";

    public static String LETV_MANAGER_CHANNEL_S40 ="S40";

    public static String LETV_MANAGER_CHANNEL_C1 ="C1";

    public static String LETV_MANAGER_CHANNEL_C1S ="C1S";

    public static String LETV_MANAGER_CHANNEL_C1A ="C1A";

    public static String LETV_MANAGER_CHANNEL_C1B ="C1B";

    public static String LETV_MANAGER_CHANNEL_T1S ="T1S";

    public static String LETV_MANAGER_CHANNEL_NEWC1S ="NEWC1S";

    public static String LETV_MANAGER_CHANNEL_S50Air ="S250F";

    public static String LETV_MANAGER_CHANNEL_X50Air ="S250U";

    public static String LETV_MANAGER_CHANNEL_S40Air ="S240F";

    public static String LETV_MANAGER_CHANNEL_MAX_70 ="MAX70";

    public static String LETV_MANAGER_CHANNEL_C2 ="C2";

    /**
     * Caches for the cpid and the channel name. They are filled only after a read succeeds and are
     * never cleared, so later manifest changes are not seen while the process lives.
     */
    private static String CPID;

    private static String DEVICE_CHANNEL_NAME;

    private static String DEVICE_EXACT_NAME;


    /**
     * Returns null if the package manager cannot find this app's own package. Every caller checks
     * for null before it reads metaData.
     */
    private static ApplicationInfo getApplicationInfo(Context context)
    {
        PackageManager pm;
        ApplicationInfo ai = null;
        try
        {
            pm = context.getPackageManager();
            ai = pm.getApplicationInfo(context.getPackageName() ,
                    PackageManager.GET_META_DATA);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return ai;
    }

    /**
     * Same as the helper above, but for any installed package. The result is null when packageName
     * is not installed.
     */
    private static ApplicationInfo getApplicationInfo(Context context ,String packageName)
    {
        PackageManager pm;
        ApplicationInfo ai = null;
        try
        {
            pm = context.getPackageManager();
            ai = pm.getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return ai;
    }


    /**
     * Returns the cached cpid when it is set and not empty. Otherwise it reads the tvos_cpid
     * meta-data. When the key is missing, it returns "" and caches nothing, so the next call reads
     * the manifest again.
     */
    public static String getCpid(Context mContext) {
        String mVal = "";
        if (null != CPID && !"".equals(CPID)) {
            mVal = CPID;
        } else {
            ApplicationInfo ai = getApplicationInfo(mContext);
            if (null != ai && null != ai.metaData) {
                Object object = ai.metaData.get(CHANNELMANAGER_CPID);
                if (object != null) {
                    // toString turns a meta-data value stored as a number into text, so
                    // isLetvChannel can compare it with "20".
                    mVal = object.toString();
                    CPID = mVal;
                }
            }
        }
        return mVal;
    }

    /**
     * Reads the manifest every time, with no caching.
     */
    public static String getDeviceChannelNameInXml(Context mContext)
    {
        String mDeviceChannelName ="";
        ApplicationInfo ai = getApplicationInfo(mContext);
        if (null != ai && null != ai.metaData) {
            // When metaData exists but the key is missing, concatenating null produces the text
            // "null", not an empty string.
            mDeviceChannelName += ai.metaData.get(CHANNELMANAGER_MODEL);
        }
        return mDeviceChannelName;
    }

    /**
     * Cached form of the read above. A "null" text result is also cached, because the cache is set
     * whenever metaData exists. Nothing is cached when the app has no meta-data.
     */
    public static String getDeviceChannelNameWithLetvManager(Context mContext) {
        String mDeviceChannelName = "";
        if (null != DEVICE_CHANNEL_NAME && !"".equals(DEVICE_CHANNEL_NAME)) {
            mDeviceChannelName = DEVICE_CHANNEL_NAME;
        } else {
            ApplicationInfo ai = getApplicationInfo(mContext);
            if (null != ai && null != ai.metaData) {
                mDeviceChannelName += ai.metaData.get(CHANNELMANAGER_MODEL);
                DEVICE_CHANNEL_NAME = mDeviceChannelName;
            }
        }
        return mDeviceChannelName;
    }


    /**
     * Returns exactly what getDeviceChannelNameWithLetvManager returns, which is read from the
     * tvos_devicename key.
     */
    public static String getDeviceExactName(Context mContext) {
        return getDeviceChannelNameWithLetvManager(mContext);
    }

    /**
     * The cast is unchecked, and the caller picks T. If T does not match the stored type, a
     * ClassCastException is thrown where the caller uses the result. The method returns null when
     * the package is missing, has no meta-data, or lacks the key.
     */
    public static <T> T getMetaDate(Context mContext, String mQueryPackageName, String mKey) {
        ApplicationInfo ai = getApplicationInfo(mContext, mQueryPackageName);
        return (T) (null != ai && null != ai.metaData ? ai.metaData.get(mKey) : null);
    }

    /**
     * Joins the three values with dots. For example, package "a.b", cpid "20" and channel "S50"
     * give "a.b.20.S50". A missing cpid gives "a.b..S50".
     */
    public static String getPackageNameAndCpidAndDeviceChannel(Context context) {
        return new StringBuilder(context.getPackageName()).append(".").append(
                getCpid(context)).append(".").append(
                getDeviceChannelNameWithLetvManager(context)).toString();
    }

    /**
     * Returns 0 when the named package is not installed, so 0 also means "absent".
     */
    public static int getVersionCode(Context ctx, String packageName) {
        int mReturn = 0;
        PackageManager pm = ctx.getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(packageName, 0);
            mReturn = pi.versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return mReturn;
    }

    public static boolean isLetvChannel(Context context) {
        return CHANNEL_LETV.equalsIgnoreCase(getCpid(context));
    }

    /**
     * A null or empty deviceName is false at once. Otherwise the comparison ignores case, so "s50"
     * matches a stored "S50".
     */
    public static boolean isSameDevice(Context context, String deviceName) {
        if (null == deviceName || "".equalsIgnoreCase(deviceName)) {
            return false;
        }

        return deviceName.equalsIgnoreCase(getDeviceExactName(context));

    }

    /**
     * Same rule as isSameDevice. Both methods read the same tvos_devicename value.
     */
    public static boolean isSameDeviceChannelName(Context context, String deviceName) {
        if (null == deviceName || "".equalsIgnoreCase(deviceName)) {
            return false;
        }

        return deviceName.equalsIgnoreCase(getDeviceChannelNameWithLetvManager(context));

    }
}
