/*
 * Ties a delayed Runnable to window attachment: attaching posts task after mDelaytime
 * milliseconds, and detaching removes it so it cannot run on a detached view.
 */
package com.renmetor.launcher.videoplayer;

import android.os.Handler;
import android.widget.TextView;

public class Traffic extends TextView {
	private Handler mHandler = new Handler();
	private Runnable task;
	private int mDelaytime;

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mHandler.postDelayed(task, mDelaytime);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mHandler.removeCallbacks(task);
	}

	protected Traffic() {
		super(null);
	}
	
}
