/*
 * Stand-in for LeanCloud's AVQuery: a small working replacement, not the vendor's code.
 */
package com.avos.avoscloud;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Query over the stored objects of one class: find() GETs
 * http://api.leancloud.cn/1.1/classes/&lt;class&gt;?limit=N and turns the "results" array into objects.
 */
public class AVQuery<T extends AVObject> {
    private final String mClassName;
    private int mLimit = -1;

    public AVQuery(String className) {
        mClassName = className;
    }

    public AVQuery<T> limit(int limit) {
        mLimit = limit;
        return this;
    }

    /** Fails with the server's code and error text, 100 when the server can't be reached, 107 for bad JSON. */
    @SuppressWarnings("unchecked")
    public List<T> find() throws AVException {
        HttpURLConnection conn = null;
        try {
            String url = "http://" + AVOSCloud.HOST + "/1.1/classes/" + URLEncoder.encode(mClassName, "UTF-8")
                    + (mLimit >= 0 ? "?limit=" + mLimit : "");
            conn = open(url);
            JSONArray rows = new JSONObject(check(conn)).getJSONArray("results");
            List<T> result = new ArrayList<>(rows.length());
            for (int i = 0; i < rows.length(); i++) {
                result.add((T) new AVObject(rows.getJSONObject(i)));
            }
            return result;
        } catch (IOException e) {
            throw new AVException(100, e.toString());
        } catch (JSONException e) {
            throw new AVException(107, e.toString());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** A connection to the store with the app's credentials. */
    static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        if (AVOSCloud.sAppId != null) {
            conn.setRequestProperty("X-LC-Id", AVOSCloud.sAppId);
            conn.setRequestProperty("X-LC-Key", AVOSCloud.sAppKey);
        }
        return conn;
    }

    /** The reply's body; an error reply becomes an AVException with the server's code and text. */
    static String check(HttpURLConnection conn) throws IOException, AVException {
        int status = conn.getResponseCode();
        String body = read(status < 400 ? conn.getInputStream() : conn.getErrorStream());
        if (status >= 300) {
            try {
                JSONObject err = body.startsWith("{") ? new JSONObject(body) : new JSONObject();
                throw new AVException(err.optInt("code", status), err.optString("error", "HTTP " + status));
            } catch (JSONException e) {
                throw new AVException(status, "HTTP " + status);
            }
        }
        return body;
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = is.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
