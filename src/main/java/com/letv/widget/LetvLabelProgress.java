/*
 * Shows a labelled integer value with a LetvSeekBar, keeping mValue, the value text and the bar in
 * step. onFinishInflate binds the child views, so it must run before any setter that touches them.
 * D-pad keys, touch and the end of a drag each recompute mValue and report it to the
 * OnChangeListener. transformValue maps mValue onto bar progress, and the touch and drag paths
 * invert it. While unfocused the value is shown as secondary progress with primary progress at 0;
 * focus and key changes move it onto the primary track.
 */
package com.letv.widget;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.letv.R;

public class LetvLabelProgress extends LinearLayout implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener{
	private int      	  	sHighLightColor;
	private int			  	sNormalColor;
	private int 	  	  	sDisableColor;
	private TextView 	  	mNameText;
	private TextView 	  	mValueText;	
	private LetvSeekBar 		mProgress;
	
	/**
	 * mValue is the displayed value and mStep, when nonzero, is the number of progress units per
	 * value unit; mMinValue and mMaxValue are checked by the D-pad handling, and transformValue
	 * also uses them for its offset when mStep is 0.
	 */
	private int 	 	 	mValue;
	private int 	 	 	mStep;
	private int 	 	 	mMinValue;
	private int 	 	 	mMaxValue;
	
	private String 	  	  	mTitle; 	
	private boolean      	  	mIsFocused;     // focus status 
	private Drawable      	mFocusBar;
	private Drawable	  	mNoFocusBar;
	private OnChangeListener  mListener;
	
	private OnFocusChangeListener mFocusListener;

	public static interface OnChangeListener{
		public void onChange(int value);
	}	
	
	public static interface OnFocusChangeListener{
		public void onFocusChange(LetvLabelProgress view, boolean hasFocus);
	}	
	
	public void setOnFocusChangeListener(OnFocusChangeListener listener) {
		mFocusListener = listener;
	}
	
	protected LetvLabelProgress(){		
		super(null);
	}
	
	@Override
	protected void onFinishInflate(){
		super.onFinishInflate();
		
		mNameText = (TextView)findViewById(R.id.textview_name);
		mNameText.setText(mTitle);
		mNameText.setTextColor(sNormalColor);

		mProgress = (LetvSeekBar)findViewById(R.id.progressbar_data);
		// Primary progress starts at 0 and the value goes to the secondary track, matching the
		// unfocused look that onFocusChanged sets.
		mProgress.setProgress(0);
		mProgress.setSecondaryProgress(transformValue());
		mProgress.setOnSeekBarChangeListener(this);
		
        mFocusBar = getResources().getDrawable(R.drawable.scrubber_dot);
        mNoFocusBar = getResources().getDrawable(R.drawable.scrubber_dot_no_focus);
		        
        mValueText = (TextView)findViewById(R.id.textview_value);
		mValueText.setText(String.valueOf(mValue));
		mValueText.setTextColor(sNormalColor);	
	}
    
	/**
	 * set the current focus of the current view 
	 * 
	 *  @param hasFocus  true set focus, 
	 *         false no set focus   
	 */
	public void setFocus(boolean hasFocus) {
		if (hasFocus) {
			setFocusable(true);
		} else {
			setFocusable(false);
		}
        mIsFocused = hasFocus;
	}
	
	/**
	 * set current disable or enable
	 * 
	 * @param disable true disable   
	 */
	public void setDisable(boolean disable){
		if(disable){
			mNameText.setTextColor(sDisableColor);
			mValueText.setTextColor(sDisableColor);
			setEnabled(false);
			mProgress.setEnabled(false);
		}
		else{
			mNameText.setTextColor(sNormalColor);
			mValueText.setTextColor(sNormalColor);	
			setEnabled(true);
			mProgress.setEnabled(true);
		}
        
        mIsFocused = disable;
	}
	
	/**
	 * set the current title
	 * 
	 * @param title  current title string
	 */
	public void setTitle(String title) {
        mNameText.setText(title);
    }
	
	/**
	 * set current value when focused
	 * 
	 * @param value  new  value
	 */
	public void setFocusValue(int value) {
		mValue = value;
		mValueText.setText(String.valueOf(value));
		// Both tracks get the value here, unlike setValue, which leaves primary progress where it
		// was.
		mProgress.setSecondaryProgress(transformValue());
		mProgress.setProgress(transformValue());
	}

	public int getValue(){
		return mValue;
	}
	
	/**
	 * set current value when unfocused
	 * 
	 * @param value  new  value
	 */
    public void setValue(int value) {
        // Updates only the secondary track, the one the unfocused bar uses, so primary progress is
        // untouched.
        mValue = value;
        mValueText.setText(String.valueOf(value));
        mProgress.setSecondaryProgress(transformValue());
    }  
    
    /**
	 * set step 
	 */    
    public void setStep(int step){
    	// Changing the step does not redraw the bar; the new scale applies the next time
    	// transformValue runs.
    	mStep = step;    	
    }

	
	/**
	 * set view drag listener
	 * 
	 * @param listener
	 */
	public void setOnChangeListener(OnChangeListener listener) {
		mListener = listener;
	}
	
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {		
	    // Each press changes mValue by exactly 1 whatever mStep is, so the bar moves by mStep
	    // progress units. When disabled the key is consumed by returning true; at a bound it falls
	    // through to super with nothing changed.
	    switch (keyCode) {
		    case KeyEvent.KEYCODE_DPAD_RIGHT:
		    	        if(isEnabled()){	
		    	        	if(mValue<mMaxValue){
			    	        	mValue += 1;
			    	        	mProgress.setProgress(transformValue());
			    	        	// Clearing secondary progress leaves only the primary track
			    	        	// showing the new value.
			    	        	mProgress.setSecondaryProgress(0);
			    	        	mValueText.setText(String.valueOf(mValue));
			    	        	if(mListener != null)
			    					mListener.onChange(mValue);
			    	        	}
		    	        	}		    		
		                    else
		                    	return true;
		                    break;		                    
		                
		     case KeyEvent.KEYCODE_DPAD_LEFT:
		    	 	if(isEnabled()){
		                    if(mValue>mMinValue){
		                    	mValue -= 1;
		                    	mProgress.setProgress(transformValue());	
		                    	mProgress.setSecondaryProgress(0);
		                    	mValueText.setText(String.valueOf(mValue)); 
		                    	if(mListener != null)
		    						mListener.onChange(mValue);
		                    }
		    	 	}
		            else
		            	return true;
		            break;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	private int MINVALUE ;
	private int MAXVALUE ;

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {		
		// Inverts transformValue: with mStep 5, a progress of 17 gives 17/5 = 3 by integer
		// division, so the value snaps down to a whole step; with mStep 0, the offset that
		// transformValue adds is subtracted.
		int value = mProgress.getProgress();
		if(mStep!=0)
			mValue =  value/mStep;
		else
			mValue = value - (MINVALUE-mMinValue+MAXVALUE-mMaxValue)/2;
		mProgress.setSecondaryProgress(0);
		mValueText.setText(String.valueOf(mValue));

		if(mListener != null)
			mListener.onChange(mValue);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// When disabled the event is consumed so nothing below reacts; an enabled layout with a
		// disabled bar returns false instead and leaves mValue alone.
		if(!isEnabled())
			return true;
    		
		int value = mProgress.getProgress();
		
		if(!mProgress.isEnabled())
			return false;
		
		if(mStep!=0)
			mValue =  value/mStep;
		else
			mValue = value - (MINVALUE-mMinValue+MAXVALUE-mMaxValue)/2;
		mProgress.setSecondaryProgress(0);
		mValueText.setText(String.valueOf(mValue));

		if(mListener != null)
			mListener.onChange(mValue);
		// Returning false leaves the event unconsumed, so other handlers still see it.
		return false;
	}
	
	
	@Override
	protected void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		Log.d("LetvLabelProgress", "onFocusChanged " + gainFocus);
		// Colours and bar state change only when enabled, but the focus listener below is called
		// either way.
		if(isEnabled()){
			if (gainFocus) {
				mNameText.setTextColor(sHighLightColor);
				mValueText.setTextColor(sHighLightColor);
				mProgress.setProgress(transformValue());
				mProgress.setThumb(mFocusBar);
			} else {
				mNameText.setTextColor(sNormalColor);
				mValueText.setTextColor(sNormalColor);
				// When unfocused, the primary track is cleared and the value moves to the
				// secondary track, which setValue then keeps updated.
				mProgress.setProgress(0);
				mProgress.setSecondaryProgress(transformValue());
				mProgress.setThumb(mNoFocusBar);
			}
		}
		
		if(mFocusListener != null) {
			mFocusListener.onFocusChange(this, gainFocus);
		}
    
	}
	
	// maps the current value onto the seek bar's progress scale
	private int transformValue(){
		// With mStep 4 and mValue 3 the progress is 12. With mStep 0 the value is shifted by half
		// of (MINVALUE-mMinValue)+(MAXVALUE-mMaxValue): for MINVALUE 0, mMinValue -50, MAXVALUE
		// 100 and mMaxValue 50 that shift is 50, so mValue -10 gives progress 40.
		int value;
		if(mStep!=0)
			value =  mValue*mStep;
		else{
			value = (MINVALUE-mMinValue+MAXVALUE-mMaxValue)/2+mValue;
		}
		
		return value;
	}
}
