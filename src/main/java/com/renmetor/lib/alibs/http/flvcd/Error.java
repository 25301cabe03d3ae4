package com.renmetor.lib.alibs.http.flvcd;

/**
 * Error answer of the parse service: the numeric "error", its "code" (e.g. CAN_NOT_PLAY,
 * FRIEND_VIDEO) and a "description". Fields stay 0 or null when their key was missing.
 */
public class Error {

	private int mError;
	private String mCode;
	private String mDescription;

	public int getError() {
		return mError;
	}

	public void setError(int error) {
		this.mError = error;
	}

	public String getCode() {
		return mCode;
	}

	public void setCode(String code) {
		this.mCode = code;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String description) {
		this.mDescription = description;
	}
}
