/*
 * Fetches channel lists and program schedules over HTTP with Volley and passes the parsed results
 * to caller callbacks. Each request method builds a session from an endpoint in serviceConfig plus
 * request parameters and wraps the session's encoded URL in a request. That request is added to
 * the queue supplied through setRequestQueue, so setRequestQueue must be called before any
 * request. Responses are parsed in the success listener, and callbacks fire only when parsing
 * succeeds; on a network or parse failure the caller gets nothing beyond a log or a printed stack
 * trace. The two interactive-program requests also sign their session and copy its headers onto
 * the request.
 */
package com.renmetor.lib.channels;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.letv.interactprogram.v1.CurrentProgramsJson;
import com.letv.interactprogram.v1.CurrentProgramsReq;
import com.letv.interactprogram.v1.CurrentProgramsResp;
import com.letv.interactprogram.v1.InteractProgramSession;
import com.letv.interactprogram.v1.OnResponseCurrentPrograms;
import com.letv.interactprogram.v1.OnResponseProgramList;
import com.letv.interactprogram.v1.ProgramListJson;
import com.letv.interactprogram.v1.ProgramListReq;
import com.letv.interactprogram.v1.ProgramListResp;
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
	/**
	 * Shared instance created lazily by getInstance. It holds the request queue, so calling
	 * setRequestQueue on it affects every later request.
	 */
	static AChannelsClient instance;
	final static String TAG = AChannelsClient.class.getSimpleName();

	/**
	 * Set only through setRequestQueue. Every request method adds to it, and each one throws
	 * NullPointerException while it is unset.
	 */
	RequestQueue mRequestQueue;
    /**
     * Source of every endpoint URL used by the request methods below.
     */
    private WebApiConfig serviceConfig = WebApiConfigFactory.createConfig(WebApiConfigFactory.Type.Letv);
    private WebApiConfig testConfig = WebApiConfigFactory.createConfig(WebApiConfigFactory.Type.Test);

	/**
	 * Creates the instance on the first call, because instanceof is false for null, and returns
	 * the same object afterwards.
	 */
	public static AChannelsClient getInstance() {
		if ( ! (instance instanceof AChannelsClient))
			instance = new AChannelsClient();
		return instance;
	}

	@Override
	public void requestChannels(final OnResponseChannels cb) {
		Logx.d(TAG, "requestChannels(cb)");
		final ActivityLog aLog = new ActivityLog("requestChannels(cb)");
		final BaseSession session = new BaseSession(serviceConfig.channelListUrl(), new ChannelListReq("2,5,7"));
		// The encoded URL is sent with GET, while the logs print the unencoded queryURL.
		StringRequest request = new StringRequest(Request.Method.GET, session.queryEncodedURL(), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
                Logx.d(TAG, "RESP: " + session.queryURL());
				try {
					ChannelListJson json = ChannelUtil.parseChannelListResponse(response);
                    // The activity log is queued only when a callback exists and has received the
                    // parsed channel list, so a request without a callback leaves no entry.
                    if (cb!=null){
                        cb.onResponseChannels(json.channellist);
                        ActivityQueue.getInstance().addLog(aLog);
                    }
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
                Logx.e(TAG, error.toString());
				error.printStackTrace();
			}
		});
		this.mRequestQueue.add(request);
	}

	@Override
	public void requestLetvProgramList(Integer cid, Date date, boolean preemptive, final OnResponseLetvProgramList cb){
		Logx.d(TAG, "requestLetvProgramList(" + cid + ", date" + date + ", preemptive"+ preemptive +", cb)");
		final BaseSession session = new BaseSession(serviceConfig.letvProgramListUrl()+cid, new LetvProgramListReq(date));
		Logx.d(TAG, "[REQ]: " + session.queryEncodedURL());
		StringRequest request = new StringRequest(Request.Method.GET, session.queryEncodedURL(), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
                Logx.d(TAG, "[RESP]: " + session.queryURL());
                try {
                    LetvProgramListResp resp = new LetvProgramListResp();
                    // fromJson returns a loosely typed result that is cast to the entry list. A
                    // failing parse is caught below, and the callback is then skipped.
                    final List<LetvProgramListEntry> ret = (List<LetvProgramListEntry>) resp.fromJson(response);
                    if (cb!=null)
                        cb.onResponseLetvProgramList(ret);
                } catch (Exception e) {
                    e.printStackTrace();
                }

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
			}
		});
		if (preemptive)
			request.setPriority(Request.Priority.IMMEDIATE);
		this.mRequestQueue.add(request);
	}

	@Override
	public void requestLetvBatchCurrentPrograms(final OnResponseLetvBatchCurrentPrograms cb) {
		Logx.d(TAG, "requestLetvBatchCurrentPrograms(cb)");
		// No request parameters are passed to the session for this endpoint.
		final BaseSession session = new BaseSession(serviceConfig.letvCurrentPrograms(), null);
		// The two-argument StringRequest constructor issues a GET. Parsing runs only when a
		// callback is present, and network errors are ignored entirely.
		StringRequest request = new StringRequest(session.queryEncodedURL(), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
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
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
		// Always IMMEDIATE, unlike requestLetvProgramList, where the priority depends on
		// preemptive.
		request.setPriority(Request.Priority.IMMEDIATE);
		this.mRequestQueue.add(request);

	}

	@Override
	public void requestProgramList(final List<String> aliasNames, Date date, final OnResponseProgramList cb){
		Logx.d(TAG, "requestProgramList(" + aliasNames + ", " + date + ")");
        final InteractProgramSession session = new InteractProgramSession(serviceConfig.programListUrl(), new ProgramListReq(aliasNames, date));
        InteractProgramRequest request = new InteractProgramRequest(session.queryEncodedURL(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (cb!=null){
					ProgramListResp resp = new ProgramListResp();
					try{
						ProgramListJson json = (ProgramListJson)resp.fromJson(response);
						if (json == null)
							Logx.w(TAG, response);
						else if (json.isSuccessful())
							cb.onResponseProgramList(json.data);
					}catch (Exception e){
						e.printStackTrace();
					}
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        // sign() must run before the headers are copied from session.request, so whatever signing
        // adds to them reaches the outgoing request. The URL was already taken from the session
        // before signing.
        session.sign();
        request.setHeaders(session.request.getHeaders());
        this.mRequestQueue.add(request);
	}

	@Override
	public void requestCurrentPrograms(final List<String> aliasNames, Long timestamp, boolean isSearch, final OnResponseCurrentPrograms cb){
		Logx.d(TAG, "requestCurrentPrograms(" + aliasNames + ", " + timestamp + ", "+isSearch+")");
        final InteractProgramSession session = new InteractProgramSession(serviceConfig.currentProgramUrl(), new CurrentProgramsReq(aliasNames, timestamp, isSearch));
        InteractProgramRequest request = new InteractProgramRequest(session.queryEncodedURL(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (cb!=null) {
					CurrentProgramsResp resp = new CurrentProgramsResp();
					try {
						CurrentProgramsJson json = (CurrentProgramsJson) resp.fromJson(response);
						if (json == null)
							Logx.w(TAG, response);
						else if (json.isSuccessful())
							cb.onResponseCurrentPrograms(json.data);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        session.sign();
        request.setHeaders(session.request.getHeaders());
        request.setPriority(Request.Priority.IMMEDIATE);
        this.mRequestQueue.add(request);
	}

    /**
     * Must be given a live queue before any request method runs. Replacing the queue later affects
     * only requests made after the change.
     */
    public void setRequestQueue(RequestQueue requestQueue){
        this.mRequestQueue = requestQueue;
    }

}
