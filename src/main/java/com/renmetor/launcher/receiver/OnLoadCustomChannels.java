/*
 * Callback receiving loaded custom channels, keyed by string, as ChannelData.
 */
package com.renmetor.launcher.receiver;

import com.altetro.live.data.ChannelData;

import java.util.Map;

public interface OnLoadCustomChannels {
	public void onLoadCustomChannels(Map<String, ChannelData> channels);
}
