/*
 * Callback that receives parsed channel-list data together with a list of alias strings.
 */
package com.altetro.live.channels;

import com.altetro.live.channels.json.CaboxChannelListDataEntry;

import java.util.List;

public interface OnResponseCaboxChannelIds {
    public abstract void onResponseCaboxChannelIds(List<CaboxChannelListDataEntry> dataList, List<String> alias);
}
