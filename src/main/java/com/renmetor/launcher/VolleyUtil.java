/*
 * Holds four separate Volley request queues, for live, app, search and default traffic, behind a
 * lazily created singleton. init must run before any getter is used; until then each getter
 * returns null, and calling init again replaces all four queues.
 */
package com.renmetor.launcher;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class VolleyUtil {
    static VolleyUtil instance;

    private RequestQueue mLiveRequestQueue;
    private RequestQueue mAppRequestQueue;
    private RequestQueue mSearchRequestQueue;
    private RequestQueue mDefaultRequestQueue;

    public static VolleyUtil getInstance() {
        if (instance == null) {
            instance = new VolleyUtil();
        }
        return instance;
    }

    /**
     * Each Volley.newRequestQueue call builds and starts its own queue, so the four kinds of
     * traffic do not wait on one another.
     */
    public void init(Context context) {
        mLiveRequestQueue = Volley.newRequestQueue(context);
        mAppRequestQueue = Volley.newRequestQueue(context);
        mSearchRequestQueue = Volley.newRequestQueue(context);
        mDefaultRequestQueue = Volley.newRequestQueue(context);
    }

    public RequestQueue getDefaultRQ() {
        return mDefaultRequestQueue;
    }

    public RequestQueue getSearchRQ() {
        return mSearchRequestQueue;
    }

    public RequestQueue getLiveRQ() {
        return mLiveRequestQueue;
    }

    public RequestQueue getAppRQ() {
        return mAppRequestQueue;
    }
}
