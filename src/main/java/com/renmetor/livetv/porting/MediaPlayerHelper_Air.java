/*
 * Applies the stored display mode through a picture-manager class that is reached only by
 * reflection. setDisplayMode picks the player by useBaiduPlayer, maps the "channel" preference to
 * a DisplayMode and reads the video size. It then loads the class, gets its instance through the
 * static getInstance, and calls its declared native_setAspectRatio(int) with an ordinal from the
 * local EnumVideoArcType.
 */
package com.renmetor.livetv.porting;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;

import com.renmetor.launcher.R;
import com.renmetor.launcher.baidu.BaiduPlayerConfigure;
import com.renmetor.lib.alibs.systemservice.WindowUtil;
import com.altetro.alibs.debug.Logx;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MediaPlayerHelper_Air implements MediaPlayerInterface {
    private static MediaPlayerHelper_Air mHelper;
    private static String TAG = MediaPlayerHelper_Air.class.getSimpleName();

    private MediaPlayerHelper_Air() {
    };

    public static MediaPlayerHelper_Air getInstance() {
        if (mHelper == null)
            mHelper = new MediaPlayerHelper_Air();
        return mHelper;
    }
    /**
     * Only ordinal() is sent, so the constant order is the integer contract: E_16x9 sends 1 and
     * E_AUTO sends 3, and inserting or reordering constants changes what the native call receives.
     */
    public static enum EnumVideoArcType
    {
        E_DEFAULT,
        E_16x9,
        E_4x3,
        E_AUTO,
        E_Panorama,
        E_JustScan,
        E_Zoom1,
        E_Zoom2,
        E_14x9,
        E_AR_DotByDot,
        E_AR_Subtitle,
        E_AR_Movie,
        E_AR_Personal,
        E_4x3_PanScan,
        E_4x3_LetterBox,
        E_16x9_PillarBox,
        E_16x9_PanScan,
        E_4x3_Combind,
        E_16x9_Combind,
        E_Zoom_2x,
        E_Zoom_3x,
        E_Zoom_4x,
        E_MAX,
    }
    /*
     * Set the mode for MediaPlayer
     */
    @Override
    public void setDisplayMode(Parameters args, String key) {
        // The player that passes this check is the one whose video size is read below, so the two
        // useBaiduPlayer tests must agree.
        if (BaiduPlayerConfigure.useBaiduPlayer != 1 && BaiduPlayerConfigure.useBaiduPlayer != 3) {
            if (args.player == null) {
                Logx.w(TAG, "player is null");
                return;
            }
        } else {
            if (args.baiduPlayer == null) {
                Logx.w(TAG, "player is null");
                return;
            }
        }

        SharedPreferences mPrefs = args.context.getSharedPreferences("channel", Context.MODE_PRIVATE);
        // A missing key gives "0", meaning xDefault, and a value that matches no branch keeps
        // x16VS9.
        String value = mPrefs.getString(key, "0");
        DisplayMode mode = DisplayMode.x16VS9;
        if (args.context.getString(R.string.key_mediaplayer_channel_16vs9).equals(value))
            mode = DisplayMode.x16VS9;
        else if (args.context.getString(R.string.key_mediaplayer_channel_4vs3).equals(value))
            mode = DisplayMode.x4VS3;
        else if (value.equals("2"))
            mode = DisplayMode.xFull;
        else if (value.equals("1"))
            mode = DisplayMode.xOriginal;
        else if (value.equals("0"))
            mode = DisplayMode.xDefault;

        DisplayMetrics dm = WindowUtil.getMetrics(args.context);
        int deviceWidth = dm.widthPixels;
        int deviceHeight = dm.heightPixels;
        int width;
        int height;
        if (BaiduPlayerConfigure.useBaiduPlayer != 1 && BaiduPlayerConfigure.useBaiduPlayer != 3) {
            width = args.player.getVideoWidth();
            height = args.player.getVideoHeight();
        } else {
            width = args.baiduPlayer.getVideoWidth();
            height = args.baiduPlayer.getVideoHeight();
        }
        Logx.d(TAG, "width:" + width + " height:" + height);
        // Returns before any reflective call when a dimension is zero, which also guards the
        // height/width division used by xDefault.
        if (width == 0 || height == 0)
            return;
        float deviceRate = (float) deviceHeight / deviceWidth;

        Class<?> picManager = null;
        try {
            picManager = Class.forName("com.mstar.android.tvapi.common.PictureManager");
            Logx.d(TAG, " com.mstar.android.tvapi.common.PictureManager ");

        } catch (ClassNotFoundException e) {
        } finally {
            Logx.d(TAG, "--------picManager=" + picManager);
            // Returning inside finally ends the method when the class could not be loaded, so the
            // reflective block below always sees a non-null class.
            if (picManager == null)
                return;
        }
        // The aspect ratio is set through the hidden native method, looked up by reflection.
        try {
            Method methodgetInstance = picManager.getMethod("getInstance");
            methodgetInstance.setAccessible(true);
            // getInstance is static, so it is invoked with a null receiver.
            Object pictureManager = methodgetInstance.invoke(null);

            // getDeclaredMethod finds methods declared on the class itself even when they are not
            // public, and setAccessible allows the call.
            Method methodsetAspectRatio = picManager.getDeclaredMethod("native_setAspectRatio", int.class);
            methodsetAspectRatio.setAccessible(true);

            Logx.d(TAG, "MediaPlayerHelper_40 mode=" + mode);
            // x16VS9 and x4VS3 have no case, so no ratio is sent for them.
            switch (mode) {
                case xDefault:
                    float rate = (float) height / width;
                    Logx.d(TAG, "default mode rate=" + rate + ";deviceRate=" + deviceRate);
                    // Same rule as the other TV helper: on a 1920x1080 screen, a 720x576 video
                    // compares 0.8 with 0.5625 and gets E_16x9, while a 1920x800 video gets
                    // E_AUTO.
                    if (rate > deviceRate) {
                        methodsetAspectRatio.invoke(pictureManager, EnumVideoArcType.E_16x9.ordinal());
                    } else {
                        methodsetAspectRatio.invoke(pictureManager, EnumVideoArcType.E_AUTO.ordinal());
                    }
                    break;
                case xOriginal:
                    Logx.d(TAG, "original mode");
                    methodsetAspectRatio.invoke(pictureManager, EnumVideoArcType.E_AUTO.ordinal());
                    break;
                case xFull:
                    Logx.d(TAG, "fullscreen mode");
                    methodsetAspectRatio.invoke(pictureManager, EnumVideoArcType.E_16x9.ordinal());
                    break;
            }

        } catch (NoSuchMethodException e) {
            Logx.d(TAG, " NoSuchMethodException");
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            Logx.d(TAG, " IllegalArgumentException");
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            Logx.d(TAG, " IllegalAccessException");
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            Logx.d(TAG, " InvocationTargetException");
            e.printStackTrace();
        }

        Logx.d(TAG, " mode=" + mode);
    }
}
