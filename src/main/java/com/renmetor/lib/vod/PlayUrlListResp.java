package com.renmetor.lib.vod;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.renmetor.launcher.desktop.live.PlayUrlList;
import com.altetro.jlibs.comm.BaseResp;

import org.json.JSONException;

/**
 * Turns the play-URL list reply into a PlayUrlList, the type SearchManager keeps.
 */
public class PlayUrlListResp extends BaseResp {

	/**
	 * Null or empty input gives null. A body that is not valid JSON is reported as a JSONException.
	 */
	public Object fromJson(String json) throws JSONException {
		try {
			Gson gson = new Gson();
			return gson.fromJson(json, PlayUrlList.class);
		} catch (JsonParseException e) {
			throw new JSONException(String.valueOf(e.getMessage()));
		}
	}
}
