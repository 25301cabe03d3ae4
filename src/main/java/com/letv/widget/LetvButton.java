/*
 * Builds a focusable row holding a title, a middle text and an optional arrow image, with its
 * colors read from resources in the constructor. After inflation, onFinishInflate binds the three
 * child views and paints them in the normal color. Focus changes then switch the text color and
 * the arrow drawable, and setEnable greys the row out or restores the last focus color kept in
 * mColor. Releasing the right D-pad key notifies an optional listener. setEnable and setImageShow
 * use the child views without null checks, so they should be called only after inflation has
 * finished.
 */
package com.letv.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.letv.R;

public class LetvButton extends LinearLayout {
	
	private static String TAG = "LetvButton";
	
	public static int MID_MODE = 0;
	
	public static int SIDE_MODE = 1;
	
	private String mTitle;
	
	private TextView mTitleItem;
	
	private TextView mMidText;

	private ImageView mImage;
	
	private int mMode;
	
	/**
	 * Color the text should show when enabled. It is tracked through focus changes even while the
	 * row is disabled, so setEnable(true) can restore it.
	 */
	private int mColor;
	
	/**
	 * False by default, so the arrow image stays GONE until setImageShow(true) is called.
	 */
	private boolean mImageflag;
	
	private OnRightKeyListener mRghtKeyListener;
	
	private int sNormalColor;
	
	private int sHighLightColor;
	
	private int sDisableColor;
	
	@Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        // The layout inflated into this group must contain these three ids, because a missing one
        // leaves a null that the calls below dereference.
        mTitleItem = (TextView)findViewById(R.id.letvButtonTitle);
        mMidText = (TextView)findViewById(R.id.letvButtonMid);
        mImage = (ImageView)findViewById(R.id.letvButtonImage);
        
        mTitleItem.setText(mTitle);
        mTitleItem.setTextColor(sNormalColor);
        mMidText.setTextColor(sNormalColor);
        mColor = sNormalColor;
       
        if (mMode == MID_MODE) {
        	mMidText.setVisibility(View.VISIBLE);
        }
        if (mImageflag == false) {
        	mImage.setVisibility(View.GONE);
        } else {
        	mImage.setVisibility(View.VISIBLE);
        }
    }
	
	public void setTitle(String title) {
		mTitle = title;
		// Before inflation only the string is kept, and onFinishInflate applies it later.
		if (mTitleItem != null) {
			mTitleItem.setText(mTitle);
		}
	}
	
	@Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		Log.d(TAG, "onFocusChanged " + gainFocus);
        if (gainFocus) {
        	if (mImageflag == true) {               
        	     mImage.setImageResource(R.drawable.ic_list_arrow_right);
        	}
            // A disabled button keeps its grey text when it gains focus, and only mColor records
            // the highlight. For example, a row that is disabled, then focused, then given
            // setEnable(true) shows the highlight color.
            if (isEnabled()) {
                mTitleItem.setTextColor(sHighLightColor);
                if (mMidText != null) {
                    mMidText.setTextColor(sHighLightColor);
                }
            }
            mColor = sHighLightColor;
        } else {        	
            if (mImageflag == true) {
                mImage.setImageResource(R.drawable.ic_list_arrow_right_disable);
            }
            if (isEnabled()) {
                mTitleItem.setTextColor(sNormalColor);
                if (mMidText != null) {
                    mMidText.setTextColor(sNormalColor);
                }
            }
            mColor = sNormalColor;
        }
        
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }
	
	public void setMidText(String text) {
		if (mMidText != null) {
			mMidText.setText(text);
		}
	}
	
	public void setEnable(boolean enabled){
		setEnabled(enabled);
		if(enabled == true){
			mTitleItem.setTextColor(mColor);
			mMidText.setTextColor(mColor);
			if(mImageflag == true){
				mImage.setVisibility(View.VISIBLE);
			}		
		}else{
			Log.d(TAG, "setEnable false");
			mTitleItem.setTextColor(sDisableColor);
			mMidText.setTextColor(sDisableColor);
			if(mImageflag == true){
				// INVISIBLE rather than GONE keeps the arrow's space, so the row layout does not
				// shift when it is disabled.
				mImage.setVisibility(View.INVISIBLE);
			}	
		}
	}
	
	@Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                && mRghtKeyListener != null) {
            // The listener fires on key release, and the event still goes to the superclass, whose
            // result is returned.
            mRghtKeyListener.onRightKey(this);
        }
        return super.onKeyUp(keyCode, event);
    }
	
	public void setOnRightKeyListener(OnRightKeyListener listener) {
        mRghtKeyListener = listener;
    }
	
	public void setImageShow(boolean flag){
		mImageflag = flag;
        if (mImageflag == false) {
        	mImage.setVisibility(View.GONE);
        } else {
        	mImage.setVisibility(View.VISIBLE);
        }
	}

	protected LetvButton() {
		super(null);
	}
	
	public LetvButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		sHighLightColor = context.getResources().getColor(R.color.primary_holo_letv_focused);
		sNormalColor = context.getResources().getColor(R.color.primary_holo_letv_normal);
		sDisableColor = context.getResources().getColor(R.color.primary_holo_letv_disable);
	}
	
	public interface OnRightKeyListener {
        public void onRightKey(View view);
    }
}
