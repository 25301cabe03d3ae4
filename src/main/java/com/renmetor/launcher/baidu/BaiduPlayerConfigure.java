/*
 * Holds two mutable static player settings, defaulting to 0 and 2.
 */
package com.renmetor.launcher.baidu;

public class BaiduPlayerConfigure {
	public static int userPlayMode = 0;
	public static  int useBaiduPlayer =2; 
}
