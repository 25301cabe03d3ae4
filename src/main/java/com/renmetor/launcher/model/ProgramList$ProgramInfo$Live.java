package com.renmetor.launcher.model;

/**
 * Watermark timing for one mode. All fields start as empty strings.
 */
public class ProgramList$ProgramInfo$Live {
	/** 显示时长 */
	public String displayDuration = "";
	/** 隐藏时长 */
	public String hiddenDuration = "";
	public String tv = "";
	public String percentage = "";
	final ProgramList$ProgramInfo programInfo;

	public ProgramList$ProgramInfo$Live(ProgramList$ProgramInfo programInfo) {
		this.programInfo = programInfo;
	}
}
