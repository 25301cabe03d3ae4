/*
 * Horizontal scroll view that, in touch mode, moves an outside indicator view so its x follows the
 * scroll offset. setPostionInfo gives the mapping, and onScrollChanged applies it. scrollByDx and
 * smoothScrollByDx set mIsMoving for 300 ms, so these scrolls do not move the indicator through
 * that mapping.
 */
package com.renmetor.livetv.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

public class CollectionScrollView extends HorizontalScrollView {

    private View mScrollView;
    
    private final int WHAT_MOVING_INDICATOR = 1;
    
    private final int DEFAULT_DURATION = 300;
    
    boolean mIsMoving = false;
    
    private int mMaxWidth;
    
    private double mRate;
    
    private int mLeftMargin;
    
    public CollectionScrollView(Context context) {
        this(context, null, 0);
    }
    
    public CollectionScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollectionScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context.getApplicationContext(), attrs, defStyle);
    }
    
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Skipped when no indicator is set, while a marked scroll is in progress, or outside touch
        // mode.
        if(mScrollView != null && !mIsMoving && isInTouchMode()) {
            if(l <= 0) {
                l = 0;
            } else if(l > mMaxWidth){
                l = mMaxWidth;
            }
            // Offset 0 puts the indicator at the left margin; the largest offset puts it at the
            // start of the last slot.
            int moveX = (int)(l * mRate) + mLeftMargin;
            mScrollView.setX(moveX);
        }
    }
    
    public void setScrollView(View v) {
        mScrollView = v;
    }
    
    /**
     * Example: 300 px columns, 4 columns and 450 px slots give mMaxWidth 1200 and mRate 3 * 450 /
     * 1200 = 1.125, so an offset of 1200 maps to 1350, three slots in.
     */
    public void setPostionInfo(int colWidth, int leftMargin, int width, int colum) {
        mMaxWidth = colWidth * colum;
        mRate = (colum - 1) * width / ((double) colWidth * colum);
        mLeftMargin = leftMargin;
    }
    
    public void smoothScrollByDx(int dx) {
        mIsMoving = true;
        // Removing the pending message restarts the 300 ms window for each call, so rapid calls
        // keep mIsMoving true until 300 ms after the last one.
        mHandler.removeMessages(WHAT_MOVING_INDICATOR);
        mHandler.sendEmptyMessageDelayed(WHAT_MOVING_INDICATOR, DEFAULT_DURATION);
        super.smoothScrollBy(dx, 0);
    }
    
    public void scrollByDx(int dx) {
        mIsMoving = true;
        mHandler.removeMessages(WHAT_MOVING_INDICATOR);
        mHandler.sendEmptyMessageDelayed(WHAT_MOVING_INDICATOR, DEFAULT_DURATION);
        super.scrollBy(dx, 0);
    }
    
    final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_MOVING_INDICATOR:
                    mIsMoving = false;
                    break;
                    
                default:
                    break;
            }
        }
    };
}
