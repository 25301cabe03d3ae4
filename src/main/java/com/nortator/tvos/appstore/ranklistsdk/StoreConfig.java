package com.nortator.tvos.appstore.ranklistsdk;

/**
 * Global switches. By default the store is disabled and logging is off.
 */
public final class StoreConfig {

    /**
     * 启用
     */
    public static boolean enabled = false;

    /**
     * 路径
     */
    public static String storePath = "/NortatorStore/";

    /**
     * 开启调试
     */
    public static boolean logEnabled = false;

}
