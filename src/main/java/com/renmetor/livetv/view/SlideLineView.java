/*
 * Draws a faint vertical line at the view's left edge that can leave a 26 pixel gap centered on a
 * given item. setLineGapTop moves the gap, or removes it when both arguments are 0, then
 * invalidates so onDraw repaints with the new position.
 */
package com.renmetor.livetv.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.renmetor.launcher.R;

public class SlideLineView extends View {
    private Paint mPaint;
    /**
     * Top of the gap in pixels; it holds the slide_line_length dimension until setLineGapTop moves
     * it.
     */
    private int mGapTop;
    private int mHeight;
    private final int GAP_HEIGHT = 26;
    private boolean hasGap = true;
    private int mTop;

    public SlideLineView(Context context) {
        this(context, null);
    }

    public SlideLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mGapTop = getResources()
                .getDimensionPixelSize(R.dimen.slide_line_length);
        mHeight = getResources()
                .getDimensionPixelSize(R.dimen.livetv_channel_slideline);
        mTop = 0;
        mPaint = new Paint();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (hasGap) {
            int y = mGapTop + GAP_HEIGHT;
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(Color.WHITE);
            mPaint.setStrokeWidth(5);
            // Alpha is set after the color because setColor with WHITE resets alpha to full.
            mPaint.setAlpha(50);
            canvas.drawLine(0, 0, 0, mGapTop, mPaint);
            canvas.drawLine(0, y, 0, mHeight, mPaint);
        } else {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(Color.WHITE);
            mPaint.setStrokeWidth(5);
            mPaint.setAlpha(50);
            // Without a gap the two halves meet at mHeight / 2, giving one continuous line.
            canvas.drawLine(0, 0, 0, mHeight / 2, mPaint);
            canvas.drawLine(0, mHeight / 2, 0, mHeight, mPaint);
        }
    }

    public void setLineGapTop(int itemTop, int itemHeight) {
        if (itemTop == 0 && itemHeight == 0) {
            hasGap = false;
        } else {
            hasGap = true;
            // Centers the gap on the item: itemTop 100 and itemHeight 60 give 100 + 30 - 13 = 117,
            // so the gap spans 117 to 143.
            mGapTop = itemTop + itemHeight / 2 - GAP_HEIGHT / 2;
        }
        invalidate();
    }
}
