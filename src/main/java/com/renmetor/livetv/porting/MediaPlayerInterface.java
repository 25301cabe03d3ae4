/*
 * Declares the contract shared by the display-mode helpers: the DisplayMode values they map
 * preferences onto and the Parameters holder passed to setDisplayMode.
 */
package com.renmetor.livetv.porting;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.SurfaceView;

import com.baidu.cyberplayer.core.BVideoView;

public interface MediaPlayerInterface {
	/*
	 * Display mode.
	 */
	static enum DisplayMode {
		x16VS9, x4VS3, xFull, xOriginal, xDefault
	};

	/*
	 * Parameters for external.
	 */
	static class Parameters {
		/**
		 * Which player field must be set depends on how each implementation tests useBaiduPlayer.
		 */
		public MediaPlayer player;
		public Context context;
		public BVideoView baiduPlayer;
		public SurfaceView surfaceView;
	};

	public void setDisplayMode(Parameters args, String key);
}
