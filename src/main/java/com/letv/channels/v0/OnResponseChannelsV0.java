/*
 * Receives a channel-list result: an exception with a null list, or null with the list.
 */
package com.letv.channels.v0;

import java.util.List;

public interface OnResponseChannelsV0 {

    void onResponseChannels(Exception e, List<ChannelsV0ListItem> list);
}
