/*
 * Fetches one ranking list card from a fixed endpoint and reports it through
 * OnResponseRankingList. rank builds a RankingListReq, and BaseSession turns it into an encoded
 * query URL. It then queues a Volley StringRequest on the inherited mRequestQueue, and
 * RankingListResp parses the response body.
 */
package com.altetro.video.ranklist;

import com.android.volley.Client4A;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.altetro.alibs.debug.Logx;
import com.altetro.jlibs.comm.BaseSession;
import com.altetro.jlibs.log.JLog;

import org.json.JSONException;

public class RankingListClient4A extends Client4A {
	private static final String TAG = RankingListClient4A.class.getSimpleName();

	public void rank(final String cardId, String uid,
			final OnResponseRankingList cb) {
		final BaseSession session = new BaseSession(
				"http://api.hdtv.letv.com/iptv/api/box/leso2recommend/new.json",
				new RankingListReq(cardId, uid));
		StringRequest request = new StringRequest(session.queryEncodedURL(),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Logx.d(TAG, "onResponse(" + cardId + ", " + ")");
						// Without a callback the body is not parsed at all.
						if (cb != null) {
							RankingListResp resp = new RankingListResp();
							try {
								// RankingListResp returns null instead of throwing when Gson
								// fails, so the callback can receive null for both arguments.
								final RankingListJson json = (RankingListJson) resp
										.fromJson(response);
								JLog.d(TAG, "" + json);
								cb.onRespRankingList(null, json);
							} catch (JSONException e) {
								e.printStackTrace();
								cb.onRespRankingList(e, null);
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						if (cb != null) {
							// Network and HTTP failures arrive here as the VolleyError, with null
							// data.
							cb.onRespRankingList(error, null);
						}
					}
				});
		mRequestQueue.add(request);
	}

}
