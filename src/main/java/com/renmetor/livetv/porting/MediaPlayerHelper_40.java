/*
 * Applies the stored display mode through the TV picture manager instead of resizing a surface.
 * setDisplayMode checks the player that useBaiduPlayer selects and maps the "channel" preference
 * to a DisplayMode. It then reads that player's video size and passes a TvOsType aspect value to
 * TvManager.getPictureManager().setAspectRatio.
 */
package com.renmetor.livetv.porting;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;

import com.renmetor.launcher.R;
import com.renmetor.launcher.baidu.BaiduPlayerConfigure;
import com.renmetor.lib.alibs.systemservice.WindowUtil;
import com.tvos.common.PictureManager;
import com.tvos.common.TvManager;
import com.tvos.common.exception.TvCommonException;
import com.tvos.common.vo.TvOsType;
import com.altetro.alibs.debug.Logx;

public class MediaPlayerHelper_40 implements MediaPlayerInterface {
    private static MediaPlayerHelper_40 mHelper;
    private static String TAG = MediaPlayerHelper_40.class.getSimpleName();

    private MediaPlayerHelper_40() {
    }

    public static MediaPlayerHelper_40 getInstance() {
        if (mHelper == null)
            mHelper = new MediaPlayerHelper_40();
        return mHelper;
    }

    /*
     * Set the mode for MediaPlayer
     */
    @Override
    public void setDisplayMode(Parameters args, String key) {
        // When useBaiduPlayer is 1 or 3, baiduPlayer is required and supplies the video size, and
        // otherwise player does. The same test picks the source again below, so both checks must
        // stay in step.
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
        // An unset key reads as "0" (xDefault), and a value that matches no branch stays x16VS9.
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
        // A zero dimension returns before any aspect is set, which also keeps the height/width
        // ratio below from dividing by zero.
        if (width == 0 || height == 0)
            return;
        float deviceRate = (float) deviceHeight / deviceWidth;
        PictureManager manager = TvManager.getPictureManager();
        try {
            // x16VS9 and x4VS3 have no case, so for those modes no aspect ratio is set and only
            // the final log line runs.
            switch (mode) {
                case xDefault:
                    Logx.d(TAG, "default mode");
                    // A video taller in shape than the screen gets E_16x9, and any other gets
                    // E_AUTO: a 720x576 video on 1920x1080 compares 0.8 with 0.5625 and gets
                    // E_16x9.
                    float rate = (float) height / width;
                    if (rate > deviceRate) {
                        manager.setAspectRatio(TvOsType.EnumVideoArcType.E_16x9);
                    } else {
                        manager.setAspectRatio(TvOsType.EnumVideoArcType.E_AUTO);
                    }
                    break;
                case xOriginal:
                    Logx.d(TAG, "original mode");
                    manager.setAspectRatio(TvOsType.EnumVideoArcType.E_AUTO);
                    break;
                case xFull:
                    Logx.d(TAG, "fullscreen mode");
                    manager.setAspectRatio(TvOsType.EnumVideoArcType.E_16x9);
                    break;
            }
        } catch (TvCommonException e) {
            // Failures from the picture manager are only logged, and the method still returns
            // normally.
            Logx.d(TAG, "set mode exception: ", e);
        }
        Logx.d(TAG, " mode=" + mode);
    }
}
