/*
 * Starts image download requests as QspHttpRequest tasks and returns the running task to the
 * caller, whose HttpRequestCallback receives the results. The static block fills a code-to-name
 * table and creates the thread pool once at class load, so every request started here shares the
 * same threads. getHost exposes the configured API host.
 */
package com.renmetor.lib.alibs.http;

import com.renmetor.launcher.webapi.ApiConfig;
import com.renmetor.launcher.webapi.ApiConfigFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpRequestFactory {

    /**
     * Maps request codes to names. Code 3 is the one createImageHttpRequest always uses.
     */
    public static Map<Integer, String> requestMap = new HashMap<Integer, String>();
    public static ExecutorService mThreadPool = null;
    private static ApiConfig webApiConfig = ApiConfigFactory.getInstance();

    static {
        requestMap.put(3, "IMAGE");
        requestMap.put(14, "HOT_SEARCH_LIST");
        requestMap.put(15, "MOVIE_RANKING_LIST");
        requestMap.put(16, "SOAP_OPERA_RANKING_LIST");
        requestMap.put(17, "ANIME_RANKING_LIST");
        requestMap.put(18, "VARIETY_RANKING_LIST");
        requestMap.put(19, "YOU_LIKE_RANKING_LIST");
        // The fixed size caps concurrent downloads at ten; extra tasks wait in the pool's queue.
        mThreadPool = Executors.newFixedThreadPool(10);
    }

    /**
     * The URL is trimmed first, so a null imageUrl throws NullPointerException. The request is
     * already started when it is returned, with request code 3.
     */
    public static QspHttpRequest createImageHttpRequest(HttpRequestCallback httpRequestCallback, String imageUrl, String filePath) {

        QspHttpRequest httpRequest = new QspHttpRequest(httpRequestCallback, imageUrl.trim(), null, 3, false, filePath);
        // Runs on the shared pool while it is set. Because the field is public and could be set to
        // null, the task then falls back to execute().
        if (null != mThreadPool) {
            httpRequest.executeOnExecutor(mThreadPool, new Void[] { (Void) null });
        } else {
            httpRequest.execute(new Void[] { (Void) null });
        }

        return httpRequest;
    }

    /**
     * Same as createImageHttpRequest, except the caller chooses the request code, for example 15
     * to 19 from requestMap. That code is passed back in each callback.
     */
    public static QspHttpRequest createRankingImageHttpRequest(HttpRequestCallback httpRequestCallback, String imageUrl, int requestCode,
                                                               String filePath) {
        QspHttpRequest httpRequest = new QspHttpRequest(httpRequestCallback, imageUrl.trim(), null, requestCode, false, filePath);
        if (null != mThreadPool) {
            httpRequest.executeOnExecutor(mThreadPool, new Void[] { (Void) null });
        } else {
            httpRequest.execute(new Void[] { (Void) null });
        }

        return httpRequest;
    }

    public static String getHost() {
        return webApiConfig.hdtvHost();
    }
}
