/*
 * A CountDownTimer with zero duration and zero interval. Its onFinish sends an empty message with
 * what value 2 to the given Handler, and its ticks do nothing.
 */
package com.renmetor.lib.alibs;

import android.os.CountDownTimer;
import android.os.Handler;

/**
 *@：计时器，计时结束后发送消息2
 */
public class LetvTimer extends CountDownTimer {
	private Handler mHandler;

	protected LetvTimer(Handler handler) {
		super(0, 0);
		mHandler = handler;
	}

	@Override
	public void onTick(long millisUntilFinished) {

	}

	@Override
	public void onFinish() {
		mHandler.sendEmptyMessage(2);
	}

}
