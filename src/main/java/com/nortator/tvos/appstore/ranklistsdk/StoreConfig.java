package com.nortator.tvos.appstore.ranklistsdk;

/**
 * Global switches. By default debug mode is off and no download is in progress.
 */
public final class StoreConfig {

    /**
     * 调试模式：使用测试服务器并打印调试信息
     */
    public static boolean debug = false;

    /**
     * 路径
     */
    public static String storePath = "/NortatorStore/";

    /**
     * 正在下载
     */
    public static boolean downloading = false;

}
