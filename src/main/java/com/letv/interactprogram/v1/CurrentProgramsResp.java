/*
 * Parses a current-programs response body with Gson and returns the parsed object only when it has
 * a data list and status code 10000; otherwise it returns null.
 */
package com.letv.interactprogram.v1;

import com.google.gson.Gson;
import com.altetro.jlibs.comm.BaseResp;
import com.altetro.jlibs.log.JLog;

import org.json.JSONException;

public class CurrentProgramsResp extends BaseResp {

    private final static String TAG = CurrentProgramsResp.class.getSimpleName();

    public Object fromJson(String src) throws JSONException {
        Gson gson = new Gson();
        CurrentProgramsJson jsn = gson.fromJson(src, CurrentProgramsJson.class);
        return parse(jsn);
    }

    private Object parse(CurrentProgramsJson jsn) {
        // A null parse result, missing data or any code other than 10000 is logged and becomes
        // null; an absent errno makes intValue throw instead, which the client's catch absorbs.
        if (jsn == null || jsn.data == null || 10000 != jsn.errno.intValue()) {
            JLog.e(TAG, "FAILED : " + jsn);
            jsn = null;
        }
        return jsn;
    }
}
