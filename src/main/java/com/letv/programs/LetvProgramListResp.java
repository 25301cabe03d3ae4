/*
 * Parses the day-schedule JSON with Gson and returns the whole LetvProgramListJson, logging when
 * it holds no programs.
 */
package com.letv.programs;

import com.google.gson.Gson;
import com.altetro.jlibs.comm.BaseResp;
import com.altetro.jlibs.log.JLog;

import java.util.List;

import org.json.JSONException;

public class LetvProgramListResp extends BaseResp {
    private static final String TAG = LetvProgramListResp.class.getSimpleName();

    public Object fromJson(String json) throws JSONException{
        Gson gson = new Gson();
        LetvProgramListJson obj = gson.fromJson(json, LetvProgramListJson.class);
        // Throws NullPointerException when Gson returns null for empty input; the callers catch it
        // as a parse failure.
        List<LetvProgramListEntry> list = obj.getProgramList();
        if (list == null || list.isEmpty()) {
            JLog.d(TAG, "ProgramList is empty.");
        }
        return obj;
    }
}
