/*
 * Decodes a version-check body with Gson into a VersionJson, returned as Object so callers cast
 * it.
 */
package com.letv.infrastructure.version;

import com.google.gson.Gson;
import com.altetro.jlibs.comm.BaseResp;

import org.json.JSONException;

public class VersionResp extends BaseResp {

    public Object fromJson(String json) throws JSONException {
        Gson gson = new Gson();
        return gson.fromJson(json, VersionJson.class);
    }
}
