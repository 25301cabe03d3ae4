/*
 * Stand-in for LeanCloud's AVOSCloud: a small working replacement, not the vendor's code.
 */
package com.avos.avoscloud;

import android.content.Context;

/** Holds the app credentials and the host that stands for LeanCloud (served by stubs/stubserver). */
public class AVOSCloud {
    static final String HOST = "api.leancloud.cn";
    static String sAppId;
    static String sAppKey;

    public static void initialize(Context context, String appId, String appKey) {
        sAppId = appId;
        sAppKey = appKey;
    }
}
