/*
 * Carries the string parameters for playing one item directly. Every field starts as an empty
 * string rather than null.
 */
package com.renmetor.launcher.model;

public class ParamPlayDirect {
	public String vid = "";
	public String pid = "";
	public String pic = "";
	public String name = "";
	public String categoryId = "";
	public String streamCode = "";
	public String episodes = "";
	public String aorder = "";
}
