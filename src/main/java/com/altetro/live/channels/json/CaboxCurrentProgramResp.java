/*
 * Parses current-program response text with Gson and returns its data list when errorCode is 0, or
 * null when parsing yields null or the code differs.
 */
package com.altetro.live.channels.json;

import com.google.gson.Gson;
import com.altetro.jlibs.comm.BaseResp;

import org.json.JSONException;

public class CaboxCurrentProgramResp extends BaseResp {

    public Object fromJson(String response) throws JSONException {
        Gson gson = new Gson();
        CaboxCurrentProgramJson json = gson.fromJson(response,
                CaboxCurrentProgramJson.class);

        if (json!= null && json.getErrorCode() == 0) {
            return json.getData();
        }
        return null;
    }
}
