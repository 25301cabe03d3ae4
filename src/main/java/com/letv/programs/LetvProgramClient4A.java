/*
 * Implements the client with Volley. Each call builds a URL through BaseSession and queues a
 * StringRequest. On response, the body is parsed with the matching Resp class, and the result or
 * the exception goes to the callback. setRequestQueue must be called before any request, because
 * both methods add to mRequestQueue. Parse failures and network errors take the same callback
 * path, with a non-null exception and null data.
 */
package com.letv.programs;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.altetro.alibs.debug.Logx;
import com.altetro.jlibs.comm.BaseSession;
import com.altetro.jlibs.log.JLog;

import java.util.Date;
import java.util.List;

public class LetvProgramClient4A implements LetvProgramClient{
    private static final String TAG = LetvProgramClient.class.getSimpleName();

    /**
     * Assigned only through setRequestQueue and null until then.
     */
    RequestQueue mRequestQueue;

    @Override
    public void requestLetvProgramList(Integer channelId, Date date, boolean preemptive, final OnResponseLetvProgramList cb) {
        JLog.d(TAG, "requestLetvProgramList("+ channelId +", "+ date +", "+preemptive+", "+ cb +")");
        Logx.d(TAG, "requestLetvProgramList(" + channelId + ", " + date + ", " + preemptive + ", " + cb + ")");

        // The channel id is appended directly to the base path; the request object carries the
        // optional date.
        BaseSession session = new BaseSession(LetvProgramListReq.apiUrl + channelId, new LetvProgramListReq(date));
        // Preemptive requests go ahead of NORMAL ones in the queue, through the getPriority
        // override below.
        final Request.Priority priority = preemptive ? Request.Priority.IMMEDIATE : Request.Priority.NORMAL;
        StringRequest request = new StringRequest(session.queryEncodedURL(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // With a null callback the request is still sent, but the response is
                        // never parsed.
                        if (cb != null) {
                            LetvProgramListResp resp = new LetvProgramListResp();
                            try {
                                LetvProgramListJson json = (LetvProgramListJson)resp.fromJson(response);
                                // getProgramList turns an empty or missing rows array into null,
                                // so a success can deliver null entries.
                                cb.onResponseLetvProgramList(null, json.getProgramList());
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Any parse exception ends up here, including a
                                // NullPointerException when Gson yields null for an empty body.
                                cb.onResponseLetvProgramList(e, null);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        if (cb != null) {
                            cb.onResponseLetvProgramList(error, null);
                        }
                    }
                }) {
            @Override
            public Priority getPriority() {
                return priority;
            }
        };
        mRequestQueue.add(request);
    }

    @Override
    public void requestLetvBatchCurrentPrograms(final OnResponseLetvBatchCurrentPrograms cb) {
        JLog.d(TAG, "requestLetvBatchCurrentPrograms("  + cb +")");
        Logx.d(TAG, "requestLetvBatchCurrentPrograms(" +  cb + ")");

        // No parameters are added; one call to the batch endpoint covers every channel.
        BaseSession session = new BaseSession("http://api.live.letv.com/v1/playbill/all", null);
        // Keeps Volley's default priority, unlike the program-list request.
        StringRequest request = new StringRequest(session.queryEncodedURL(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (cb != null) {
                            LetvCurrentProgramsResp resp = new LetvCurrentProgramsResp();
                            try {
                                // fromJson already yields the rows list
                                @SuppressWarnings("unchecked")
                                List<LetvCurrentProgramsItem> rows = (List<LetvCurrentProgramsItem>)resp.fromJson(response);
                                // rows is null when the payload carries an errCode or has no rows,
                                // so a success may report null items.
                                cb.onResponseLetvCurrentPrograms(null, rows);
                            } catch (Exception e) {
                                e.printStackTrace();
                                cb.onResponseLetvCurrentPrograms(e, null);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        if (cb != null) {
                            cb.onResponseLetvCurrentPrograms(error, null);
                        }
                    }
                });
        mRequestQueue.add(request);
    }

    public void setRequestQueue(RequestQueue requestQueue)  {
        this.mRequestQueue = requestQueue;
    }
}
