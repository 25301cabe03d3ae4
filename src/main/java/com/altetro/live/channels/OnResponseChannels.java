/*
 * Callback that receives the channel response as a list of ChannelListItem.
 */
package com.altetro.live.channels;

import com.altetro.live.channels.json.ChannelListItem;

import java.util.List;

public interface OnResponseChannels {
    void onResponseChannels(List<ChannelListItem> channelListItemList);
}
