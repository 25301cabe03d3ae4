package com.renmetor.launcher.model;

import java.util.List;

public class ProgramCCTV$ChannelCCTV {
	public String city_code = "";
	public String code = "";
	public String countryCode = "";
	/**
	 * Null until set. The string fields start empty.
	 */
	public List<ProgramCCTV$ChannelCCTV$EpglistInfo> epglist;
	final ProgramCCTV programCCTV;

	public ProgramCCTV$ChannelCCTV(ProgramCCTV programCCTV) {
		this.programCCTV = programCCTV;
	}

}
