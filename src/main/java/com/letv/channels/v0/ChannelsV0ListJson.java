/*
 * Top-level shape of the channel-list body, decoded by Gson in ChannelsV0ListResp.
 */
package com.letv.channels.v0;

import java.util.List;

public class ChannelsV0ListJson {
    public List<ChannelsV0ListItem> channellist;
}
