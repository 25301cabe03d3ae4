package com.altetro.video.search;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.altetro.jlibs.comm.BaseResp;

import org.json.JSONException;

/**
 * Turns the search reply into a SearchJson. A body that is not valid JSON, or does not fit
 * SearchJson, is reported as a JSONException, so SearchClient4A hands it on as (e, null).
 */
public class SearchResp extends BaseResp {

	/**
	 * Null or empty input gives null.
	 */
	public Object fromJson(String json) throws JSONException {
		try {
			Gson gson = new Gson();
			return gson.fromJson(json, SearchJson.class);
		} catch (JsonParseException e) {
			throw new JSONException(String.valueOf(e.getMessage()));
		}
	}
}
