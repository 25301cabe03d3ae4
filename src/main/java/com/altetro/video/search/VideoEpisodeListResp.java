package com.altetro.video.search;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.altetro.jlibs.comm.BaseResp;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Turns the episode-list reply into an ArrayList of VideoDetailJson, one entry per site. The reply
 * is a top-level JSON array, e.g. [{"site":"letv","videoList":[...]}, ...].
 */
public class VideoEpisodeListResp extends BaseResp {

	/**
	 * Null or empty input gives null. A body that does not parse as such an array is reported as a
	 * JSONException.
	 */
	public Object fromJson(String json) throws JSONException {
		try {
			Type type = new TypeToken<ArrayList<VideoDetailJson>>() {
			}.getType();
			Gson gson = new Gson();
			return gson.fromJson(json, type);
		} catch (JsonParseException e) {
			throw new JSONException(String.valueOf(e.getMessage()));
		}
	}
}
