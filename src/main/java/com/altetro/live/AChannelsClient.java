/*
 * Fetches channel lists and program data over HTTP GET for IChannelsClient. Each method builds a
 * BaseSession from a URL in serviceConfig, wraps its encoded URL in a Volley StringRequest and
 * adds it to mRequestQueue. Success listeners parse the response string and pass the result to the
 * caller's callback, while error listeners only log. setRequestQueue must run before any request
 * method, and instances normally come from getInstance.
 */
package com.altetro.live;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.altetro.alibs.debug.Logx;
import com.altetro.jlibs.comm.BaseSession;
import com.altetro.jlibs.log.ActivityLog;
import com.altetro.jlibs.log.ActivityQueue;
import com.altetro.live.channels.IChannelsClient;
import com.altetro.live.channels.OnResponseChannels;
import com.altetro.live.channels.OnResponseLetvBatchCurrentPrograms;
import com.altetro.live.channels.OnResponseLetvProgramList;
import com.altetro.live.channels.Util.ChannelUtil;
import com.altetro.live.channels.json.ChannelListJson;
import com.altetro.live.channels.json.ChannelListReq;
import com.altetro.live.channels.json.LetvCurrentProgramsItem;
import com.altetro.live.channels.json.LetvCurrentProgramsResp;
import com.altetro.live.channels.json.LetvProgramListEntry;
import com.altetro.live.channels.json.LetvProgramListReq;
import com.altetro.live.channels.json.LetvProgramListResp;
import com.altetro.live.channels.webapi.WebApiConfig;
import com.altetro.live.channels.webapi.WebApiConfigFactory;

import java.util.Date;
import java.util.List;

public class AChannelsClient implements IChannelsClient {
	final static String TAG = AChannelsClient.class.getSimpleName();
	/**
	 * Chosen once when the object is built; every request method reads its URL from this config.
	 */
	private WebApiConfig serviceConfig = WebApiConfigFactory.createConfig(WebApiConfigFactory.Type.Letv);

	static AChannelsClient instance = null;

	// TEST
	private WebApiConfig testConfig = WebApiConfigFactory.createConfig(WebApiConfigFactory.Type.Test);
	// TEST

	public static AChannelsClient getInstance() {
		// Created lazily on the first call; later calls return the same object, so the queue given
		// through setRequestQueue is shared by every caller.
		if (instance == null) {
			instance = new AChannelsClient();
		}
		return instance;
	}

    @Override
    public void requestChannels(final OnResponseChannels cb) {

        Logx.d(TAG, "requestChannels(cb)");

        final ActivityLog aLog = new ActivityLog("requestChannels(cb)");

        // The channel list request always carries this fixed parameter string, passed to
        // ChannelListReq as given.
        final BaseSession session = new BaseSession(serviceConfig.channelListUrl(), new ChannelListReq("2,5,7"));
        final Response.Listener<String> listener = new Response.Listener<String>() {

            @Override
            public void onResponse(final String response) {
                Logx.d(TAG, "RESP: " + session.queryURL());
                try {
                    ChannelListJson json = ChannelUtil.parseChannelListResponse(response);
                    // With no callback the parsed result is dropped and the activity log is not
                    // queued; the log is recorded only after a successful parse and delivery.
                    if (cb != null) {
                        cb.onResponseChannels(json.channellist);
                        ActivityQueue.getInstance().addLog(aLog);
                    }
                } catch (Exception e) {
                    // Parse or callback failures are only printed, so in that case the caller gets
                    // no callback at all.
                    e.printStackTrace();
                }
            }
        };

        // Network failures are logged and never reported to cb, so callers cannot rely on a
        // callback arriving.
        final Response.ErrorListener error = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                Logx.e(TAG, error.toString());
                error.printStackTrace();
            }
        };

        StringRequest request = new StringRequest(Request.Method.GET, session.queryEncodedURL(), listener, error);
        // Throws a NullPointerException if setRequestQueue has not supplied a queue yet.
        mRequestQueue.add(request);

    }

	@Override
	public void requestLetvProgramList(final Integer channelId, final Date date, boolean preemptive, final OnResponseLetvProgramList cb) {

        Logx.d(TAG, "requestLetvProgramList(" + channelId + ", date" + date + ", preemptive" + preemptive + ", cb)");

        // The channel id is appended directly to the base URL, so id 12 gives the base URL
        // followed by 12. The date travels in the LetvProgramListReq session parameters.
        final BaseSession session = new BaseSession(serviceConfig.letvProgramListUrl() + channelId, new LetvProgramListReq(date));
        Logx.d(TAG, "[REQ]: " + session.queryEncodedURL());
        final Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                Logx.d(TAG, "[RESP]: " + session.queryURL());
                try {
                    LetvProgramListResp resp = new LetvProgramListResp();
                    // fromJson returns an untyped result that is cast to the entry list; a result
                    // that is not a List fails with a ClassCastException, which is caught below.
                    List<LetvProgramListEntry> itemList = (List<LetvProgramListEntry>) resp.fromJson(response);
                    if (cb != null) {
                        cb.onResponseLetvProgramList(itemList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        final Response.ErrorListener error = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                error.printStackTrace();
            }
        };

        StringRequest request = new StringRequest(Request.Method.GET, session.queryEncodedURL(), listener, error);
        // Preemptive requests get IMMEDIATE priority, so Volley dispatches them ahead of queued
        // requests with lower priority, such as the default NORMAL.
        if (preemptive) {
            request.setPriority(Request.Priority.IMMEDIATE);
        }
        mRequestQueue.add(request);

    }

	@Override
	public void requestLetvBatchCurrentPrograms(final OnResponseLetvBatchCurrentPrograms cb) {
		Logx.d(TAG, "requestLetvBatchCurrentPrograms(cb)");
		final BaseSession session = new BaseSession(serviceConfig.letvCurrentPrograms(), null);

		final Response.Listener<String> listener = new Response.Listener<String>() {

			@Override
			public void onResponse(final String response) {
				// Unlike the other two methods, this one skips parsing entirely when there is no
				// callback.
				if (cb != null) {
					LetvCurrentProgramsResp resp = new LetvCurrentProgramsResp();
					try {
						List<LetvCurrentProgramsItem> itemList = (List<LetvCurrentProgramsItem>) resp.fromJson(response);
						cb.onResponseLetvCurrentPrograms(itemList);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};

		final Response.ErrorListener error = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(final VolleyError error) {
				error.printStackTrace();
			}
		};

		// This constructor takes no method argument, so Volley issues a GET, and this request is
		// always given IMMEDIATE priority.
		StringRequest request = new StringRequest(session.queryEncodedURL(), listener, error);
		request.setPriority(Request.Priority.IMMEDIATE);
		mRequestQueue.add(request);
	}

	RequestQueue mRequestQueue;

	/**
	 * Must be called before any request method; the reference is stored, and all later requests go
	 * to that queue.
	 */
	public void setRequestQueue(final RequestQueue requestQueue) {
		mRequestQueue = requestQueue;
	}

}
