/*
 * Reads per-build feature switches from boolean and integer resources, so each build can turn
 * features on or off through its resource values. Every call reads the resource again; nothing is
 * cached. A missing resource makes the call throw Resources.NotFoundException. isVideoOn is the
 * one exception: it reads the user's video background setting from PreferenceHelper instead of a
 * resource.
 */
package com.renmetor.launcher.util;

import android.content.Context;

import com.renmetor.launcher.R;

public class ProductUtil {
    public static boolean isMstar801(Context con) {
        return con.getResources().getBoolean(R.bool.is_mstar_801);
    }

    public static boolean checkBuffer(Context con) {
        return con.getResources().getBoolean(R.bool.checkBuffer);
    }
    
    public static boolean resizeBuffer(Context con) {
        return con.getResources().getBoolean(R.bool.resizeBuffer);
    }
    
    public static boolean hideSignalImage(Context con) {
        return con.getResources().getBoolean(R.bool.hideSignalImage);
    }
    
    public static boolean resizeVideo(Context con) {
        return con.getResources().getBoolean(R.bool.resizeVideo);
    }
    
    public static boolean firstFrame(Context con) {
        return con.getResources().getBoolean(R.bool.firstFrame);
    }
    
    public static boolean firstVideoSizeChange(Context con) {
        return con.getResources().getBoolean(R.bool.firstVideoSizeChange);
    }
    
    /** 展示Lesoh的标志*/
    public static boolean showLeso = false;
    public static boolean showLesoinDock(Context con) {
        return con.getResources().getBoolean(R.bool.showLesoh);
    }
    
    
    /** 是否展示pip功能*/
    public static boolean showPip(Context con){
        return con.getResources().getBoolean(R.bool.showPip);
    }
    
    /** 是否支持鼠标左右滑动切换*/
    public static boolean showLeftSlip(Context con){
    	return con.getResources().getBoolean(R.bool.showLeftSlip);
    }    
       
    public static boolean enterChannel(Context con){
    	return con.getResources().getBoolean(R.bool.enterChannel);
    }
    
    public static int terminalID(Context con){
    	// Integer resource rather than boolean, returned as-is.
    	return con.getResources().getInteger(R.integer.terminalId);
    }
    
    public static boolean resetDefaultDisplay(Context con){
    	return con.getResources().getBoolean(R.bool.resetDefaultDisplay);
    }
    
    
    /** 按遥控时显示RemoteControllerView而不是ChannelInfoView*/
    public static boolean showRemoteControllerViewnotChannelInfoView(Context con){
    	return con.getResources().getBoolean(R.bool.showRemoteControllerViewnotChannelInfoView);
    }
    
    //是否开启视频背景
    public static boolean isVideoOn(Context con){
    	// Any stored value other than VIDEO_BACKGROUND_OFF counts as on, and an unset value falls
    	// back to the ON default, so only an explicit 0 returns false.
    	return PreferenceHelper.getVideoBackgroundStatus(con) != PreferenceHelper.VIDEO_BACKGROUND_OFF;
    }
}
