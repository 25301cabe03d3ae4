/*
 * Plain holder of watermark settings, all strings defaulting to empty.
 */
package com.renmetor.launcher.model;

public class WaterMarkInfo {
	public String percentage = "";
	public String disPlayDuration = ""; // 显示持续时间
	public String hiddenDuration = ""; // 隐藏持续时间
	public String imageUrl = "";// 图标地址
}
