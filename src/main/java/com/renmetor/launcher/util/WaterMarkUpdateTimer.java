/*
 * Schedules a one-shot refresh of a program watermark view for the moment a program entry ends.
 * startUpdateTimer drops null entries, entries matching the last one seen (same begin time and
 * title) and entries whose end time has passed. For the others it computes the delay until the end
 * time and replaces any running countdown with a new ForecastTimer. When that countdown finishes,
 * the view is hidden and then asked to update. releaseTimer cancels the countdown and forgets the
 * last entry, so the same entry can be scheduled again.
 */
package com.renmetor.launcher.util;

import android.content.Context;
import android.os.CountDownTimer;

import com.letv.programs.LetvProgramListEntry;
import com.renmetor.livetv.view.AChannelsManager;
import com.renmetor.livetv.view.ProgramWaterView;
import com.altetro.alibs.debug.Logx;

import java.util.Calendar;
import java.util.Date;

public class WaterMarkUpdateTimer {
	private ProgramWaterView mProgramWaterView;
	private Context mContext; 
	private AChannelsManager mChannelManager;
	private LetvProgramListEntry mInfo;
	private ForecastTimer mTimer;
	
	public WaterMarkUpdateTimer(Context mContext, AChannelsManager channelManager,
			ProgramWaterView programWaterView) {
		this.mContext = mContext;
		this.mChannelManager = channelManager;
		this.mProgramWaterView = programWaterView;
	}

	/**
	 * @param info
	 * 这个方法有一个重要判断是加了一个synchronized作为程序同步，防止多个线程同时执行该方法
	 */
	public synchronized void startUpdateTimer(LetvProgramListEntry info) {	
		if(info == null) {
			Logx.d("WaterMarkUpdateTimer","nextProgram info is null ");
			return;
		}		
		if (mInfo != null  && mInfo.beginTimeMs == info.beginTimeMs 
				&& mInfo.title.equals(info.title)) {
			Logx.d("WaterMarkUpdateTimer", "the Same as: " + info.beginTimeMs);
			return;
		}
		// The entry is remembered before its end time is checked. An entry rejected at the next
		// step therefore still causes later identical calls to return early, until releaseTimer
		// clears it.
		mInfo = info;
		long currentTime = System.currentTimeMillis();
		// An end time of 0 is treated as missing.
		if (info.endTimeMs == 0 || info.endTimeMs <= currentTime) {
			Logx.d("WaterMarkUpdateTimer", "endTimeMs error title=" + info.title);
			return;
		}		
		long tickIntervalMillis;
		long millisUntilEnd;
		try {
			millisUntilEnd = calculateForecastTriggerMillis(info.endTimeMs);
		} catch (PlayTimeInvalidException e) {
			Logx.d("WaterMarkUpdateTimer", "play time string cannot convert to Date");
			return;
		}
		// The 120000 ms (two minute) interval only paces onTick, which does nothing, so only the
		// total delay matters.
		tickIntervalMillis = calculateInterval();
		if(mTimer == null) {
			mTimer = new ForecastTimer(millisUntilEnd, tickIntervalMillis);
		} else {
			// Cancelling the old countdown first keeps one pending refresh at a time; the replaced
			// timer's onFinish will not fire.
			mTimer.cancel();
			mTimer = null;
			mTimer = new ForecastTimer(millisUntilEnd, tickIntervalMillis);
		}
		mTimer.start();
	}
	
	public void releaseTimer() {
		if(mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		// Clearing the remembered entry lets the next startUpdateTimer accept an entry equal to
		// the previous one.
		mInfo = null;
	}
	
	class ForecastTimer extends CountDownTimer {
		public ForecastTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onTick(long millisUntilFinished) {}
		@Override
		public void onFinish() {
			Logx.d("WaterMarkUpdateTimer", "prepare updateWater System.currentTimeMillis()=" + System.currentTimeMillis());			
			mProgramWaterView.hideProgramWaterView();			
			mProgramWaterView.updateWater();
			}
	}
	
	/**
	 * Returns the milliseconds from now until timeStamp, for example an end time 60000 ms ahead
	 * yields 60000; -1 is rejected with PlayTimeInvalidException.
	 */
	private long calculateForecastTriggerMillis(long timeStamp) {
		long triggerMillis;
		if (-1 == timeStamp) {
			throw new PlayTimeInvalidException();
		}
		long startMillis = System.currentTimeMillis();
		Calendar calNext = Calendar.getInstance();
		calNext.setTimeInMillis(timeStamp);
		Logx.d("WaterMarkUpdateTimer", "update    Time: " + new Date(calNext.getTimeInMillis()));
		Logx.d("WaterMarkUpdateTimer", "update    millis: " + calNext.getTimeInMillis());

		triggerMillis = timeStamp - startMillis;
		Logx.d("WaterMarkUpdateTimer", "update Time: " + new Date(calNext.getTimeInMillis()));
		Logx.d("WaterMarkUpdateTimer", "update millis: " + triggerMillis);
		return triggerMillis;
	}
	
	public static long calculateInterval() {
		return 120000;
	}
	
	class PlayTimeInvalidException extends RuntimeException {
		private static final long serialVersionUID = 1L;
	}
}
