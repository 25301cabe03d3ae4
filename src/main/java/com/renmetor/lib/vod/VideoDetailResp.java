/*
 * Parses a detail response string straight into VideoDetailInfo with Gson and catches nothing, so
 * malformed JSON throws to the caller.
 */
package com.renmetor.lib.vod;

import com.google.gson.Gson;
import com.altetro.jlibs.comm.BaseResp;

import org.json.JSONException;

public class VideoDetailResp extends BaseResp {

    @Override
    public Object fromJson(String response) throws JSONException {

        Gson gson = new Gson();
        VideoDetailInfo detailInfo = gson.fromJson(response, VideoDetailInfo.class);

        return detailInfo;
    }

}
