/*
 * Keeps a fixed set of package names, loaded once by the static initializer when the class is
 * first used, and answers whether a given package is in that set. Nothing in the class changes
 * either list after loading.
 */
package com.renmetor.memoryclean;

import java.util.ArrayList;

/**
 * @ClassName: WhiteListUtil
 * @Description: 过滤查天杀进程的的白名单
 */
public class WhiteListUtil {

    /**
     * Entries are compared whole, so "android" matches only that exact package name and not names
     * that begin with it.
     */
    private static ArrayList<String> mWhitePkgList = new ArrayList<String>();
    private static ArrayList<String> mNeedClassNamePkgList;

    static{
        mWhitePkgList.add("com.mstar.dbprovider");
        mWhitePkgList.add("android");
        mWhitePkgList.add("com.android.inputmethod.pinyin");
        mWhitePkgList.add("com.android.providers.settings");
        mWhitePkgList.add("cn.yunzhisheng.letvassistant");
        mWhitePkgList.add("com.letv.tvos.appstore");
        mWhitePkgList.add("com.letv.utp");
        mWhitePkgList.add("com.letv.message");
        mWhitePkgList.add("com.letv.systemupgrade");
        mWhitePkgList.add("com.renmetor.launcher");
        mWhitePkgList.add("com.letv.helper.main");
        mWhitePkgList.add("com.kuyun.identifer");
        mWhitePkgList.add("com.kuyun.common.androidtv");
        mWhitePkgList.add("com.lemi.controller.activity");
        mWhitePkgList.add("com.android.phone");
        mWhitePkgList.add("com.android.systemui");
        mWhitePkgList.add("com.mstar.android.providers.tv");
        mWhitePkgList.add("com.letv.signalsourcemanager");
        mWhitePkgList.add("com.tencent.QQVideo");
        mWhitePkgList.add("com.letv.livetest");
        mWhitePkgList.add("com.stv.stvpush");
        mWhitePkgList.add("com.stv.smartControl");

        // Filled in the same static block as the white list; inWhiteList does not read this list.
        mNeedClassNamePkgList = new ArrayList<String>();
        mNeedClassNamePkgList.add("com.android.browser");
        mNeedClassNamePkgList.add("com.letv.tv");
        mNeedClassNamePkgList.add("com.letv.downloads");
    }

    /**
     * @Title: inWhiteList
     * @Description: 检查给定的pkg是否是白名单
     */
    public static boolean inWhiteList(String pkg){
        // ArrayList.contains compares with equals, so the match is exact and case-sensitive and
        // each call scans the list in order; null returns false because no entry is null.
        return mWhitePkgList.contains(pkg);
    }
}
