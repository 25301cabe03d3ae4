/*
 * Parses a program-list response body with Gson and returns the result even when it is
 * unsuccessful, leaving the status check to the caller.
 */
package com.letv.interactprogram.v1;

import com.google.gson.Gson;
import com.altetro.jlibs.comm.BaseResp;
import com.altetro.jlibs.log.JLog;

import org.json.JSONException;

public class ProgramListResp extends BaseResp {

    private final static String TAG = ProgramListResp.class.getSimpleName();

    public Object fromJson(String src) throws JSONException {
        Gson gson = new Gson();
        ProgramListJson jsn = gson.fromJson(src, ProgramListJson.class);
        return parse(jsn);
    }

    private Object parse(ProgramListJson jsn) {
        // Failures are logged but not turned into null, so the client gets the object and checks
        // isSuccessful itself; a null parse result passes through as null.
        if (jsn != null && !jsn.isSuccessful()){
            JLog.e(TAG, "[FAILED]: " + jsn);
        }
        return jsn;
    }
}
