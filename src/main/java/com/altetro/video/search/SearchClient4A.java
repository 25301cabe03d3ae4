/*
 * Runs a keyword search over Volley and reports the outcome through OnResponseSearch. search wraps
 * a SearchReq in a BaseSession against the URL from Search.getApi. It then queues a StringRequest
 * on the inherited mRequestQueue and hands the response body to SearchResp for parsing.
 */
package com.altetro.video.search;

import com.android.volley.Client4A;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.altetro.alibs.debug.Logx;
import com.altetro.jlibs.comm.BaseSession;
import com.altetro.jlibs.log.JLog;

import org.json.JSONException;

public class SearchClient4A extends Client4A implements SearchClient {
	private static final String TAG = SearchClient4A.class.getSimpleName();

	@Override
	public void search(final String keyword, int pageSize, String mac,
			final OnResponseSearch cb) {
		final BaseSession session = new BaseSession(Search.getApi(),
				new SearchReq(keyword, pageSize, mac));
		StringRequest request = new StringRequest(session.queryEncodedURL(),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Logx.d(TAG, "onResponse(" + response + ", " + ")");
						// Without a callback the body is not parsed.
						if (cb != null) {
							SearchResp resp = new SearchResp();
							try {
								final SearchJson json = (SearchJson) resp
										.fromJson(response);
								JLog.d(TAG, "" + json);
								cb.onResponseSearch(null, json);
							} catch (JSONException e) {
								e.printStackTrace();
								cb.onResponseSearch(e, null);
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						if (cb != null) {
							// Network and HTTP errors are passed on as the VolleyError, with null
							// data.
							cb.onResponseSearch(error, null);
						}
					}
				});
		// The tag lets callers cancel every pending search with the queue's cancelAll("search").
		request.setTag("search");
		mRequestQueue.add(request);
	}

}
