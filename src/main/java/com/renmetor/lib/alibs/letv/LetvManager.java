/*
 * Sends log messages to stats endpoints over HTTP on background threads, and reports failed sends
 * to a separate error endpoint. Callers go through one shared instance, whose onReportLog variants
 * resolve a URL from the message type and then start a ReportLogThread. That thread POSTs the JSON
 * body, with an optional query string appended to the URL. When the status is not 2xx or the
 * request throws, it starts a ReportErrorThread that posts the failure details as a form. Each
 * onReportLog call returns true at once, without waiting for the network result.
 */
package com.renmetor.lib.alibs.letv;

import android.content.Context;

import com.renmetor.lib.alibs.http.HttpClientUtil;
import com.altetro.alibs.debug.Logx;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;

public class LetvManager {

    private Context mContext;
    private boolean mReportUmengKey = true;
    private static LetvManager sInstance;

    private LetvManager(Context context) {
        mContext = context;
    }

    /**
     * The instance is built with the first context passed in; contexts given on later calls are
     * ignored and the first one serves every report.
     */
    public static LetvManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LetvManager(context);
        }
        return sInstance;
    }

    /***
     *
     * @param url  乐视上报日志
     * @param msgType
     * @param getMsg  get部分字符串
     * @param postMsg json字符串
     */
    boolean onReportLog(String url, String msgType, String getMsg, String postMsg) {
        // Each report runs on its own new thread, so several reports can be in flight at once. The
        // true result says nothing about whether the report was delivered.
        ReportLogThread thread = new ReportLogThread(mContext, url, msgType, getMsg, postMsg);
        thread.start();
        return true;
    }

    /***
     *
     * @param msgType 日志类型
     * @param postMsg json字符串
     */
    boolean onReportLog(String msgType, String postMsg) {
        // Type matching ignores case, and an unknown type such as "foo" falls back to the action
        // URL.
        String url = getUrlByMsgType(msgType);
        return onReportLog(url, msgType, null, postMsg);
    }

    boolean onReportLog(String postMsg) {
        // Sends to the tvaction URL with the tvaction type and no query string.
        return onReportLog("http://stats.example/api/log/ger/action/ui", "tvaction", null, postMsg);
    }

    public String getUrlByMsgType(String msgType) {
        if ("tvaction".equalsIgnoreCase(msgType)) {
            return "http://stats.example/api/log/ger/action/ui";
        } else if ("tvheartbeat".equalsIgnoreCase(msgType)) {
            return "http://stats.example/api/log/ger/heartbeat/ui";
        } else if ("appStartup".equalsIgnoreCase(msgType)) {
            return "http://stats.example/api/log/ger/startup/ui";
        } else {
            return "http://stats.example/api/log/ger/action/ui";
        }
    }

    /**
     * Builds the request URL, POSTs the JSON body, and hands any non-2xx status or thrown failure
     * to ReportErrorThread.
     */
    private static class ReportLogThread extends Thread {

        private Context mContext;
        private String mGetMsg;
        private String mUrl;
        private String mPostMsg;
        private String mRequestUrl;

        private final WeakReference<Context> mContextRef;

        public ReportLogThread(Context context, String url, String msgType, String getMsg, String postMsg) {
            mUrl = url;
            mGetMsg = getMsg;
            mPostMsg = postMsg;
            mContext = context;
            mContextRef = new WeakReference<Context>(mContext);
        }

        /**
         * Returns null when no URL is set, which makes run stop before sending; otherwise getMsg
         * becomes the query, e.g. url "u" with getMsg "a=1" gives "u?a=1".
         */
        private String generateGetParameters() {
            if (mUrl == null) {
                return null;
            }
            if (mGetMsg == null) {
                return mUrl;
            } else {
                return mUrl + "?" + mGetMsg;
            }
        }

        public String generateJsonParameters() {
            return mPostMsg;
        }

        @Override
        public void run() {

            mRequestUrl = generateGetParameters();
            if (mRequestUrl == null) {
                return;
            }

            // The null-URL check runs first; after it, nothing is sent if the weak reference no
            // longer yields a context.
            Context context = mContextRef.get();
            if (context != null) {
                HttpPost httpPost = new HttpPost(mRequestUrl);
                httpPost.setHeader("Content-type", "application/json");
                HttpClient httpClient = HttpClientUtil.getHttpClient(3000, 3000, 3000);

                HttpEntity entity = null;
                try {
                    // If the entity cannot be built here, the POST is still sent, only without a
                    // body.
                    entity = new StringEntity(generateJsonParameters(), "UTF-8");
                } catch (UnsupportedCharsetException e) {
                    e.printStackTrace();
                }
                if (entity != null) {
                    httpPost.setEntity(entity);
                }
                try {
                    HttpResponse response = httpClient.execute(httpPost);
                    Logx.d("LetvManager-LogReport", "url is " + mRequestUrl);
                    if (response != null) {
                        StatusLine statusLine = response.getStatusLine();
                        if (statusLine != null) {
                            // The status is compared as text, so any code whose string starts with
                            // "2", such as 200 or 204, counts as success and nothing more is done.
                            String statusCode = String.valueOf(statusLine.getStatusCode());
                            if (statusCode.startsWith("2")) {   //正常上报日志
                            } else {
                                Logx.d("LetvManager-LogReport", "log report fail, code is: " + statusCode + ", getMsg is: " + mRequestUrl + ", postMsg is: " + mPostMsg);
                                // A non-2xx status is forwarded as a string code, with no
                                // exception attached.
                                new ReportErrorThread(mContext, statusCode, mUrl, mGetMsg, mPostMsg, null).start();
                            }
                        }
                    }
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    // Thrown failures are reported with code "-1" plus the exception; the narrower
                    // catch clauses must stay ahead of the general Exception clause.
                    new ReportErrorThread(mContext, "-1", mUrl, mGetMsg, mPostMsg, e).start();
                } catch (IOException e) {
                    e.printStackTrace();
                    new ReportErrorThread(mContext, "-1", mUrl, mGetMsg, mPostMsg, e).start();
                } catch (Exception e) {
                    e.printStackTrace();
                    new ReportErrorThread(mContext, "-1", mUrl, mGetMsg, mPostMsg, e).start();
                }
            }
        }
    }

    /**
     * Posts one failed report's details to the error endpoint as a URL-encoded form. It makes no
     * retry, and its own failures are only printed.
     */
    private static class ReportErrorThread extends Thread {
        private String errorCode;
        private String getMsg;
        private String url;
        private String postMsg;
        private Exception exception;

        private final WeakReference<Context> mContextRef;

        public ReportErrorThread(Context context, String errorCode, String url, String getMsg, String postMsg, Exception exception) {
            this.errorCode = errorCode;
            this.getMsg = getMsg;
            this.url = url;
            this.postMsg = postMsg;
            this.exception = exception;
            mContextRef = new WeakReference<Context>(context);
        }

        @Override
        public void run() {
            Context context = mContextRef.get();
            if (context != null) {
                try {
                    String errorReportUrl = "http://errors.example/debug/tv/leui/standalone";
                    HttpPost httpPost = new HttpPost(errorReportUrl);

                    // Fields are added in a fixed order, and a null getMsg or postMsg is still
                    // added as a pair.
                    List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                    nvps.add(new BasicNameValuePair("errorCode", errorCode));
                    nvps.add(new BasicNameValuePair("requestUrl", url));
                    nvps.add(new BasicNameValuePair("getMsg", getMsg));
                    nvps.add(new BasicNameValuePair("postMsg", postMsg));

                    // The exception field is present only for thrown failures and carries
                    // exception.toString().
                    if (exception != null) {
                        nvps.add(new BasicNameValuePair("exception", exception.toString()));
                    }

                    // Any exception thrown while encoding the form or executing the request is
                    // caught below and only printed.
                    UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(nvps);
                    httpPost.setEntity(formEntity);
                    HttpClient httpClient = HttpClientUtil.getHttpClient(3000, 3000, 3000);

                    HttpResponse response = httpClient.execute(httpPost);
                    Logx.d("LetvManager-LogReport", "url is " + errorReportUrl);
                    // Only the status code is logged; the response body is never read.
                    if (response != null && response.getStatusLine() != null) {
                        Logx.d("LetvManager-LogReport", "response code is: " + response.getStatusLine().getStatusCode());
                    } else {
                        Logx.d("LetvManager-LogReport", "response code is null ");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
