/*
 * Shows a notice of the current channel's next program in a shared TextView shortly before that
 * program starts. startForecastTimer reads the next program, works out when to show the notice and
 * for how long, and starts a ForecastTimer. The timer's onFinish shows the text and posts
 * mHideTextViewRunnable, which hides it and calls startForecastTimer again. This loop ends when
 * the same program comes back or none is left. hideForecast and releaseView interrupt it by
 * removing the pending hide, and releaseView also cancels the timer and drops the view.
 */
package com.renmetor.launcher.desktop.live;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.renmetor.launcher.desktop.R;
import com.renmetor.livetv.view.AChannelsManager;
import com.altetro.alibs.debug.Logx;
import com.altetro.live.data.ProgramData;

import java.util.Calendar;
import java.util.Date;

public class ProgramForecastUtil {

	private TextView mTextView;
	private Context mContext;
	private AChannelsManager mChannelManager;
	/**
	 * Posted on the view with the display length, so removing it from the view is what cancels the
	 * hide-and-restart step.
	 */
	private Runnable mHideTextViewRunnable;
	private ForecastTimer mTimer;
	/**
	 * The last program forecast. It is compared by begin time and title to avoid repeating a
	 * notice, and calculateForecastTriggerMillis reads its duration.
	 */
	private ProgramData mProgram;

	private static ProgramForecastUtil sInstance;

	private ProgramForecastUtil(Context context, AChannelsManager channelManager, TextView textView) {
		super();
		mContext = context;
		mChannelManager = channelManager;
		mTextView = textView;
		mHideTextViewRunnable = new Runnable() {

			@Override
			public void run() {
				if (mTextView != null) {
					mTextView.setVisibility(View.GONE);
				}
				// 需要继续播放预告
				startForecastTimer();
			}
		};
	}

	/**
	 * The first caller's manager is kept. A later view is taken only after releaseView cleared the old one.
	 */
	public static ProgramForecastUtil getInstance(Context context, AChannelsManager channelManager,
			TextView textView) {
		if (sInstance == null) {
			sInstance = new ProgramForecastUtil(context, channelManager, textView);
		} else if (sInstance.mTextView == null) {
			sInstance.mTextView = textView;
		}
		return sInstance;
	}

	public void startForecastTimer() {
		ProgramData programData = mChannelManager.getCurrentChannel().getNextProgram();
		if (programData == null) {
			if (mTextView != null) {
				mTextView.setVisibility(View.GONE);
			}
			if (mTimer != null) {
				mTimer.cancel();
				mTimer = null;
			}
			Logx.d("Forecast", "next program info is null ");
			return;
		} else {

			// 防止同一个预告循环
			if (mProgram != null && mProgram.getBeginTimeMs() == programData.getBeginTimeMs()
					&& mProgram.title.equals(programData.title)) {
				Logx.d("Forecast", "Same forecast at " + programData.getBeginTimeMs());
				return;
			}
			// Must be set before calculateForecastTriggerMillis, which reads the duration from
			// mProgram.
			mProgram = programData;
			Logx.d("Forecast", "Forecast ProgramInfo: " + programData.title);
		}

		long playMillis = programData.getBeginTimeMs();
		long[] triggerMillisAndLastMillis;
		try {
			triggerMillisAndLastMillis = calculateForecastTriggerMillis(playMillis);
		} catch (PlayTimeInvalidException e) {
			Logx.d("Forecast", "Forecast: play time string cannot convert to Date");
			return;
		}

		// The interval only paces onTick, which does nothing, so it has no effect on when the
		// notice appears.
		long interval = calculateInterval();
		if (mTimer == null) {
			mTimer = new ForecastTimer(triggerMillisAndLastMillis[0], interval, programData, triggerMillisAndLastMillis[1]);
		} else {
			// Before a new program's timer starts, the earlier timer is cancelled and any notice
			// on screen is hidden along with its pending hide.
			mTimer.cancel();
			mTimer = null;
			if (mTextView != null) {
				mTextView.removeCallbacks(mHideTextViewRunnable);
				mTextView.setVisibility(View.GONE);
			}
			mTimer = new ForecastTimer(triggerMillisAndLastMillis[0], interval, programData, triggerMillisAndLastMillis[1]);
		}
		mTimer.start();
	}

	/**
	 * Returns {delay before showing, time to keep the notice shown}. For a program starting 10
	 * minutes from now, the notice shows after 7 minutes and stays 3 minutes, or the program's
	 * duration if shorter. For a program 90 seconds away, it shows after 1 second and stays 90
	 * seconds. A begin time of -1 throws PlayTimeInvalidException.
	 */
	private long[] calculateForecastTriggerMillis(long playMillis) {

		if (-1L == playMillis) {
			throw new PlayTimeInvalidException();
		}

		long currentMillis = System.currentTimeMillis();
		long[] triggerMillisAndLastMillis = new long[2];

		Calendar calNext = Calendar.getInstance();
		calNext.setTimeInMillis(playMillis);

		Logx.d("Forecast", "Forecast Play    Time: " + new Date(calNext.getTimeInMillis()));
		Logx.d("Forecast", "Forecast Play    millis: " + calNext.getTimeInMillis());

		if (playMillis - currentMillis > 3 * 60 * 1000) {
			calNext.add(Calendar.SECOND, -3 * 60);
			triggerMillisAndLastMillis[0] = (calNext.getTimeInMillis() - currentMillis);
			if (mProgram.getDuration() >= 3 * 60 * 1000) {
				// 超过3分钟预告持续播放3分钟
				triggerMillisAndLastMillis[1] = 3 * 60 * 1000L;
			} else {
				triggerMillisAndLastMillis[1] = mProgram.getDuration();
			}
		} else {
			long lastMillis = playMillis - currentMillis;
			// 距开始时间为0时，预告至少显示2秒
			if (lastMillis == 0) {
				lastMillis += 2000;
			}

			triggerMillisAndLastMillis[0] = 1000;
			triggerMillisAndLastMillis[1] = lastMillis;
		}

		Logx.d("Forecast", "Forecast Trigger Time: " + new Date(calNext.getTimeInMillis()));
		Logx.d("Forecast", "Forecast Trigger millis: " + triggerMillisAndLastMillis[0]);
		Logx.d("Forecast", "Forecast last Millis " + triggerMillisAndLastMillis[1]);
		return triggerMillisAndLastMillis;
	}

	public static long calculateInterval() {
		return 2 * 60 * 1000L;
	}

	/**
	 * Counts down to the moment the notice should appear; only onFinish does any work.
	 */
	class ForecastTimer extends CountDownTimer {

		private ProgramData info;
		private long lastMillis;

		public ForecastTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		public ForecastTimer(long millisInFuture, long interval, ProgramData info, long lastMillis) {
			this(millisInFuture, interval);
			this.info = info;
			this.lastMillis = lastMillis;
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}

		@Override
		public void onFinish() {

			String forecastText = String.format(mContext.getString(R.string.live_forecast_coming), info.title);
			if (mTextView != null) {
				mTextView.setText(forecastText);
				mTextView.setVisibility(View.VISIBLE);

				Logx.d("Forecast", "Forecast Is Show " + mTextView.isShown());
				Logx.d("Forecast", "Forecast ShowText " + forecastText);
				Logx.d("Forecast", "Forecast show Millis " + lastMillis);

				// Hides the notice after lastMillis, and that hide in turn restarts the forecast
				// cycle.
				mTextView.postDelayed(mHideTextViewRunnable, lastMillis);
			}
		}
	}

	/**
	 * Acts only while the notice is on screen, and leaves any running timer alone. Clearing
	 * mProgram lets the same program be forecast again on the next startForecastTimer.
	 */
	public void hideForecast() {
		if (mTextView != null && mTextView.isShown()) {
			mTextView.setVisibility(View.GONE);
			mTextView.removeCallbacks(mHideTextViewRunnable);
			mProgram = null;
		}
	}

	/**
	 * After this, getInstance accepts a new TextView. The singleton keeps its original context and
	 * channel manager.
	 */
	public void releaseView() {
		if (mTextView != null) {
			mTextView.setVisibility(View.GONE);
			mTextView.removeCallbacks(mHideTextViewRunnable);
			mTextView = null;
		}

		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	/**
	 * Thrown only for a begin time of -1; startForecastTimer catches it, logs it and skips that
	 * forecast.
	 */
	class PlayTimeInvalidException extends RuntimeException {

		private static final long serialVersionUID = 1L;

	}
}
