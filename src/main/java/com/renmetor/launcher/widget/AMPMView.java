/*
 * Clock text view that ignores the text it is given and shows AM or PM for the current time
 * instead, hiding itself when the device uses 24-hour time.
 */
package com.renmetor.launcher.widget;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;

public class AMPMView extends LetvDigitalClock {

	public AMPMView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setText(CharSequence text, TextView.BufferType type) {
		// Empty text is ignored, leaving the previous marker and visibility unchanged; any other
		// text only triggers a refresh.
		if (!TextUtils.isEmpty(text)) {
			if (DateFormat.is24HourFormat(getContext())) {
				setVisibility(View.GONE);
			} else {
				// Zero-padded "HH:mm" strings compare in time order, so "09:30" sorts before
				// "12:00" and gives AM.
				if ("12:00".compareTo(DateFormat.format(
						"HH:mm", Calendar.getInstance()).toString()) > 0) {
					super.setText("AM", type);
				} else {
					super.setText("PM", type);
				}
				setVisibility(View.VISIBLE);
			}
		}
	}

}
