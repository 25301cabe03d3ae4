/*
 * Reports the video background as on when its stored status is 0.
 */
package com.renmetor.launcher.util;

import android.content.Context;

/**
 * 桌面工具类
 */
public class DesktopUtils {
  
    	public static boolean isVideoOn(Context context){
		return PreferenceHelper.getVideoBackgroundStatus(context)==0?true:false;
	}
}
