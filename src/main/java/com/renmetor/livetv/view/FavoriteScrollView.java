/*
 * Horizontal scroll view that, in touch mode, moves an external indicator view in proportion to
 * its scroll offset. setPostionInfo supplies the scale; scrollByDx scrolls programmatically while
 * suppressing that tracking for 300 ms.
 */
package com.renmetor.livetv.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

public class FavoriteScrollView extends HorizontalScrollView {
    private final int WHAT_MOVING_INDICATOR = 1;
    private final int DEFAULT_DURATION = 300;
    private View mScrollView;
    private int mMaxWidth;
    private int mLeftMargin;
    private double mRate;

    private boolean mIsMoving = false;

    public FavoriteScrollView(Context context) {
        this(context, null, 0);
    }

    public FavoriteScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FavoriteScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Clamps the offset to 0..mMaxWidth and maps it to an indicator x; with mRate 1.44 and
        // margin 40, offset 500 gives 720 + 40 = 760.
        if (mScrollView != null && !mIsMoving && isInTouchMode()) {
            if (l <= 0) {
                l = 0;
            }
            else if (l > mMaxWidth) {
                l = mMaxWidth;
            }
            l = (int) (l * mRate) + mLeftMargin;
            mScrollView.setX(l);
        }
    }

    public void setScrollView(View view) {
        mScrollView = view;
    }

    public void setPostionInfo(int itemWidth, int leftMargn, int IndicatorWidth, int col) {
        mMaxWidth = itemWidth * col;

        // Maps the full content width onto col - 1 indicator steps; item 200, bar 360 and 5
        // columns give 1440 / 1000 = 1.44.
        mRate = ((col - 1) * IndicatorWidth) / (itemWidth * 1.0 * col);

        mLeftMargin = leftMargn;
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

    /**
     * Marks the scroll as programmatic so onScrollChanged leaves the indicator alone; removing the
     * pending message restarts the 300 ms window on repeated calls.
     */
    public void scrollByDx(int dx) {
        mIsMoving = true;
        mHandler.removeMessages(WHAT_MOVING_INDICATOR);
        mHandler.sendEmptyMessageDelayed(WHAT_MOVING_INDICATOR, DEFAULT_DURATION);
        super.scrollBy(dx, 0);
    }
}
