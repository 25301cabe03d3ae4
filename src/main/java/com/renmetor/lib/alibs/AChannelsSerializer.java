/*
 * Implements IChannelsSerializer, holding a Context and two key names: channel.list and
 * last.channel.
 */
package com.renmetor.lib.alibs;

import android.content.Context;

import com.altetro.live.IChannelsSerializer;

public class AChannelsSerializer implements IChannelsSerializer {
	final String CHANNEL_LIST = "channel.list";
	final String LAST_CHANNEL = "last.channel";
	Context mContext;

	public AChannelsSerializer(Context context){
		mContext = context;
	}
}
