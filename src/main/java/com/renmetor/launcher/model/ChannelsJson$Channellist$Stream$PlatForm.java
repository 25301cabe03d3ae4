package com.renmetor.launcher.model;

/**
 * Per-platform values of one stream. Each string starts empty rather than null.
 */
public class ChannelsJson$Channellist$Stream$PlatForm {
	public String tv = "";
	public String pc = "";
	public String phone = "";
	/**
	 * Owning stream, fixed at construction.
	 */
	final ChannelsJson$Channellist$Stream stream;

	public ChannelsJson$Channellist$Stream$PlatForm(ChannelsJson$Channellist$Stream stream) {
		this.stream = stream;
	}
}
