/*
 * Positions a focus-tip image and a slide-line view next to the view passed to setSplitView. The
 * anchor's on-screen rectangle becomes a top margin that centres the tip vertically on that
 * anchor. The same offset and the tip height go to SlideLineView, so its line gap lines up with
 * the tip. show and hide toggle this whole view, while showFocusTip only re-shows the tip image.
 */
package com.renmetor.livetv.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class SplitFocusTipView extends FrameLayout{

	private ImageView mFocusTip;
	private int mTopValue;
	private int mFoucsTipHeight;
	private String mSplitViewTag = "SplitView";
	private boolean mMoving = false;
	private ObjectAnimator mObjectAnimator;
	private SlideLineView mSlideLineView;

	public SplitFocusTipView(Context context) {
		this(context, null, 0);
	}

	public SplitFocusTipView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
 
	public SplitFocusTipView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		inflate(context, R.layout.splitfocustip_view, this);
		mFocusTip = (ImageView)findViewById(R.id.focus_tip);
		// Both dimensions are read once here, converted to whole pixels, and reused by every
		// setSplitView call.
		mTopValue = (int)getResources().getDimension(R.dimen.splitfocus_top_value);
		mFoucsTipHeight = (int)getResources().getDimension(R.dimen.splitfocus_height);
		mSlideLineView = (SlideLineView)findViewById(R.id.slide_line);
	}

	
	public void setSplitView(View anthorView){
		if (anthorView == null) {
			return;
		}
		
		if (mObjectAnimator != null) {
			mObjectAnimator.end();
		}
		
        View anchor = anthorView; 
        // findViewWithTag also matches the anchor itself or any of its descendants, so a child
        // tagged "SplitView" takes the anchor's place when one exists.
        if(anchor.findViewWithTag(mSplitViewTag) != null)
        	anchor = anchor.findViewWithTag(mSplitViewTag);

        ViewGroup.MarginLayoutParams params =
            (ViewGroup.MarginLayoutParams) mFocusTip.getLayoutParams();
        
        Rect anchorRect = new Rect(); 
        anchor.getGlobalVisibleRect(anchorRect);
        
        int toY = 0;
        // Example: anchor top 300, mTopValue 100, anchor height 80 and tip height 40 give 300 -
        // 100 + (80 - 40) / 2 = 220. An anchor shorter than the tip makes the half-difference
        // negative, so the tip sits above the anchor's top edge.
        toY = anchorRect.top - mTopValue
            + (anchorRect.height() - mFoucsTipHeight) / 2;
        
        params.topMargin = toY;

        mFocusTip.setY(params.topMargin);
        // Translation is cleared after setY, so the tip's final place comes from the top margin
        // alone and not from a leftover offset.
        mFocusTip.setTranslationY(0.0f);
        mFocusTip.setLayoutParams(params);
		mFocusTip.setVisibility(View.VISIBLE);
		
		mSlideLineView.setLineGapTop(toY, mFoucsTipHeight);
	}
	
	public void showFocusTip() {
		mFocusTip.setVisibility(View.VISIBLE);
	}
	
	public void show() {
		this.setVisibility(View.VISIBLE);
	}
	
	public void hide() {
		this.setVisibility(View.GONE);
	}
}
