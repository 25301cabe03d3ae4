package com.renmetor.launcher.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProgramList {
	/**
	 * The JSON key is "rows", not "program".
	 */
	@SerializedName("rows")
	public List<ProgramList$ProgramInfo> program;

	/**
	 * Returns null for both a missing and an empty list, so a null check covers both cases.
	 */
	public List<ProgramList$ProgramInfo> getProgramList() {
		if ((this.program == null) || (this.program.size() <= 0)) {
			return null;
		}
		return this.program;
	}
}
