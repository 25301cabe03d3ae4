/*
 * Lazily created singleton that fetches the custom channel list from GemsSdk on a new background
 * thread for each request. It logs each entry when the query succeeds and then hands the result to
 * the callback.
 */
package com.renmetor.lib.channels;

import com.renmetor.gems.GemsSdk;
import com.altetro.alibs.debug.Logx;
import com.altetro.live.custom.CustomChannelListEntry;
import com.altetro.live.custom.CustomChannelListJson;

public class CustomChannelManager {
	public static final String TAG = CustomChannelManager.class.getSimpleName();
	
	static CustomChannelManager instance;
	public static CustomChannelManager getInstance(){
		if(instance == null){
			instance = new CustomChannelManager();
		}
		return instance;
	}
	
	public void requestChannels(final OnResponseCustomChannels cb){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				CustomChannelListJson channels = GemsSdk.queryChannelList();
				// The callback gets the result even when retCode is nonzero; only the logging
				// depends on success.
				if(channels.retCode == 0 && channels.channels != null){
					for(CustomChannelListEntry c: channels.channels){
						Logx.d(TAG, "custom channel: " + c);
					}
				}
				
				if(cb != null){
					cb.onResponse(channels);
				}
			}
		}).start();
	}
}
