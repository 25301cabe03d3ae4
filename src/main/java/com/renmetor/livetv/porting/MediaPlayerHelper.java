/*
 * Sizes the video SurfaceView to a display mode stored in the "channel" preferences.
 * setDisplayMode maps the stored value to a DisplayMode. It then computes a fixed surface size
 * from the screen metrics, and for some modes from the player's video size, and applies it with
 * setFixedSize and new layout params.
 */
package com.renmetor.livetv.porting;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.renmetor.launcher.R;
import com.renmetor.launcher.baidu.BaiduPlayerConfigure;
import com.renmetor.lib.alibs.systemservice.WindowUtil;

/*
 * It's a helper class for MediaPlayer operations.
 * 
 * */
public class MediaPlayerHelper implements MediaPlayerInterface {
	private static MediaPlayerHelper mHelper;

	private MediaPlayerHelper() {
	};

	public static MediaPlayerHelper getInstance() {
		if (mHelper == null)
			mHelper = new MediaPlayerHelper();
		return mHelper;
	}

	/*
	 * Set the mode for MediaPlayer
	 */
	@Override
	@SuppressLint("NewApi")
	public void setDisplayMode(Parameters args, String key) {
		// Returns at once when useBaiduPlayer is 1 or 3, so only args.player is ever read here.
		if (BaiduPlayerConfigure.useBaiduPlayer == 1 || BaiduPlayerConfigure.useBaiduPlayer == 3)
			return;
		if (args.player == null) {
			return;
		}
		SharedPreferences mPrefs = args.context.getSharedPreferences("channel", args.context.MODE_PRIVATE);
		// A missing key reads as "0", which selects xDefault, while a value that matches no branch
		// leaves mode at x16VS9. The two resource strings are compared before the literal digits,
		// so they take precedence if they ever coincide.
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
		float deviceRate = (float) deviceHeight / deviceWidth;
		int width;
		int height;
		ViewGroup.LayoutParams params = args.surfaceView.getLayoutParams();
		switch (mode) {
		case xFull:
			args.surfaceView.getHolder().setFixedSize(deviceWidth, deviceHeight);
			params.width = ViewGroup.LayoutParams.FILL_PARENT;
			params.height = ViewGroup.LayoutParams.FILL_PARENT;
			args.surfaceView.setLayoutParams(params);
			break;
		case x16VS9:
			float rate = 9f / 16;
			// Fits a 9:16 height ratio inside the screen: on 1920x1080 the ratios are equal, so
			// the else branch gives 1920x1080, while on a taller 1280x800 screen the result is
			// 1280x720.
			if ((float) deviceHeight / deviceWidth > rate) {
				width = deviceWidth;
				height = (int) (deviceWidth * rate);
			} else {
				height = deviceHeight;
				width = 16 * deviceHeight / 9;
			}
			args.surfaceView.getHolder().setFixedSize(width, height);
			params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			args.surfaceView.setLayoutParams(params);
			break;
		case x4VS3:
			rate = 3f / 4;
			// Same fit for 3:4: a 1920x1080 screen is wider than 4:3, so height stays 1080 and
			// width becomes 1440.
			if ((float) deviceHeight / deviceWidth > rate) {
				width = deviceWidth;
				height = (int) (deviceWidth * rate);
			} else {
				height = deviceHeight;
				width = 4 * deviceHeight / 3;
			}
			args.surfaceView.getHolder().setFixedSize(width, height);
			params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			args.surfaceView.setLayoutParams(params);
			break;
		case xOriginal:
			width = args.player.getVideoWidth();
			height = args.player.getVideoHeight();
			// With no video size there is nothing to scale, so the surface is left unchanged.
			if (width == 0 || height == 0)
				return;

			// Scales the video until it touches the screen on one axis, keeping its shape: on
			// 1920x1080 a 1920x800 video stays 1920x800, while a 720x576 video becomes 1350x1080.
			if ((float) height / width < deviceRate) {
				height = deviceWidth * height / width;
				width = deviceWidth;
			} else {
				width = deviceHeight * width / height;
				height = deviceHeight;
			}
			args.surfaceView.getHolder().setFixedSize(width, height);
			params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			args.surfaceView.setLayoutParams(params);
			break;
		case xDefault:
			width = args.player.getVideoWidth();
			height = args.player.getVideoHeight();
			{
				// Width is always the full screen width. Only a video no taller in shape than the
				// screen keeps its proportional height: on 1920x1080, 1920x800 stays as it is, but
				// 720x576 is stretched to 1920x1080.
				if ((float) height / width <= deviceRate) {
					height = deviceWidth * height / width;
				} else
					height = deviceHeight;
				width = deviceWidth;
			}
			args.surfaceView.getHolder().setFixedSize(width, height);
			params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			args.surfaceView.setLayoutParams(params);
			break;
		}
	}
}
