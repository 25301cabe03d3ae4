package com.renmetor.launcher.model;

import java.util.List;

/**
 * One day of programmes. programList stays null until set, while date starts empty.
 */
public class ProgramCCTV$ChannelCCTV$EpglistInfo {
	/** 日期 */
	public String date = "";
	/** 节目 */
	public List<ProgramList$ProgramInfo> programList;
	final ProgramCCTV$ChannelCCTV channelCCTV;

	public ProgramCCTV$ChannelCCTV$EpglistInfo(ProgramCCTV$ChannelCCTV channelCCTV) {
		this.channelCCTV = channelCCTV;
	}

	@Override
	public String toString() {
		return "date:" + this.date + "<>programList" + this.programList;
	}
}
