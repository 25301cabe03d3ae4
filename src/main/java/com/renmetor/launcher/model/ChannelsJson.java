package com.renmetor.launcher.model;

import java.util.List;

public class ChannelsJson {
	/**
	 * Not initialised here, so it stays null until assigned; check before iterating.
	 */
	public List<ChannelsJson$Channellist> channellist;
}
