/*
 * Parses channel-list response text with Gson and returns the data list only when errorCode is 0,
 * otherwise null.
 */
package com.altetro.live.channels.json;

import com.google.gson.Gson;
import com.altetro.jlibs.comm.BaseResp;

import org.json.JSONException;

public class CaboxChannelListResp extends BaseResp {

    public Object fromJson(String response) throws JSONException {
        Gson gson = new Gson();
        CaboxChannelListJson channelList = gson.fromJson(response,
                CaboxChannelListJson.class);

        // Gson returns null for empty input, and calling equals on a null errorCode would throw,
        // so both are checked first.
        if (channelList != null && channelList.getErrorCode() != null &&
                channelList.getErrorCode().equals(0)) {
            return channelList.getData();
        }
        return null;
    }
}
