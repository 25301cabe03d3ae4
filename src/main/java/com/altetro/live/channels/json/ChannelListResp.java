/*
 * Parses the channel-list body with Gson and returns the ChannelListJson, or null when the body or
 * its channellist array is missing.
 */
package com.altetro.live.channels.json;

import com.google.gson.Gson;
import com.altetro.jlibs.comm.BaseResp;

import org.json.JSONException;

/**
 * Response for a request of ChannelListReq.
 */
public class ChannelListResp extends BaseResp {
  public Object fromJson(String json) throws JSONException {
    Gson gson = new Gson();
    ChannelListJson channelList = gson.fromJson(json, ChannelListJson.class);

    if (channelList == null || channelList.channellist == null)
      return null;

    // Each channel's beginTime is converted here, so callers receive entries with beginTimeMillis
    // already set.
    for (ChannelListItem item : channelList.channellist) {
      item.channel.parseBeginTime();
    }
    return channelList;
  }

}
