package com.renmetor.launcher.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Page indicator of the app grid: one dot per page, the dot of the current page highlighted. The
 * dots run down the view when it is taller than wide, across it otherwise, centered either way.
 */
public class IndicatorView extends View {
    private static final int COLOR_NORMAL = 0x66FFFFFF;
    private static final int COLOR_SELECTED = 0xFFFFFFFF;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private final float mGap;
    private int mCount;
    private int mSelect;

    public IndicatorView(Context context) {
        this(context, null);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources().getDisplayMetrics());
        mGap = mRadius * 3;
        mPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Sets the number of pages. A selection past the last page moves to the last page.
     */
    public void setCount(int count) {
        mCount = Math.max(0, count);
        if (mSelect > mCount - 1) {
            mSelect = Math.max(0, mCount - 1);
        }
        invalidate();
    }

    public int getCount() {
        return mCount;
    }

    /**
     * Highlights the dot of the given page; an index outside the pages is ignored.
     */
    public void setSelect(int index) {
        if (index < 0 || index >= mCount) {
            return;
        }
        mSelect = index;
        invalidate();
    }

    public int getSelect() {
        return mSelect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mCount <= 0) {
            return;
        }
        final boolean vertical = getHeight() > getWidth();
        final float step = mRadius * 2 + mGap;
        final float length = mCount * mRadius * 2 + (mCount - 1) * mGap;
        float x = vertical ? getWidth() / 2f : (getWidth() - length) / 2f + mRadius;
        float y = vertical ? (getHeight() - length) / 2f + mRadius : getHeight() / 2f;
        for (int i = 0; i < mCount; i++) {
            mPaint.setColor(i == mSelect ? COLOR_SELECTED : COLOR_NORMAL);
            canvas.drawCircle(x, y, mRadius, mPaint);
            if (vertical) {
                y += step;
            } else {
                x += step;
            }
        }
    }
}
