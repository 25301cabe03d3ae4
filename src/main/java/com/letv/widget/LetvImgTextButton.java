/*
 * Builds a focusable button made of an optional image beside a title; the constructor reads both
 * from styled attributes and inflates the button's own layout. onFinishInflate fills in the title
 * and the normal image, then lays them out. The pair is centered when neither image is set and
 * padded from the left otherwise. Focus changes swap the text color and, unless the button is
 * marked selected, switch between the normal and focus images. setEnable switches the title
 * between the normal and disabled colors.
 */
package com.letv.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.letv.R;

public class LetvImgTextButton extends LinearLayout{
	
	private Context mContext;
	private boolean mSelected = false;
	private String mTitle;
	private String mChildGravity;
	
	protected Drawable mNormalImage;
	protected Drawable mFocusImage;
	protected TextView mTextView;
	
	/**
	 * Static, so every instance shares these colors, and each constructor rewrites them from the
	 * resources of its own context.
	 */
	private static int sNormalColor;
	private static int sHighLightColor;
	private static int sDisableColor;
	
	public LetvImgTextButton(final Context context, AttributeSet attrs){
        super(context,attrs);
        mContext = context;
        
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs,R.styleable.LetvImgTextButton);
        mTitle = mTypedArray.getString(R.styleable.LetvImgTextButton_ImgTextTitle);
        mNormalImage = mTypedArray.getDrawable(R.styleable.LetvImgTextButton_ImageNormal);
        mFocusImage = mTypedArray.getDrawable(R.styleable.LetvImgTextButton_ImageFocus);
        mChildGravity = mTypedArray.getString(R.styleable.LetvImgTextButton_childGravity);
        mTypedArray.recycle();
        
        LayoutInflater Inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this group (third argument true) is what lets findViewById find the title
        // and image children.
        Inflater.inflate(R.layout.letv_imgtext_button, this, true);
        
        sHighLightColor = mContext.getResources().getColor(R.color.primary_holo_letv_focused);
        sNormalColor = mContext.getResources().getColor(R.color.primary_holo_letv_normal);
        sDisableColor = mContext.getResources().getColor(R.color.primary_holo_letv_disable);
        setFocusable(true);
	}
	protected void setImgTextDisplay(){
		TextView text = (TextView)findViewById(R.id.title);
		ImageView iv = (ImageView)findViewById(R.id.image);
		LinearLayout layout = (LinearLayout)text.getParent();
		// When both drawables are null, the image is removed and the text centered. If either is
		// set, the row is vertically centered and indented 100 px for childGravity "left", or 480
		// px for any other value, including none.
		if(mNormalImage==null&&mFocusImage==null){
			layout.setGravity(Gravity.CENTER);
			iv.setVisibility(View.GONE);
			text.setPadding(0, 0, 0, 0);
		}else{
			layout.setGravity(Gravity.CENTER_VERTICAL);
			if("left".equals(mChildGravity))
				layout.setPadding(100, 0, 0, 0);
			else
				layout.setPadding(480, 0, 0, 0);
			iv.setVisibility(View.VISIBLE);
			text.setPadding(16, 0, 0, 0);
		}
	}
	
	@Override
	protected void onFinishInflate(){
		super.onFinishInflate();
		mTextView = (TextView)findViewById(R.id.title);
		mTextView.setText(mTitle);
		mTextView.setTextColor(sNormalColor);
		
		ImageView iv = (ImageView)findViewById(R.id.image);
		iv.setImageDrawable(mNormalImage);
		
		setImgTextDisplay();
	}
    
	public void setTitle(String title) {
        mTitle = title;
        if (mTextView != null) {
        	mTextView.setText(mTitle);
        }
    }
    public void setImgDisplay(Drawable selectedImg) {
		ImageView iv = (ImageView)findViewById(R.id.image);
		iv.setImageDrawable(selectedImg);
	}
    @Override
    public void setSelected(boolean selected){
    	// Only the flag is stored and the superclass is not called, so the view's own selected
    	// state is unchanged. The flag stops focus changes from replacing an image set through
    	// setImgDisplay.
    	mSelected = selected;
    }
    public void setEnable(boolean enabled){
		TextView v = (TextView)findViewById(R.id.title);
		setEnabled(enabled);
		if(enabled == true){
			v.setTextColor(sNormalColor);
		}else{
			v.setTextColor(sDisableColor);
		}
	}
    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        // A disabled button keeps its current colors and image when focus changes.
        if (isEnabled()) {
            if (gainFocus) {
            	mTextView.setTextColor(sHighLightColor);
                // The focus image is applied only if one was given, so a button without one keeps
                // its normal image while focused.
                if(mFocusImage != null && !mSelected){
                   ImageView iv = (ImageView)findViewById(R.id.image);
                   iv.setImageDrawable(mFocusImage);
                }
            } else {
            	mTextView.setTextColor(sNormalColor);
                if(mNormalImage != null && !mSelected){
                	ImageView iv = (ImageView)findViewById(R.id.image);
                	iv.setImageDrawable(mNormalImage);
                }
            }
        }
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }
}
