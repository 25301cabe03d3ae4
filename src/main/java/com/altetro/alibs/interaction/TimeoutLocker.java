/*
 * Holds a locked flag that lock sets and a delayed Runnable clears before calling the listener.
 * Calling lock again removes the pending Runnable first, so the timeout restarts from the latest
 * call rather than stacking.
 */
package com.altetro.alibs.interaction;

import android.os.Handler;

public class TimeoutLocker {
	private boolean mLocked = false;

	private TimeoutListener mListener = null;

	/**
	 * The no-argument constructor binds the Handler to the looper of the thread that builds this
	 * object, and the Runnable runs on that thread.
	 */
	private Handler mHandler = new Handler();

	private Runnable mDelayer = new Runnable() {

		@Override
		public void run() {
			mLocked = false;
			if (mListener != null) {
				mListener.onTimeout();
			}
		}

	};

	public boolean isLocked() {
		return mLocked;
	}

	public void lock(int timeout) {
		mLocked = true;
		mHandler.removeCallbacks(mDelayer);
		mHandler.postDelayed(mDelayer, timeout);
	}

	public void setTimeoutListener(TimeoutListener listener) {
		mListener = listener;
	}

}
