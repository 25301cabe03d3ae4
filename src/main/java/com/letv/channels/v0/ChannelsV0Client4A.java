/*
 * Fetches the channel list over HTTP with Volley and hands the outcome to an OnResponseChannelsV0
 * callback. requestChannels builds a session from the list endpoint and a request for sources
 * "2,5,7", queues a GET StringRequest on the inherited queue and returns at once. Volley later
 * calls one of the two listeners. The success listener decodes the body through
 * ChannelsV0ListResp. The callback then gets either an error with a null list or a null error with
 * the list.
 */
package com.letv.channels.v0;

import com.android.volley.Client4A;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.altetro.alibs.debug.Logx;
import com.altetro.jlibs.comm.BaseSession;
import com.altetro.jlibs.log.JLog;

public class ChannelsV0Client4A extends Client4A implements ChannelsV0Client {
    private static final String TAG = ChannelsV0Client4A.class.getSimpleName();

    @Override
    public void requestChannels(final OnResponseChannelsV0 cb) {
        JLog.d(TAG, "requestChannels(" + cb + ")");
        Logx.d(TAG, "requestChannels(" + cb + ")");
        BaseSession session = new BaseSession(ChannelsV0ListReq.apiUrl,
                new ChannelsV0ListReq("2,5,7"));
        StringRequest request = new StringRequest(session.queryEncodedURL(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JLog.d(TAG, "onResponse()");
                        ChannelsV0ListResp resp = new ChannelsV0ListResp();
                        ChannelsV0ListJson json;
                        try {
                            json = (ChannelsV0ListJson) resp.fromJson(response);
                            // A null result from the parser is turned into an exception, so an
                            // empty or list-less body takes the same error path as a malformed
                            // one.
                            if (json == null) {
                                throw new IllegalStateException("empty channel list response");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (cb != null) {
                                cb.onResponseChannels(new VolleyError(e), null);
                            }
                            // Returning here keeps the success callback from firing after an error
                            // has been reported.
                            return;
                        }
                        if (cb != null) {
                            cb.onResponseChannels(null, json.channellist);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                if (cb != null) {
                    cb.onResponseChannels(error, null);
                }
            }
        });
        mRequestQueue.add(request);
    }
}
