package com.renmetor.lib.alibs.http;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One GET request to a JSON service: set the query parameters, call doGet, then read the answer.
 * The request goes direct or through an HTTP proxy given at construction.
 */
public class HttpTransport {
    private static final int TIMEOUT_MS = 15000;

    private final String mUrl;
    private final Proxy mProxy;
    private final Map<String, String> mParams = new LinkedHashMap<String, String>();
    private String mResponseStr = "";
    private JSONObject mResponse;

    public HttpTransport(String url) {
        mUrl = url;
        mProxy = Proxy.NO_PROXY;
    }

    public HttpTransport(String url, String proxyHost, int proxyPort) {
        mUrl = url;
        mProxy = new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(proxyHost, proxyPort));
    }

    /** Sets a query parameter; a later call with the same name replaces the value. */
    public void setParam(String name, String value) {
        mParams.put(name, value);
    }

    /** The URL-encoded query, e.g. "city=%E5%8C%97%E4%BA%AC&ip=", without the "?". */
    public String getParamStr() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : mParams.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=');
                if (e.getValue() != null) {
                    sb.append(URLEncoder.encode(e.getValue(), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    /**
     * Sends the request and keeps the body of a 200 answer. On any other status or an I/O error
     * the response string is empty and the JSON null.
     */
    public void doGet() {
        mResponseStr = "";
        mResponse = null;
        String query = getParamStr();
        String url = query.length() == 0 ? mUrl : mUrl + (mUrl.indexOf('?') < 0 ? "?" : "&") + query;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection(mProxy);
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                mResponseStr = readAll(conn.getInputStream());
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** The body of the answer; empty when there is none. */
    public String getResponseStr() {
        return mResponseStr;
    }

    /** The answer as a JSON object, or null when there is none or it is not a JSON object. */
    public JSONObject getResponse() {
        if (mResponse == null && mResponseStr.length() > 0) {
            try {
                mResponse = new JSONObject(mResponseStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return mResponse;
    }

    /** A top-level string value of the answer, or null when the answer or the key is missing. */
    public String getStrResponse(String key) {
        JSONObject json = getResponse();
        if (json == null || json.isNull(key)) {
            return null;
        }
        return json.optString(key, null);
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
