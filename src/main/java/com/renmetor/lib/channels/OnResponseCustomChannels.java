/*
 * Receives the custom channel list fetched by CustomChannelManager.requestChannels.
 */
package com.renmetor.lib.channels;

import com.altetro.live.custom.CustomChannelListJson;

public interface OnResponseCustomChannels {

	/**请在子线程中执行回调接口。**/
	void onResponse(CustomChannelListJson data);
}
