/*
 * Decodes a channel-list body with Gson and fills in each channel's beginTimeMillis before
 * returning it.
 */
package com.letv.channels.v0;

import com.google.gson.Gson;
import com.altetro.jlibs.comm.BaseResp;

import org.json.JSONException;

public class ChannelsV0ListResp extends BaseResp {

    public Object fromJson(String json) throws JSONException {
        Gson gson = new Gson();
        ChannelsV0ListJson obj;
        obj = gson.fromJson(json, ChannelsV0ListJson.class);
        // A null body object or a missing channellist yields null, which callers treat as failure;
        // each item needs a channel.
        if (obj != null && obj.channellist != null) {
            for (ChannelsV0ListItem item : obj.channellist) {
                item.channel.parseBeginTime();
            }
        } else {
            obj = null;
        }

        return obj;
    }
}
