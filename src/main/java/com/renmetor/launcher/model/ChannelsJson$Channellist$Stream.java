package com.renmetor.launcher.model;

/**
 * One stream entry of a channel. The string fields start empty, but platform starts null.
 */
public class ChannelsJson$Channellist$Stream {
	/** 速度相关信息。 */
	public String rate = "";
	public String rate_type = "";
	public String rate_name = "";
	/** 这台的平台信息。 */
	public ChannelsJson$Channellist$Stream$PlatForm platform;
	public String stream_name = "";
	public String shield = "";
	final ChannelsJson$Channellist channellist;

	public ChannelsJson$Channellist$Stream(ChannelsJson$Channellist channellist) {
		this.channellist = channellist;
	}

}
