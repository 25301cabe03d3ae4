/*
 * Parses program-list response text with Gson and returns the data list when errorCode is 0,
 * otherwise null. It logs when a successful response carries no programs.
 */
package com.altetro.live.channels.json;

import com.google.gson.Gson;
import com.altetro.jlibs.comm.BaseResp;
import com.altetro.jlibs.log.JLog;

import java.util.List;

import org.json.JSONException;

public class CaboxProgramListResp2 extends BaseResp {
    private static final String TAG = CaboxProgramListResp2.class.getSimpleName();

    private Object parseJson(CaboxProgramListJson2 json) {
        List<CaboxProgramListDataEntry> data = null;
        // Testing errorCode for null first keeps the == 0 unboxing from throwing when the code is
        // missing.
        if (json != null && json.getErrorCode() != null && json.getErrorCode() == 0) {
            data = json.getData();
            // An empty or null list is still returned as it is; only the log marks it.
            if (data == null || data.isEmpty()) {
                JLog.d(TAG, "CABoxProgram list is empty!");
            }
            data = json.getData();
        }
        return data;
    }

    public Object fromJson(String response) throws JSONException {
        Gson gson = new Gson();
        CaboxProgramListJson2 json = gson.fromJson(response,
                CaboxProgramListJson2.class);

        return parseJson(json);
    }
}
