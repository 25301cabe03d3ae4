package com.renmetor.launcher.widget;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Calendar;

/**
 * Text clock of the launcher. While attached to a window it sets the formatted current time as
 * its text once a second, on the second. Subclasses override setText(CharSequence, BufferType)
 * to choose what they show: the text passed in is never empty, so a subclass can treat each
 * call as a tick.
 */
public class LetvDigitalClock extends TextView {

    private static final String FORMAT_12 = "hh:mm";
    private static final String FORMAT_24 = "kk:mm";

    private Calendar mCalendar;
    private String mFormat;
    private boolean mTickerStopped = true;
    private Runnable mTicker;
    private Handler mHandler;
    private FormatChangeObserver mFormatChangeObserver;

    public LetvDigitalClock(Context context) {
        this(context, null);
    }

    public LetvDigitalClock(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCalendar = Calendar.getInstance();
        setFormat();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mTickerStopped = false;
        mHandler = new Handler();

        mFormatChangeObserver = new FormatChangeObserver();
        getContext().getContentResolver().registerContentObserver(
                Settings.System.CONTENT_URI, true, mFormatChangeObserver);

        mTicker = new Runnable() {
            @Override
            public void run() {
                if (mTickerStopped) {
                    return;
                }
                onTimeChanged();
                // The next tick comes on the next whole second of the uptime clock.
                long now = SystemClock.uptimeMillis();
                long next = now + (1000 - now % 1000);
                mHandler.postAtTime(mTicker, next);
            }
        };
        mTicker.run();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mTickerStopped = true;
        if (mHandler != null) {
            mHandler.removeCallbacks(mTicker);
        }
        if (mFormatChangeObserver != null) {
            getContext().getContentResolver().unregisterContentObserver(mFormatChangeObserver);
            mFormatChangeObserver = null;
        }
    }

    /**
     * Sets the current time, formatted as the system's 12 or 24 hour setting asks, as the text.
     */
    protected void onTimeChanged() {
        mCalendar.setTimeInMillis(System.currentTimeMillis());
        setText(DateFormat.format(mFormat, mCalendar));
        invalidate();
    }

    private void setFormat() {
        mFormat = DateFormat.is24HourFormat(getContext()) ? FORMAT_24 : FORMAT_12;
    }

    /**
     * Follows a change of the 12/24 hour setting at once.
     */
    private class FormatChangeObserver extends ContentObserver {
        FormatChangeObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            setFormat();
            if (!mTickerStopped) {
                onTimeChanged();
            }
        }
    }
}
