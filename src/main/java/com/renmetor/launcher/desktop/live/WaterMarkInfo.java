/*
 * Holds watermark image settings as strings, each starting empty rather than null.
 */
package com.renmetor.launcher.desktop.live;

public class WaterMarkInfo {

	public String percentage = "";
	public String disPlayDuration = "";
	public String hiddenDuration = "";
	public String imageUrl = "";

}
