/*
 * Picks the server base address and builds the endpoint URLs from it. Debug mode always selects
 * the test server; otherwise USE_SERVICE_NO chooses one of three servers, which changeServer
 * rotates through.
 */
package com.nortator.tvos.appstore.ranklistsdk.application.network;

import com.nortator.tvos.appstore.ranklistsdk.StoreConfig;

public class UrlSet {

    /**
     * 基础服务器地址
     */
    public static final String URL_BASIC_SERVICE = "http://api.tv.example";


    public static final String URL_BASIC_SERVICE_2 = "http://203.0.113.10";

    public static final String URL_BASIC_SERVICE_3 = "http://203.0.113.11";
    /**
     * 测试环境地址
     */
    public static final String URL_BASIC_SERVICE_TEST = "http://test.api.example";

    /**
     * 当前使用的服务器
     */
    public static int USE_SERVICE_NO = 0;

    /**
     * 排行榜列表
     */
    public static final String URL_RANK_LIST = getBasicServiceUrl() + "/3/tv/api/app/getRankList";

    /**
     * 商店更新
     */
    public static final String URL_UPDATE = getBasicServiceUrl() + "/3/tv/api/index/storeUpdate/";

    /**
     * 切换服务器程序
     */
    public static void changeServer() {
        // Rotates 0 to 1 to 2 and back: from 2 the increment gives 3, and the modulo wraps it to
        // 0.
        USE_SERVICE_NO++;

        USE_SERVICE_NO = USE_SERVICE_NO % 3;
    }

    public static String getBasicServiceUrl() {

        if (StoreConfig.debug) {
            return URL_BASIC_SERVICE_TEST;
        }

        String url = URL_BASIC_SERVICE;

        // A value outside 0 to 2, such as one set directly to -1, falls to default and uses the
        // primary server.
        switch (USE_SERVICE_NO) {
            case 1:
                url = URL_BASIC_SERVICE_2;
                break;
            case 2:
                url = URL_BASIC_SERVICE_3;
                break;

            case 0:
            default:
                url = URL_BASIC_SERVICE;
                break;
        }

        return url;
    }
}
