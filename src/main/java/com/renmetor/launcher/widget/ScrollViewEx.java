/*
 * Extends ScrollView to report when scrolling reaches or leaves the top and bottom edges.
 * dispatchKeyEvent records whether the last D-pad vertical key was down. onScrollChanged compares
 * the old and new vertical offsets against 0 and the bottom limit to choose which listener
 * callbacks fire.
 */
package com.renmetor.launcher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.ScrollView;

public class ScrollViewEx extends ScrollView{
	
	public interface ScrollStateListener{
		void onScrollFromMostTop();
		void onScrollMostTop();
		
		void onScrollFromMostBottom();
		void onScrollMostBottom();
	}
	
	private ScrollStateListener mScrollStateListener;
	
	/**
	 * True after a D-pad down key event and false after D-pad up; any other key leaves it as it
	 * is. Both press and release events set it.
	 */
	private boolean downDirect = false;
	
	public ScrollViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollStateListener(ScrollStateListener stateListener) {
		mScrollStateListener = stateListener;
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		final int keyCode = event.getKeyCode();
		if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
			downDirect = true;
		else if(keyCode == KeyEvent.KEYCODE_DPAD_UP)
			downDirect = false;
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if(mScrollStateListener != null){
			// Fires on every scroll change that ends at offset 0, not only on the first arrival
			// there.
			if(t == 0)
				mScrollStateListener.onScrollMostTop();
			
			// Leaving the top counts only when the last D-pad vertical key was down.
			if(oldt == 0 && t > 0 && downDirect)
				mScrollStateListener.onScrollFromMostTop();
			
			// Largest scroll offset: a child 1500 px tall in a 500 px view gives 1000. A listener
			// being set requires a child at index 0.
			final int mostBottomT = getChildAt(0).getHeight() - getHeight();
			if(t >= mostBottomT)
				mScrollStateListener.onScrollMostBottom();
			
			if(oldt >= mostBottomT && t< mostBottomT)
				mScrollStateListener.onScrollFromMostBottom();
		}
	}
}
