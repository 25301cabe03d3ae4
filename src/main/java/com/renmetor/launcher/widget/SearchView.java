/*
 * Holds int codes from 1 to 8 for the empty or error states a search view can show. It has no
 * other members.
 */
package com.renmetor.launcher.widget;

public class SearchView {

    public static final int EMPTY_TYPE_ON_SEARCHING = 1; // 加载搜索结果
    public static final int EMPTY_TYPE_NO_RESULTS = 2; // 无结果
    public static final int EMPTY_TYPE_NET_ERROR = 3; // 网络异常
    public static final int EMPTY_TYPE_NO_KEY = 4; // 无关键字
    public static final int EMPTY_TYPE_SERVER_ERROR = 5; // 服务器异常
    public static final int EMPTY_TYPE_CONNETT_TIMEOUT = 6; // 连接超时
    public static final int EMPTY_TYPE_UNKNOWN_ERROR = 7; // 未知错误
    public static final int EMPTY_TYPE_INVALID_KEY = 8; // 无效关键字
}
