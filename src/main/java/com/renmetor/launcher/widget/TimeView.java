/*
 * Clock text view that ignores the text it is given and shows the current time from
 * TimeSync.calendar as hours and minutes. It forces 24-hour format when show24Format(true) was
 * called or the system setting asks for it.
 */
package com.renmetor.launcher.widget;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.TextView;

import com.renmetor.lib.jlibs.TimeSync;

public class TimeView extends LetvDigitalClock{
	
	private boolean m24 = false;
	
	public TimeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	//设置24小时制
	public void show24Format(boolean is24Hour, TextView.BufferType type) {
		m24 = is24Hour;
		setTypeface(null);//清除原style
		// Passes the current text back through setText so the clock redraws in the newly chosen
		// format.
		setText(getText(), type);
	}

	@Override
	public void setText(CharSequence text, TextView.BufferType type) {
		// At 13:05, "kk:mm" gives "13:05" and "hh:mm" gives "01:05". Empty or null text sets
		// nothing, so the previous time stays on screen.
		final boolean mustShow24Format = m24;
		final boolean is24Hour = DateFormat.is24HourFormat(getContext());
		if(!TextUtils.isEmpty(text)){
			if(mustShow24Format || is24Hour)
				super.setText(DateFormat.format("kk:mm", TimeSync.calendar), type);
			else
				super.setText(DateFormat.format("hh:mm", TimeSync.calendar), type);
		}
	}
	
}
