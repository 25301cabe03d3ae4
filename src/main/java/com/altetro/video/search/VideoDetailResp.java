/*
 * Parses a video detail JSON string into VideoDetailJson; Gson parse errors propagate to the
 * caller uncaught.
 */
package com.altetro.video.search;

import com.google.gson.Gson;
import com.altetro.jlibs.comm.BaseResp;

import org.json.JSONException;

public class VideoDetailResp extends BaseResp {
	public Object fromJson(String json) throws JSONException {
		Gson gson = new Gson();
		return gson.fromJson(json, VideoDetailJson.class);
	};
}
