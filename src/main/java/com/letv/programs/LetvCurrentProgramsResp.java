/*
 * Deserializes the batch current-program JSON with Gson and returns its rows list as an Object, or
 * null.
 */
package com.letv.programs;

import com.google.gson.Gson;
import com.altetro.jlibs.comm.BaseResp;

import org.json.JSONException;

public class LetvCurrentProgramsResp extends BaseResp {
    private Object parse (LetvCurrentProgramsJson obj) {
        Object ret = null;
        // Any non-null errCode, even an empty one, discards the rows and yields null.
        if (obj != null && obj.errCode == null) {
            if (obj.rows != null) {
                ret = obj.rows;
            }
        }
        return ret;
    }

    public Object fromJson(String json) throws JSONException {
        Gson gson = new Gson();
        LetvCurrentProgramsJson obj = gson.fromJson(json, LetvCurrentProgramsJson.class);
        return parse(obj);
    }
}
