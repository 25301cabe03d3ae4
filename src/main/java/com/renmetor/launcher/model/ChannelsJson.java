/*
 * Models a channel list. Each entry holds channel details, a stream URL and a list of stream
 * variants. Each variant holds rate fields, a stream name, a shield value and tv, pc and phone
 * platform strings. Every nested object keeps a final reference to its parent, which its
 * constructor sets.
 */
package com.renmetor.launcher.model;

import java.util.List;

public class ChannelsJson {
	public List<Channellist> channellist;

	public static class Channellist {
		/** 这台的详细信息。 */
		public ChannelInfo channel;
		/** live_url。 */
		public String streamUrl = "";
		/** 速度。 */
		public List<Stream> stream;
		/**
		 * Set once by the constructor to the owning ChannelsJson and never reassigned.
		 */
		final ChannelsJson channelsJson;

		public Channellist(ChannelsJson channelsJson) {
			this.channelsJson = channelsJson;
		}

		public static class Stream {
			/** 速度相关信息。 */
			public String rate = "";
			public String rate_type = "";
			public String rate_name = "";
			/** 这台的平台信息。 */
			public PlatForm platform;
			public String stream_name = "";
			public String shield = "";
			final Channellist channellist;

			public Stream(Channellist channellist) {
				this.channellist = channellist;
			}

			public static class PlatForm {
				public String tv = "";
				public String pc = "";
				public String phone = "";
				final Stream stream;

				public PlatForm(Stream stream) {
					this.stream = stream;
				}
			}
		}
	}
}
