package com.renmetor.launcher.videoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Progress bar of the player controllers. The callers drive it as a plain SeekBar on the 0 to 1000
 * scale and replace the thumb with a drawable showing the time.
 */
public class LetvControllerSeekBar extends SeekBar {

	public LetvControllerSeekBar(Context context) {
		super(context);
	}

	public LetvControllerSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LetvControllerSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
