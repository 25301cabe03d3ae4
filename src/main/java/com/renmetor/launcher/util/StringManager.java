/*
 * Reads launcher variant settings from the application's manifest meta-data and picks string
 * resources to match. isTv caches the PAD_OR_TV value in a static field and treats anything other
 * than "pad" as TV. getText then looks up a string resource by name, adding "_pad" on pads, so key
 * "title" becomes "title_pad". The singleton reads THIRD_LAUNCHER once at construction, and only
 * the exact value "on" enables it.
 */
package com.renmetor.launcher.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

public class StringManager {

    private static StringManager mSM;
    private static String padOrTv = null;
    private static String storeOnOrOff = null;
    private static boolean mThirdLauncher = false;

    private StringManager(Context con) {
        mThirdLauncher = "on".equals(getValue(con, "THIRD_LAUNCHER"));
    }

    public static StringManager getInstance(Context con) {
        if (mSM == null) {
            mSM = new StringManager(con);
        }
        return mSM;
    }

    public boolean getThirdLauncher() {
        return mThirdLauncher;
    }
    
    public static boolean isTv(Context con) {
        // The value is cached only once it is non-empty, so the meta-data lookup repeats while it
        // stays empty.
        if (TextUtils.isEmpty(padOrTv)) {
            padOrTv = getValue(con, "PAD_OR_TV");
        }
        if (padOrTv.equals("pad")) {
            return false;
        } else {
            return true;
        }
    }
    
    public static String getText(Context con, String key) {
        String temp;
        // getIdentifier returns 0 when no resource has that name, and getString(0) then throws
        // Resources.NotFoundException.
        if (isTv(con)) {
            temp = con.getResources().getString(
                    con.getResources().getIdentifier(
                            con.getPackageName() + ":string/" + key, null, null));
        } else {
            temp = con.getResources().getString(
                    con.getResources().getIdentifier(
                            con.getPackageName() + ":string/" + key + "_pad",
                            null, null));
        }
        return temp;
    }
    
    private static String getValue(Context con, String key){
        try {
            // GET_META_DATA is needed for metaData to be filled. The method returns null when
            // there is no meta-data, when the key is absent or holds a non-string value, or when
            // the lookup fails.
            ApplicationInfo info = con.getPackageManager().getApplicationInfo(con.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = null;
            if (info != null)
                metaData = info.metaData;
            if (metaData != null) {
                return metaData.getString(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
}
