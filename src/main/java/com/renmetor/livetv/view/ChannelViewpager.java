package com.renmetor.livetv.view;

import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class ChannelViewpager extends ViewPager{
	private GestureDetector mGestureDetector;

	/**
	 * Events the gesture detector consumes never reach the pager's own paging.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		if(mGestureDetector.onTouchEvent(ev)){
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}	

	protected ChannelViewpager() {
		super(null);
	}
	
}
