/*
 * Shows a "next program" notice in a TextView shortly before the next program starts, then hides
 * it and schedules the following one. startForecastTimer asks the ChannelManager for the next
 * ProgramInfo and skips it if it matches the last one by play time and title. It then computes a
 * delay and a display span and starts a CountDownTimer. When the timer finishes, the notice is
 * filled from the forecast string and shown. mHideTextViewRunnable hides it after the span and
 * calls startForecastTimer again, forming a loop. The singleton keeps mInfo, mTimer and mTextView
 * across calls; releaseView detaches the view so getInstance can bind a new one.
 */
package com.renmetor.launcher.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.renmetor.launcher.R;
import com.renmetor.launcher.model.ProgramList.ProgramInfo;
import com.renmetor.livetv.view.ChannelManager;

import java.util.Calendar;
import java.util.Date;

public class ProgramForecastUtil {

    private static final String TAG = "Forecast";

    private static ProgramForecastUtil sInstance = null;

    private ChannelManager mChannelManager;
    private ProgramInfo mInfo;
    /**
     * 节目提前预期的时间 单位:秒
     */
    public static final int FORECAST_MINUTE = 180;
    Context mContext;
    TextView mTextView;
    private boolean programListMark = false;
    private ForecastTimer mTimer;

    private ProgramForecastUtil(Context context,
            ChannelManager channelManager,
            TextView textView) {
        mContext = context;
        mChannelManager = channelManager;
        mTextView = textView;
        // Built once so the same object is passed to postDelayed and removeCallbacks; removal only
        // matches that identical Runnable.
        mHideTextViewRunnable = new Runnable() {

            @Override
            public void run() {
                if (mTextView != null) {
                    mTextView.setVisibility(View.GONE);
                }
                startForecastTimer();
            }
        };
    }

    /**
     * Only the first call creates the instance. Later calls return it and ignore their arguments,
     * unless releaseView was called, in which case they set the new ones.
     */
    public static ProgramForecastUtil getInstance(Context context,
            ChannelManager channelManager,
            TextView textView) {
        if (sInstance == null) {
            sInstance = new ProgramForecastUtil(context, channelManager, textView);
        } else if (sInstance.mTextView == null) {
            sInstance.mContext = context;
            sInstance.mChannelManager = channelManager;
            sInstance.mTextView = textView;
            // Clearing mInfo stops the first program on the new view from being skipped as a
            // repeat.
            sInstance.mInfo = null;
        }
        return sInstance;
    }
    
    Runnable mHideTextViewRunnable;

    public void startForecastTimer() {
        ProgramInfo info = mChannelManager.getNextProgramInfo();
        if (info == null) {
            if (mTextView != null) {
                mTextView.setVisibility(View.GONE);
            }
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
            LetvLog.d(TAG, "next program info is null ");
            return;
        } else if (mInfo != null && mInfo.playTimeMillis == info.playTimeMillis
                && mInfo.title.equals(info.title)) {
            LetvLog.d(TAG, "Same forecast at " + info.playTimeMillis);
            return;
        } else {
            // mInfo must be set before the trigger is computed, because
            // calculateForecastTriggerMillis reads mInfo.durationMillis. If the play time then
            // proves invalid, mInfo stays set and later calls skip this program as a repeat.
            mInfo = info;
            LetvLog.d(TAG, "Forecast ProgramInfo: " + info.title);
        }

        long playTime = info.playTimeMillis;
        long[] timeInfo;
        try {
            timeInfo = calculateForecastTriggerMillis(playTime);
        } catch (PlayTimeInvalidException e) {
            LetvLog.d(TAG, "Forecast: play time string cannot convert to Date");
            return;
        }
        long timeIntervalMillis = calculateInterval();
        
        if (mTimer == null) {
            mTimer = new ForecastTimer(timeInfo[0], timeIntervalMillis,
                    info, timeInfo[1]);
        } else {
            // Replacing a timer also removes any pending hide and hides the text, so an old notice
            // neither stays up nor reschedules after the new timer starts.
            mTimer.cancel();
            mTimer = null;
            if (mTextView != null) {
                mTextView.removeCallbacks(mHideTextViewRunnable);
                mTextView.setVisibility(View.GONE);
            }
                mTimer = new ForecastTimer(timeInfo[0], timeIntervalMillis,
                        info, timeInfo[1]);
        }
        mTimer.start();
    }


    /**
     * Returns {delay before showing, time to keep shown}, both in milliseconds. Example: with the
     * start 10 minutes away and a 30-minute program, it returns 420000 (600000 minus 180000) and
     * 180000. A 2-minute program instead gets a span of 120000. Within 180 s of the start, the
     * notice shows after 1000 ms and stays until the start. An offset of exactly 0 becomes 2000. A
     * start already past gives a negative span, so the hide runs as soon as the notice is posted.
     */
    private long[] calculateForecastTriggerMillis(long playTimeMillis) {
        // -1 marks a play time that could not be read; startForecastTimer catches this exception
        // and returns without starting a timer.
        if (-1L == playTimeMillis) {
            throw new PlayTimeInvalidException();
        }
        long nowTime = System.currentTimeMillis();

        long[] timeInfo = new long[2];
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(playTimeMillis);
        LetvLog.d(TAG, "Forecast Play    Time: " + new Date(calendar.getTimeInMillis()));
        LetvLog.d(TAG, "Forecast Play    millis: " + calendar.getTimeInMillis());

        if (playTimeMillis - nowTime > FORECAST_MINUTE * 1000) {
            calendar.add(Calendar.SECOND, -FORECAST_MINUTE);

            timeInfo[0] = calendar.getTimeInMillis() - nowTime;
            if (mInfo.durationMillis >= FORECAST_MINUTE * 1000) {
                timeInfo[1] = FORECAST_MINUTE * 1000;
            } else {
                timeInfo[1] = mInfo.durationMillis;
            }
            
        } else {
            long offset = playTimeMillis - nowTime;
            offset = offset == 0 ? offset + 2000 : offset;
            timeInfo[0] = 1000;
            timeInfo[1] = offset;
        }
        LetvLog.d(TAG, "Forecast Trigger Time: " + new Date(calendar.getTimeInMillis()));
        LetvLog.d(TAG, "Forecast Trigger millis: " + timeInfo[0]);
        LetvLog.d(TAG, "Forecast last Millis " + timeInfo[1]);
        return timeInfo;
    }

    /**
     * Works as a one-shot delay: onTick does nothing, and onFinish shows the notice and posts the
     * hide-and-reschedule after lastMillis.
     */
    class ForecastTimer extends CountDownTimer {

        private ProgramInfo info;
        private long lastMillis;

        public ForecastTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public ForecastTimer(long millisInFuture, long countDownInterval, ProgramInfo info,
                long lastMillis) {
            this(millisInFuture, countDownInterval);
            this.info = info;
            this.lastMillis = lastMillis;
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            String showText = mContext.getString(R.string.forecast);
            showText = String.format(showText, info.getTitle());
            if (mTextView != null) {
                mTextView.setText(showText);
                mTextView.setVisibility(View.VISIBLE);
                LetvLog.d(TAG, "Forecast Is Show " + mTextView.isShown());
                LetvLog.d(TAG, "Forecast ShowText " + showText);
                LetvLog.d(TAG, "Forecast show Millis " + lastMillis);
                mTextView.postDelayed(mHideTextViewRunnable, lastMillis);
            }
        }
        
    }

    /**
     * A two-minute tick interval; since onTick is empty, it only sets how often the timer wakes.
     */
    public static long calculateInterval() {
        return 1000 * 60 * 2;
    }

    /**
     * Acts only while the text is shown. Clearing mInfo lets the same program be forecast again on
     * the next startForecastTimer; the running timer is not cancelled here.
     */
    public void hideForecast() {
        if (mTextView != null && mTextView.isShown()) {
            mTextView.setVisibility(View.GONE);
            mTextView.removeCallbacks(mHideTextViewRunnable);
            mInfo = null;
        }
    }

    /**
     * Leaves mTextView null, which getInstance treats as the signal to bind new arguments; mInfo
     * is cleared there, not here.
     */
    public void releaseView(){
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
    
    class PlayTimeInvalidException extends RuntimeException {

        private static final long serialVersionUID = 1L;
    }
}
