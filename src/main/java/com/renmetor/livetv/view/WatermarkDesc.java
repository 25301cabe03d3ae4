/*
 * Shows a watermark line (a description, a formatted play date, or both) inside a TextView whose
 * left and right margins are a percentage of the screen width. Callers set the percent,
 * description and play date, then call startShow. When both texts are present, the view swaps
 * between them every minute by re-posting a Runnable on itself. hide clears all of that state and
 * cancels the pending swap.
 */
package com.renmetor.livetv.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewDebug;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renmetor.lib.alibs.systemservice.WindowUtil;
import com.altetro.alibs.debug.Logx;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

public class WatermarkDesc  extends TextView{
	
	private static final String TAG = WatermarkDesc.class.getSimpleName();

	/**
	 * Delay between text swaps, in milliseconds (60 000 = one minute).
	 */
	private int switch_time = 60 * 1000;
	/** 左右边距占屏幕宽度的百分比 */
	private int percent;
	/** 台标和频道说明 */
	private String desc;
	/** 节目播放时间 */
	private String playtime;
	
	private Runnable mWaterMarkRunnable;

	/**
	 * Screen width in pixels, read once in the constructor and used as the base for the margin
	 * percentage.
	 */
	private int deviceWidth;

	@SuppressLint("NewApi")
	public WatermarkDesc(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		DisplayMetrics dm = WindowUtil.getMetrics(context);
		deviceWidth = dm.widthPixels;
	}

	public WatermarkDesc(Context context) {
		this(context, null);
	}

	public WatermarkDesc(Context context, AttributeSet attrs) {
		this(context, attrs , 0);
	}

	/**
	 * Reports focus unconditionally, whatever the view's real focus state is.
	 */
	@ViewDebug.ExportedProperty(category = "focus")
	@Override
	public boolean isFocused() {
		return true;
	}

	/**
	 * Clears every input, so calling startShow again before the setters are called shows nothing.
	 */
	public void hide() {
		percent = 0;
		desc = null;
		playtime = null;
		if(mWaterMarkRunnable!=null)
			removeCallbacks(mWaterMarkRunnable);
		this.setVisibility(View.INVISIBLE);
	}

	public void startShow() {
		if(!TextUtils.isEmpty(desc) || !TextUtils.isEmpty(playtime)) {
			/** 按百分比计算左右边距，以控制显示位置*/
			int posi = percent*(deviceWidth)/100;
			// The parent must supply MarginLayoutParams for this cast to succeed. Example: percent
			// 10 on a 1920 px wide screen gives 192 px on each side.
			ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams)this.getLayoutParams();
			marginParams.setMargins(posi, 0, posi, 0);
			this.setLayoutParams(marginParams);
			// When both texts are set, the description is shown first.
			if(!TextUtils.isEmpty(desc)) {
				this.setText(desc);
			} else if(!TextUtils.isEmpty(playtime)) {
				this.setText(playtime);
			}
			this.setVisibility(View.VISIBLE);
			// The swap timer runs only when both texts exist; a single text stays static.
			if(!TextUtils.isEmpty(desc) && !TextUtils.isEmpty(playtime)) {
				startTimer();
			}
		}
	}

	public void setPercent(String percent) {
		this.percent = strToInt(percent);
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
	
	public void setPlaytime(String playtime) {
		// Expects yyyy-MM-dd input. If parsing fails, the method returns early and keeps the
		// previous play time. On success the date is rewritten with the year/month/day pattern
		// below, with month and day zero-padded.
		DateFormat dft = new SimpleDateFormat("yyyy-MM-dd");
        Date beginDate;
        try {
			beginDate = dft.parse(playtime);
		} catch (ParseException e) {
			return;
		}
        Calendar date = Calendar.getInstance();

        date.setTime(beginDate);
        Formatter fmt = new Formatter(Locale.CHINA);
        this.playtime = fmt.format("%1$tY年%1$tm月%1$td日", date).toString();
        fmt.close();
	}
	
	/**
	 * Shows the play time if the current text matches the description, otherwise the description,
	 * then schedules the next swap, so the cycle continues until hide is called.
	 */
	private void showNextStatus() {
		
		if(desc.equals(getText())) {
			this.setText(playtime);
		} else {
			this.setText(desc);
		}
		
		startTimer();
	}
	
	/**
	 * Removes any pending Runnable before posting the new one, so only one swap is ever queued.
	 */
	private void startTimer() {
		if(mWaterMarkRunnable!=null)
			removeCallbacks(mWaterMarkRunnable);
		mWaterMarkRunnable = new Runnable() {
			public void run() {
				showNextStatus();
			}
		};
		postDelayed(mWaterMarkRunnable, switch_time);
	}
	
	/**
	 * Returns 0 for input that cannot be parsed, which gives an invalid percent zero margins.
	 */
	private int strToInt(String str) {
		int result = 0;
		try {
			result = Integer.parseInt(str);
		} catch (Exception e) {
			Logx.d(TAG,"Exception at strToInt");
		}
		return result;
	}
}
