/*
 * Gson model for a response that carries a result status string and a data string.
 */
package com.renmetor.launcher.desktop.live;

import com.google.gson.annotations.SerializedName;

public class AlbumInfo {

	@SerializedName("resultStatus")
	public String resultStatus;
	@SerializedName("data")
	public String data;

}
