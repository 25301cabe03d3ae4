/*
 * Reads the default display's metrics and turns the pixel height into a resolution label for 1080
 * or 720 lines.
 */
package com.renmetor.lib.alibs.systemservice;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.altetro.alibs.debug.Logx;

/**
 * 说明: 获取窗口高度宽度
 * */
public class WindowUtil {
    private static String TAG = WindowUtil.class.getSimpleName();

    public static DisplayMetrics getMetrics(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        return dm;
    }
    
    public static String getScreenResolution(Context context){
        DisplayMetrics dm = getMetrics(context);
        int screenWidth = dm.widthPixels;// 获取的是px
        int screenHeight = dm.heightPixels;// 获取的是px
        Logx.d(TAG, "getScreenResolution(): screen width = " + screenWidth + "; screen height = " + screenHeight);
        String resolution = ""; 
        // Only the height is matched, so 1920x1080 gives 1080P and 1280x720 gives 720P, while any
        // other height, such as 2160, returns an empty label.
        if(screenHeight == 1080){
        	resolution = "1080P";
        }else if(screenHeight == 720){
        	resolution = "720P";
        }
        return resolution;
     }
}
