package com.renmetor.launcher.model;

import java.util.List;

public class ChannelsJson$Channellist {
	/** 这台的详细信息。 */
	public ChannelInfo channel;
	/** live_url。 */
	public String streamUrl = "";
	/** 速度。 */
	public List<ChannelsJson$Channellist$Stream> stream;
	/**
	 * Owning object, fixed at construction. channel and stream start null, while streamUrl starts
	 * empty.
	 */
	final ChannelsJson channelsJson;

	public ChannelsJson$Channellist(ChannelsJson channelsJson) {
		this.channelsJson = channelsJson;
	}

}
