/*
 * Sends launcher log reports to fixed HTTP endpoints on background threads. Each onReportLog
 * overload wraps its arguments in a new ReportLogThread and starts it, so the caller gets true at
 * once whatever happens to the request. The thread builds the request URL from a base URL and an
 * optional query string, then POSTs the data as a JSON body. When the status is not 2xx or the
 * request throws, it starts a ReportErrorThread, which sends the failed request's details as a
 * form post to a separate debug endpoint. Errors in that second post are only printed, so one
 * failure never triggers another report.
 */
package com.renmetor.launcher.util;

import android.os.Build;

import com.net.http.client.HttpClientFactory;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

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

    public static final String TAG = "LetvManager-LogReport";

    private static LetvManager sInstance;

    /**
     * Message type names that getUrlByMsgType recognises; it compares them ignoring case.
     */
    public static final String TYPE_TV_HEARTBEAT = "tvheartbeat";
    public static final String TYPE_LETV_PLAY = "letvPlay";
    public static final String TYPE_LETV_ACTION = "letvAction";
    public static final String TYPE_LETV_ENV = "letvEnv";
    public static final String TYPE_TV_ACTION = "tvaction";
    public static final String TYPE_TV_APP_STARTUP = "appStartup";

    /**
     * Endpoints by report kind. getUrlByMsgType picks only from the three tv URLs, so the media
     * URLs can be reached only by passing them to the four-argument onReportLog.
     */
    public static final String URL_TV_ACTION = "http://log.tvreport.example/api/log/ger/action/ui";
    public static final String URL_TV_HEARTBEAT = "http://log.tvreport.example/api/log/ger/heartbeat/ui";
    public static final String URL_TV_APP_STARTUP = "http://log.tvreport.example/api/log/ger/startup/ui";
    public static final String URL_LETV_PLAY = "http://log.tvreport.example/api/log/media/play";
    public static final String URL_LETV_ACTION = "http://log.tvreport.example/api/log/media/action";
    public static final String URL_LETV_ENV = "http://log.tvreport.example/api/log/media/env";

    /**
     * Query string built on the first getGeneralParam call and returned unchanged on every later
     * call.
     */
    private static String mGeneralParam;
    private boolean mReportUmengKey = true;

    /**
     * Maps a report type to its endpoint, ignoring case. Null and every unrecognised type,
     * including the letv media types, fall back to the tv action URL. For example, TVHEARTBEAT
     * yields URL_TV_HEARTBEAT and letvPlay yields URL_TV_ACTION.
     */
    public String getUrlByMsgType(String type) {
        String nullStr = null;
        if (TYPE_TV_ACTION.equalsIgnoreCase(type)) {
            nullStr = URL_TV_ACTION;
        } else if (TYPE_TV_HEARTBEAT.equalsIgnoreCase(type)) {
            nullStr = URL_TV_HEARTBEAT;
        } else if (TYPE_TV_APP_STARTUP.equalsIgnoreCase(type)) {
            nullStr = URL_TV_APP_STARTUP;
        } else {
            // default URL
            nullStr = URL_TV_ACTION;
        }

        return nullStr;
    }

    /**
     * Posts data as a tv action report with no query string. The true result only means the thread
     * was started.
     */
    boolean onReportLog(String data) {
        ReportLogThread rlt = new ReportLogThread(URL_TV_ACTION, TYPE_TV_ACTION, null, data);
        rlt.start();
        return true;
    }

    /**
     * Chooses the endpoint from type through getUrlByMsgType; the type value itself is not sent in
     * the request.
     */
    boolean onReportLog(String type, String data) {
        ReportLogThread rlt = new ReportLogThread(getUrlByMsgType(type), type, null, data);
        rlt.start();
        return true;
    }

    /**
     * url is the POST target, getMsg is appended after a question mark when it is not null, and
     * data becomes the JSON body. A null url makes the thread send nothing.
     */
    boolean onReportLog(String url, String type, String getMsg, String data) {
        ReportLogThread rlt = new ReportLogThread(url, type, getMsg, data);
        rlt.start();
        return true;
    }

    /**
     * General parameter, sn+version+model
     */
    public static String getGeneralParam() {
        // Runs only on the first call. Build.SERIAL, Build.ID and Build.MODEL each pass through
        // Utilities.encodeUrl and are joined as sn=...&version=...&model=....
        if (mGeneralParam == null) {
            String sn = Build.SERIAL;
            String version = Build.ID;
            String model = Build.MODEL;
            String param = "sn=" + Utilities.encodeUrl(sn) + "&version=" + Utilities.encodeUrl(version) + "&model="
                    + Utilities.encodeUrl(model);
            mGeneralParam = param;
        }

        return mGeneralParam;
    }

    private LetvManager() {
    }

    /**
     * Creates the single instance on first use. The constructor is private, so this is the only
     * way to obtain one.
     */
    public static LetvManager getInstance() {
        if (sInstance == null) {
            sInstance = new LetvManager();
        }
        return sInstance;
    }

    public boolean isReportUmengKey() {
        return mReportUmengKey;
    }

    public void setReportUmengKey(boolean mReportUmengKey) {
        this.mReportUmengKey = mReportUmengKey;
    }

    /**
     * One-shot thread that reports a failed log request to ERROR_REPORT_URL. It sends a
     * URL-encoded form with errorCode, requestUrl, getMsg and postMsg, plus an exception field
     * only when an exception was given.
     */
    private class ReportErrorThread extends Thread {

        private static final String ERROR_REPORT_URL = "http://debug.tvreport.example/debug/tv/launcher/standalone";
        private String errorCode;
        private String getMsg;
        private String postMsg;
        private String url;
        private Exception exception;

        /**
         * errorCode is the HTTP status as text, or -1 when the log request threw.
         */
        public ReportErrorThread(String errorCode, String url, String getMsg, String postMsg, Exception ex) {
            super();
            this.errorCode = errorCode;
            this.getMsg = getMsg;
            this.url = url;
            this.postMsg = postMsg;
            this.exception = ex;
        }

        @Override
        public void run() {

            try {
                HttpPost httpPost = new HttpPost(ERROR_REPORT_URL);

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("errorCode", errorCode));
                nameValuePairs.add(new BasicNameValuePair("requestUrl", url));
                nameValuePairs.add(new BasicNameValuePair("getMsg", getMsg));
                nameValuePairs.add(new BasicNameValuePair("postMsg", postMsg));

                // For status-code failures ex is null, so the exception field is left out entirely
                // rather than sent empty.
                if (exception != null) {
                    nameValuePairs.add(new BasicNameValuePair("exception", exception.toString()));
                }
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                // The same 3000 value is passed as all three timeout arguments of
                // HttpClientFactory.createHttpClient.
                int timeout = 3000;
                HttpClient httpClient = HttpClientFactory.createHttpClient(timeout, timeout, timeout);
                HttpResponse response = httpClient.execute(httpPost);

                LetvLog.d(TAG, "url is " + ERROR_REPORT_URL);

                if (response == null || response.getStatusLine() == null) {
                    LetvLog.d(TAG, "response code is null ");
                } else {
                    LetvLog.d(TAG, "response code is: " + response.getStatusLine().getStatusCode());
                }

            } catch (Exception e) {
                // Any failure here is only printed and never reported again, so a failing debug
                // endpoint cannot start a chain of error threads.
                e.printStackTrace();
            }
        }
    }

    /**
     * One-shot thread that sends a single log report and hands any failure to ReportErrorThread.
     */
    private class ReportLogThread extends Thread {
        private String url;
        // JSON format post parameters
        private String postMsg;
        // The URL get parameters
        private String getMsg;
        private String requestUrl;

        /**
         * @param url    The request url for POST
         * @param type   Report data type.
         * @param getMsg Get url param
         * @param data   The JSON data to be posted.
         */
        public ReportLogThread(String url, String type, String getMsg, String data) {
            super();
            this.url = url;
            this.getMsg = getMsg;
            postMsg = data;
        }

        // The url + "?" + getMsg
        private String generateGetParameters() {
            // Returns null when url is null, url alone when getMsg is null, and otherwise
            // url?getMsg. For example, url U with getMsg a=1 gives U?a=1.
            String requestUrl = null;
            if (url == null) {
                requestUrl = null;
            } else if (getMsg == null) {
                requestUrl = url;
            } else {
                requestUrl = url + "?" + getMsg;
            }

            return requestUrl;
        }

        public String generateJsonParameters() {
            return postMsg;
        }

        @Override
        public void run() {
            requestUrl = generateGetParameters();
            // A null request URL skips the request entirely and reports no error.
            if (requestUrl != null) {

                // Generate the POST request
                HttpPost httpPost = new HttpPost(requestUrl);

                // Header info for Json
                httpPost.setHeader("Content-type", "application/json");

                // Parameters
                int timeout = 3000;
                HttpClient httpClient = HttpClientFactory.createHttpClient(timeout, timeout, timeout);
                // If encoding the body fails, the post still goes out, just without an entity,
                // rather than being abandoned.
                StringEntity se = null;
                try {
                    se = new StringEntity(generateJsonParameters(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if (se != null) {
                    httpPost.setEntity(se);
                }

                try {
                    HttpResponse response = httpClient.execute(httpPost);

                    LetvLog.d(TAG, "url is " + requestUrl);

                    if (response != null) {
                        StatusLine status = response.getStatusLine();
                        if (status != null) {
                            // The status is turned into text and tested for a leading 2. So 200
                            // and 204 count as success, while 301, 404 or 500 start a
                            // ReportErrorThread carrying that code.
                            String statusCode = String.valueOf(status.getStatusCode());

                            if (!statusCode.startsWith("2")) {
                                LetvLog.d(TAG, "log report fail, code is: " + statusCode + ", getMsg is: "
                                        + requestUrl + ", postMsg is: " + postMsg);
                                // Passes the base url and getMsg separately rather than the
                                // combined requestUrl.
                                ReportErrorThread ret = new ReportErrorThread(statusCode, url, getMsg, postMsg, null);
                                ret.start();
                            }
                        }
                    }

                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    // Every thrown failure is reported with code -1 plus the exception; all three
                    // catch blocks do the same thing.
                    ReportErrorThread rt = new ReportErrorThread("-1", url, getMsg, postMsg, e);
                    rt.start();
                } catch (IOException e) {
                    e.printStackTrace();
                    ReportErrorThread rt = new ReportErrorThread("-1", url, getMsg, postMsg, e);
                    rt.start();
                } catch (Exception e) {
                    e.printStackTrace();
                    ReportErrorThread rt = new ReportErrorThread("-1", url, getMsg, postMsg, e);
                    rt.start();
                }
            }
        }
    }
}
