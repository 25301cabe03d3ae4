/*
 * Stand-in for LeanCloud's AVObject: a small working replacement, not the vendor's code.
 */
package com.avos.avoscloud;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** One stored object: as returned by AVQuery.find, or a new one of a class that save() POSTs. */
public class AVObject {
    private final JSONObject mData;
    private String mClassName;

    AVObject(JSONObject data) {
        mData = data;
    }

    public AVObject(String className) {
        mData = new JSONObject();
        mClassName = className;
    }

    public void put(String key, Object value) {
        try {
            mData.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Stores the object: POST http://api.leancloud.cn/1.1/classes/&lt;class&gt; with its fields. */
    public void save() throws AVException {
        HttpURLConnection conn = null;
        try {
            conn = AVQuery.open("http://" + AVOSCloud.HOST + "/1.1/classes/" + URLEncoder.encode(mClassName, "UTF-8"));
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(mData.toString().getBytes("UTF-8"));
            }
            AVQuery.check(conn);
        } catch (IOException e) {
            throw new AVException(100, e.toString());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** The value of key when it is a string, else null. */
    public String getString(String key) {
        Object value = mData.opt(key);
        return value instanceof String ? (String) value : null;
    }
}
