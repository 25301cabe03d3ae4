/*
 * Checks for an app upgrade over HTTP with Volley and reports the result through
 * OnResponseVersion. setRequestQueue must be called first, because requestLast adds its GET
 * request to that queue and would otherwise fail on a null field. requestLast pairs the version
 * endpoint with a VersionReq and returns once the request is queued. The decoded VersionJson or an
 * error reaches the callback later.
 */
package com.letv.insfrastructure;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.letv.infrastructure.version.OnResponseVersion;
import com.letv.infrastructure.version.VersionJson;
import com.letv.infrastructure.version.VersionReq;
import com.letv.infrastructure.version.VersionResp;
import com.letv.infrastructure.version.VersionSession;
import com.altetro.jlibs.comm.BaseSession;

public class VersionManager4A {
    private RequestQueue mRequestQueue;

    public void requestLast(String packageName, String versionName,
                            String mac, final OnResponseVersion cb) {
        BaseSession session = new BaseSession(VersionSession.apiUrl,
                new VersionReq(packageName, versionName, mac));
        StringRequest request = new StringRequest(session.queryEncodedURL(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // With no callback the body is not decoded at all. A decoding exception is
                        // passed on with a null version, and a body that Gson decodes to null
                        // reports null for both arguments.
                        if (cb != null) {
                            try {
                                VersionJson v = (VersionJson) new VersionResp()
                                        .fromJson(response);
                                cb.onResponseVersion(null, v);
                            } catch (Exception e) {
                                e.printStackTrace();

                                cb.onResponseVersion(e, null);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport and HTTP errors arrive here and are forwarded unchanged with a null
                // version.
                if (cb != null) {
                    cb.onResponseVersion(error, null);
                }
            }
        });
        mRequestQueue.add(request);
    }

    public void setRequestQueue(RequestQueue requestQueue) {
        this.mRequestQueue = requestQueue;
    }
}
