/*
 * A ViewPager that lets an optional gesture detector see touch events first. When the detector
 * reports an event as handled, the pager's own dispatch is skipped.
 */
package com.renmetor.livetv.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class ChannelViewpager extends ViewPager{
	private GestureDetector mGestureDetector;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		if(mGestureDetector != null && mGestureDetector.onTouchEvent(ev)){
			return true;
		}
		// Events the detector does not consume go through normal pager dispatch.
		return super.dispatchTouchEvent(ev);
	}	

	protected ChannelViewpager() {
		super(null);
	}

	public ChannelViewpager(Context context) {
		super(context);
	}

	public ChannelViewpager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
}
