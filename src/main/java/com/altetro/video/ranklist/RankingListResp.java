/*
 * Parses ranking list JSON, from either a string or a Reader, into RankingListJson with Gson.
 */
package com.altetro.video.ranklist;

import com.google.gson.Gson;
import com.altetro.jlibs.comm.BaseResp;

import java.io.Reader;

import org.json.JSONException;

/**
 * Both methods share one contract: null input or any parse error is logged and returns null, so
 * callers never see a JSONException.
 */
public class RankingListResp extends BaseResp {

	public Object fromReader(Reader in) throws JSONException {
		if (in != null) {
			try {
				Gson gson = new Gson();
				return gson.fromJson(in, RankingListJson.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public Object fromJson(String json) throws JSONException {
		if (json != null) {
			try {
				Gson gson = new Gson();
				return gson.fromJson(json, RankingListJson.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

}
