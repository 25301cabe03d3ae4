package com.renmetor.launcher.model;

/** 水印信息 */
public class ProgramList$ProgramInfo$WaterMark {
	/**
	 * live and playback share the same shape. Both start null.
	 */
	public ProgramList$ProgramInfo$Live live;
	public ProgramList$ProgramInfo$Live playback;
	final ProgramList$ProgramInfo programInfo;

	public ProgramList$ProgramInfo$WaterMark(ProgramList$ProgramInfo programInfo) {
		this.programInfo = programInfo;
	}

}
