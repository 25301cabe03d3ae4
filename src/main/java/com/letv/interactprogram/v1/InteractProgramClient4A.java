/*
 * Volley implementation of the program queries. Each method wraps a request object in an
 * InteractProgramSession, builds the URL from it, signs the session, copies its headers onto an
 * InteractProgramRequest and adds that request to the queue given to setRequestQueue, which must
 * be called first. The listeners run when Volley delivers a reply; they parse the body with the
 * matching Resp class and hand the data list to the callback. The two methods differ in which
 * failures reach the callback.
 */
package com.letv.interactprogram.v1;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altetro.alibs.debug.Logx;
import com.altetro.jlibs.log.JLog;

import java.util.Date;
import java.util.List;

public class InteractProgramClient4A implements InteractProgramClient {

    private final static String TAG = InteractProgramClient4A.class.getSimpleName();

    /**
     * Set through setRequestQueue and null until then, so a request sent before that call would
     * throw when it is added.
     */
    RequestQueue mRequestQueue;

    @Override
    public void requestProgramList(List<String> aliasNames,
                                   Date date, final OnResponseInteractProgramList cb) {
        Logx.d(TAG, "requestProgramList(" + aliasNames + ", " + date + ")");

        InteractProgramSession session = new InteractProgramSession(ProgramListReq.apiUrl, new ProgramListReq(aliasNames, date));
        // The URL is taken from the session before signing; the headers that signing produces are
        // copied onto the request afterwards.
        InteractProgramRequest request = new InteractProgramRequest(session.queryEncodedURL(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ProgramListResp resp = new ProgramListResp();
                // With a null callback the body is never parsed.
                if (cb != null) {
                    try {
                        // Outcomes: success passes (null, data); a parsed but unsuccessful reply
                        // passes (null, null); a null parse result logs the body and also passes
                        // (null, null); any thrown exception, including a Gson syntax error,
                        // passes (e, null).
                        ProgramListJson json = (ProgramListJson) resp.fromJson(response);
                        if (json != null) {
                            if (json.isSuccessful()) {
                                cb.onResponseInteractProgramList(null, json.data);
                            } else {
                                cb.onResponseInteractProgramList(null, null);
                            }
                        } else {
                            Logx.w(TAG, response);
                            JLog.w(TAG, response);
                            cb.onResponseInteractProgramList(null, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        cb.onResponseInteractProgramList(e, null);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                if (cb != null) {
                    // Network and HTTP errors reach the callback as (error, null).
                    cb.onResponseInteractProgramList(error, null);
                }
            }
        });
        // sign must run before the headers are copied, or the request would go out without the
        // Date and Authorization entries that InteractProgramSession.sign adds.
        session.sign();
        request.setHeaders(session.request.getHeaders());

        mRequestQueue.add(request);
    }

    @Override
    public void requestCurrentPrograms(List<String> aliasNames, Long timestamp, boolean isSearch, final OnResponseCurrentPrograms cb) {
        Logx.d(TAG, "requestTVCurrentPrograms(" + aliasNames + ", " + timestamp + ", " + isSearch + ")");
        InteractProgramSession session = new InteractProgramSession("http://interact.tvcloud.example/api/v1/InteractProgram/currentProgram", new CurrentProgramsReq(aliasNames, timestamp, isSearch));
        InteractProgramRequest request = new InteractProgramRequest(session.queryEncodedURL(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Here the callback fires only for a parsed, successful reply; a null parse
                // result, a non-success code or an exception is only logged or printed, and the
                // callback is not called.
                if (cb != null) {
                    CurrentProgramsResp resp = new CurrentProgramsResp();
                    try {
                        CurrentProgramsJson json = (CurrentProgramsJson) resp.fromJson(response);
                        if (json == null) {
                            Logx.w(TAG, response);
                        } else {
                            // CurrentProgramsResp already returns null for any code other than
                            // 10000, so a non-null json reaching this check is successful.
                            if (json.isSuccessful()) {
                                cb.onResponseCurrentPrograms(null, json.data);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport errors are printed and not forwarded to the callback.
                error.printStackTrace();
            }
        });

        session.sign();
        request.setHeaders(session.request.getHeaders());
        // IMMEDIATE priority lets Volley dispatch this request ahead of lower-priority requests
        // waiting in the queue.
        request.setPriority(Request.Priority.IMMEDIATE);
        mRequestQueue.add(request);
    }

    /**
     * Must be called before either request method; all later requests use this queue.
     */
    public void setRequestQueue(RequestQueue requestQueue) {
        mRequestQueue = requestQueue;
    }
}
