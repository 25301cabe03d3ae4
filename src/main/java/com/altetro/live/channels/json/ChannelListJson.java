/*
 * Gson target for the whole channel-list response body, a single channellist array.
 */
package com.altetro.live.channels.json;

import java.util.List;

/**
 * {"channellist" : [...]}
 */
public class ChannelListJson {
  public List<ChannelListItem> channellist;
}
