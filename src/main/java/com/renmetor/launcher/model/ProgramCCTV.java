/*
 * Models a channel schedule: the channel has city, channel and country codes and a list of
 * per-date entries. Each date entry reuses ProgramList.ProgramInfo for its programs.
 */
package com.renmetor.launcher.model;

import java.util.List;

public class ProgramCCTV {
	public ChannelCCTV channel;

	public static class ChannelCCTV {
		public String city_code = "";
		public String code = "";
		public String countryCode = "";
		public List<EpglistInfo> epglist;
		final ProgramCCTV programCCTV;

		public ChannelCCTV(ProgramCCTV programCCTV) {
			this.programCCTV = programCCTV;
		}

		public static class EpglistInfo {
			/** 日期 */
			public String date = "";
			/** 节目 */
			public List<ProgramList.ProgramInfo> programList;
			final ChannelCCTV channelCCTV;

			public EpglistInfo(ChannelCCTV channelCCTV) {
				this.channelCCTV = channelCCTV;
			}

			@Override
			public String toString() {
				// The program list is printed through each ProgramInfo's toString.
				return "date:" + this.date + "<>programList" + this.programList;
			}
		}
	}
}
