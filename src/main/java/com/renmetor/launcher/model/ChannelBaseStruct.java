/*
 * Models a nested channel list: each entry pairs a stream URL and a ChannelModel with a list of
 * streams, each carrying rate details and per-platform strings.
 */
package com.renmetor.launcher.model;

import java.util.List;

public class ChannelBaseStruct {
	public List<Channellist> channellist;

	public class Channellist {
		public String streamUrl;
		public ChannelModel channel;
		public List<Stream> stream;
		
		public class Stream {
			public String shield;
			public String rate_type;
			public String rate;
			public String rate_name;
			public String stream_name;
			public PlatForm platform;
			public class PlatForm {
				public String pc;
				public String tv;
				public String phone;
				public PlatForm(){
					tv = "";
					pc = "";
					phone = "";
				}
			}	
			
			/**
			 * Rate and name fields start as empty strings rather than null, but platform stays
			 * null until assigned.
			 */
			public Stream(){
				rate = "";
				rate_type = "";
				rate_name = "";
				stream_name = "";
				shield = "";
			}		
		}

		/**
		 * Only streamUrl gets an empty default; channel and stream stay null.
		 */
		public Channellist() {
			streamUrl = "";
		}
	}
}
