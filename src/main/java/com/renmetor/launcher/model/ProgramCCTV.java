package com.renmetor.launcher.model;

public class ProgramCCTV {
	/**
	 * Null until assigned.
	 */
	public ProgramCCTV$ChannelCCTV channel;

}
