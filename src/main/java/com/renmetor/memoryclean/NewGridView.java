/*
 * A GridView that can be handed an external LetvFocusView to draw its highlight and can remember a
 * selection position. setFocusView swaps the grid's own selector for a transparent one, so only
 * the external view marks the current item. setSelectionBeforeFocus records a position and selects
 * it in the same call.
 */
package com.renmetor.memoryclean;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.letv.widget.LetvFocusView;

/**********************************************
 * 可选焦点跟随 GridView
 */
public class NewGridView extends GridView {
	
	//获得焦点前记下的位置
	private int mSelectionBeforeFocus = 0;
	private static boolean mHideFocus = false;
	private LetvFocusView mFocusView;
	
	private OnSelectBeginningListener beginningListener;

	public NewGridView(Context context, AttributeSet attrs) {
		// Passes the theme's gridViewStyle as defStyle to the GridView constructor.
		this(context, attrs, android.R.attr.gridViewStyle);
	}

	public NewGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public NewGridView(Context context) {
		this(context, null);
	}
	
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	
	/**
	 * A null argument is ignored and leaves the selector unchanged. Any other view must be a
	 * LetvFocusView or the cast fails.
	 */
	public void setFocusView(View focusView){
		if(focusView != null) {
			mFocusView = (LetvFocusView) focusView;
			setSelector(android.R.color.transparent);
		}
	}
	
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}

	
	/**
	 * Stores the position and then selects it, so the stored value and the grid's selection start
	 * out equal.
	 */
	public void setSelectionBeforeFocus(int position) {
		mSelectionBeforeFocus = position;
		this.setSelection(position);
	}
	
	public void setOnSelectBeginningListener(OnSelectBeginningListener listener){
		beginningListener = listener;
	}
	
	public interface OnSelectBeginningListener{
	}
	
}
