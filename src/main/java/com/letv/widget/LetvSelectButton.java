/*
 * Combines a title TextView, a LetvSelectView and left and right arrow images into one focusable
 * row that steps through choices. On key down, a D-pad press lights the arrow for that direction.
 * On key up, both arrows dim and the select view moves with a slide animation matching the
 * direction; a click does the same as right. Focus changes recolour the title and are forwarded to
 * the select view and, while enabled, to the OnFocusChangeListener. The children are bound in
 * onFinishInflate, so the delegating methods need inflation to have finished.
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

public class LetvSelectButton extends LinearLayout implements View.OnClickListener{
	private        int      	   sHighLightColor;
	private        int      	   sNormalColor;
	private        int      	   sDisableColor;
	private 	   TextView mTitleView;
	/**
	 * mColor is the title colour for the current focus state, kept even while disabled so
	 * re-enabling can restore it.
	 */
	private        int      	   mColor;
    private        String      mTitle;
    private        LetvSelectView   mSelView;    
    private        CharSequence[]       mContentArray;
    private        int                 mContentId;
    private        ImageView           mLeft;
    private        ImageView           mRight;
    
    private        static String TAG = "LetvSelectButton";
    
    private OnFocusChangeListener mListener;

    public static interface OnFocusChangeListener{
        public void onFocusChange(boolean hasFocus);
    }
    protected LetvSelectButton(){
        super(null);
    }
    
    public LetvSelectButton(Context context, AttributeSet attrs){
        super(context, attrs);
        sHighLightColor = context.getResources().getColor(R.color.primary_holo_letv_focused);
        sNormalColor = context.getResources().getColor(R.color.primary_holo_letv_normal);
        sDisableColor = context.getResources().getColor(R.color.primary_holo_letv_disable);
    }
    
    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        mListener = listener;
    }    

    @Override
    protected void onFinishInflate(){
        super.onFinishInflate();
        
        mTitleView = (TextView)findViewById(R.id.textView_title);        
        mTitleView.setText(mTitle);
        mTitleView.setTextColor(sNormalColor);
        mColor = sNormalColor;
        
        mSelView = (LetvSelectView)findViewById(R.id.selectView);
        // Passes whatever content array and index the fields hold at inflation time.
        mSelView.setContentArray(mContentArray, mContentId);
        
        mLeft = (ImageView)findViewById(R.id.leftarrow);
        mLeft.setImageResource(R.drawable.ic_list_sift_arrow_left_disable);
        mRight = (ImageView)findViewById(R.id.rightarrow);
        mRight.setImageResource(R.drawable.ic_list_sift_arrow_right_disable);
        
        // The row handles its own clicks and forwards them to the select view in onClick.
        setOnClickListener(this);
    }    
    
    /**
     * set the current title
     * param title    current title string
     */    
    public void setTitle(String title) {
        // The title is stored as well as applied, so one set before inflation is shown once
        // onFinishInflate runs.
        mTitle = title;
        if(mTitleView!=null) 
            mTitleView.setText(mTitle);
    }
    
    /** 
     * set the selected position.
     *
     * param anIndex
     */
    public void setSelectedPosition(int anIndex){
        mSelView.setSelectedPosition(anIndex);
    }
    /**
     * 
     * @param flag  whether select view is enable
     */
    public void setEnable(boolean flag){
    	this.setEnabled(flag);
    	if(flag){
    		// Restores the focus-dependent colour from mColor rather than always the normal one.
    		mTitleView.setTextColor(mColor);
    	}else{
    		mTitleView.setTextColor(sDisableColor);
    	}
    	mSelView.setEnable(flag);
    }
    
    /** 
     * set the selected position without animation.
     */
    public void setSelectedPositionNoAnimation(int anIndex){
        mSelView.setSelectedPositionNoAnimation(anIndex);
    }
    
    /** 
     * set the selected position without validation
     */
    public void setSelectedPositionNotValidate(int anIndex){
    	mSelView.setSelectedPositionNotValidate(anIndex);
    }
    
    /** 
     * get current index
     * @return  the selected position
     */    
    public int getSelectPosition(){
        return mSelView.getSelectPosition();
    }    
    
    /** 
     * Register a callback to be invoked when a view is selected.
     *
     * param listener
     */
    public void setOnViewSelectListener(LetvSelectView.OnSelectListener listener){
        mSelView.setOnSelectListener(listener);
    }
    
    protected void onFocusChanged (boolean gainFocus, int direction, Rect previouslyFocusedRect){    	
    	Log.d(TAG, "onFocusChanged "+gainFocus);
    	// The select view is told first, whether or not this row is enabled.
    	mSelView.focusChanged(gainFocus);
        // mColor is updated even when disabled, but the title is recoloured only when enabled, so
        // a disabled row keeps sDisableColor until setEnable(true).
        if (gainFocus){
            if(isEnabled())
                mTitleView.setTextColor(sHighLightColor);
            mColor=sHighLightColor;
        }
        else{
            if(isEnabled())
                mTitleView.setTextColor(sNormalColor);
            mColor=sNormalColor;
        }
        if (isEnabled()&&mListener != null) {
            mListener.onFocusChange(gainFocus);
        }
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }
  
    @Override
    public void onClick(View v) {
        Log.d(TAG, "onClick "+v);
        // A click uses the same slide-in-left, slide-out-right pair as DPAD_RIGHT.
        mSelView.setAnimationType(R.anim.slide_in_left, R.anim.slide_out_right);
        mSelView.onClick(v);
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {    
        // The move happens on key up, after onKeyDown has lit an arrow. Both arrows go back to the
        // dim images, and null is passed as the clicked view. Right slides in from the left and
        // out to the right; left does the opposite.
        if(keyCode==KeyEvent.KEYCODE_DPAD_RIGHT && isEnabled()){
        	mLeft.setImageResource(R.drawable.ic_list_sift_arrow_left_disable);
        	mRight.setImageResource(R.drawable.ic_list_sift_arrow_right_disable);
            mSelView.setAnimationType(R.anim.slide_in_left, R.anim.slide_out_right);
            mSelView.onClick(null);
        }else if(keyCode==KeyEvent.KEYCODE_DPAD_LEFT && isEnabled()){
        	mLeft.setImageResource(R.drawable.ic_list_sift_arrow_left_disable);
        	mRight.setImageResource(R.drawable.ic_list_sift_arrow_right_disable);
            mSelView.setAnimationType(R.anim.slide_in_right, R.anim.slide_out_left);
            mSelView.onClick(null);
        }
        return super.onKeyUp(keyCode, event);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {        
        // Only the arrow for the pressed direction is lit; disabled rows and other keys keep their
        // images, and every key still goes to super.
        if(keyCode==KeyEvent.KEYCODE_DPAD_RIGHT && isEnabled()){
        	mLeft.setImageResource(R.drawable.ic_list_sift_arrow_left_disable);
            mRight.setImageResource(R.drawable.ic_list_sift_arrow_right);
        }else if(keyCode==KeyEvent.KEYCODE_DPAD_LEFT && isEnabled()){
        	mLeft.setImageResource(R.drawable.ic_list_sift_arrow_left);
        	mRight.setImageResource(R.drawable.ic_list_sift_arrow_right_disable);
        }
        return super.onKeyDown(keyCode, event);
    }   
    /**
     * 
     * @param colorID  0 normal title color, 1 highlight title color
     */
    public void setTextColor(int colorID){       
          // The id goes to the select view for any value, but the title changes only for 0 or 1.
          // mColor is not updated, so the next focus change or setEnable(true) replaces this
          // colour.
          mSelView.setTextColor(colorID);
          switch(colorID){
             case 0:
            	 mTitleView.setTextColor(sNormalColor);
                 break;
             case 1:
                 mTitleView.setTextColor(sHighLightColor);
                 break;
             default:
              	 break;  	  
          }
    }
}
