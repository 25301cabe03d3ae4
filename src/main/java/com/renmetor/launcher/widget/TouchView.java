/*
 * Places a focus highlight view around another view. Each public method reads the anchor's size
 * and window location and grows them by offsets read once from dimension resources. It writes the
 * result into this view's margin layout params and then makes the view visible.
 */
package com.renmetor.launcher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.renmetor.weather.R;

public class TouchView extends View {

	/**
	 * Indexes 0 and 1 are subtracted from the anchor's x and y; indexes 2 and 3 are added to its
	 * width and height.
	 */
	private int[] mSettingTouchOffset = new int[4];
	private int[] mChannelListItemOffset = new int[4];
	
	private ViewGroup.MarginLayoutParams mLayoutParams;

	public TouchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSettingTouchOffset[0] = (int)getResources().getDimension(R.dimen.setting_touch_desktop_x);
		mSettingTouchOffset[1] = (int)getResources().getDimension(R.dimen.setting_touch_desktop_y);
		mSettingTouchOffset[2] = (int)getResources().getDimension(R.dimen.setting_touch_desktop_w);
		mSettingTouchOffset[3] = (int)getResources().getDimension(R.dimen.setting_touch_desktop_h);
		
		mChannelListItemOffset[0] = (int)getResources().getDimension(R.dimen.live_channel_list_touch_x);
		mChannelListItemOffset[1] = (int)getResources().getDimension(R.dimen.live_channel_list_touch_y);
		mChannelListItemOffset[2] = (int)getResources().getDimension(R.dimen.live_channel_list_touch_w);
		mChannelListItemOffset[3] = (int)getResources().getDimension(R.dimen.live_channel_list_touch_h);
	}
	
	public void setDesktopSettingTouchFocusView(View anthorView) {
		// A null anchor leaves the view unchanged.
		if (anthorView != null) {
			setBackgroundResource(R.drawable.focus_middle);
			int width = anthorView.getWidth();
			int height = anthorView.getHeight();
			
			int[] loc = new int[2];
			anthorView.getLocationInWindow(loc);
			
			// The parent must give this view MarginLayoutParams, or the cast throws. An anchor at
			// (200,100) sized 300x80 with offsets 10,10,20,20 gives margins 190,90 and size
			// 320x100.
			mLayoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
			mLayoutParams.width = width + mSettingTouchOffset[2];
			mLayoutParams.height = height + mSettingTouchOffset[3];
			mLayoutParams.leftMargin = loc[0] - mSettingTouchOffset[0];
			mLayoutParams.topMargin = loc[1] - mSettingTouchOffset[1];
			
			setX(mLayoutParams.leftMargin);
			setY(mLayoutParams.topMargin);
			
			// setX and setY work through translation, so zeroing it leaves the final position to
			// the margins applied below.
			setTranslationX(0);
			setTranslationY(0);
			super.setLayoutParams(mLayoutParams);
			
			setVisibility(View.VISIBLE);
		}
	}
	
	public void setCollectionTouchFocusView(View anthorView) {
		if (anthorView != null) {
			setBackgroundResource(R.drawable.focus_middle);
			int width = anthorView.getWidth();
			int height = anthorView.getHeight();
			
			int[] loc = new int[2];
			anthorView.getLocationInWindow(loc);
			
			// getLayoutParams returns the same object both times, so layoutParams sees the margins
			// written through mLayoutParams.
			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
			mLayoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
			
			mLayoutParams.width = width + mChannelListItemOffset[2];
			mLayoutParams.height = height + mChannelListItemOffset[3];
			mLayoutParams.leftMargin = loc[0] - mChannelListItemOffset[0];
			mLayoutParams.topMargin = loc[1] - mChannelListItemOffset[1];
			
			setX(layoutParams.leftMargin);
			setY(layoutParams.topMargin);
			
			setTranslationX(0);
			setTranslationY(0);
			
			super.setLayoutParams(layoutParams);
			setVisibility(View.VISIBLE);
		}
	}
}
