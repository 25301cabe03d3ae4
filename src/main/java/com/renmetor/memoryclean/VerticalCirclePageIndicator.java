package com.renmetor.memoryclean;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A column of dots, one per page of a VerticalViewPager; the dot of the shown page is filled
 * and follows the pages while they slide. Page changes are passed on to the listener given to
 * setOnPageChangeListener.
 */
public class VerticalCirclePageIndicator extends View implements PageIndicator {

	private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius;

	private VerticalViewPager mViewPager;
	private VerticalViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;
	private float mPageOffset;
	private int mScrollState = VerticalViewPager.SCROLL_STATE_IDLE;

	public VerticalCirclePageIndicator(Context context) {
		this(context, null);
	}

	public VerticalCirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRadius = 4 * getResources().getDisplayMetrics().density;
		mPaintPage.setStyle(Paint.Style.FILL);
		mPaintPage.setColor(0x55ffffff);
		mPaintFill.setStyle(Paint.Style.FILL);
		mPaintFill.setColor(0xffffffff);
	}

	/**
	 * Follows this pager from now on, taking over its page change listener; to be called again
	 * after the pager got a new adapter, so the dots are counted anew.
	 */
	public void setViewPager(VerticalViewPager view) {
		mViewPager = view;
		mViewPager.setOnPageChangeListener(this);
		mCurrentPage = mViewPager.getCurrentItem();
		mPageOffset = 0;
		requestLayout();
		invalidate();
	}

	public void setOnPageChangeListener(VerticalViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	private int getCount() {
		if (mViewPager == null || mViewPager.getAdapter() == null) {
			return 0;
		}
		return mViewPager.getAdapter().getCount();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		mCurrentPage = position;
		mPageOffset = positionOffset;
		invalidate();
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		if (mScrollState == VerticalViewPager.SCROLL_STATE_IDLE) {
			mCurrentPage = position;
			mPageOffset = 0;
			invalidate();
		}
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		mScrollState = state;
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count == 0) {
			return;
		}
		if (mCurrentPage >= count) {
			mCurrentPage = count - 1;
		}
		// Dots are 3 radii apart, the column centred in the view.
		float spacing = mRadius * 3;
		float columnHeight = count * 2 * mRadius + (count - 1) * mRadius;
		float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - columnHeight) / 2 + mRadius;
		float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(cx, top + i * spacing, mRadius, mPaintPage);
		}
		canvas.drawCircle(cx, top + (mCurrentPage + mPageOffset) * spacing, mRadius, mPaintFill);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getCount();
		int width = (int) (getPaddingLeft() + getPaddingRight() + 2 * mRadius + 1);
		int height = getPaddingTop() + getPaddingBottom();
		if (count > 0) {
			height += (int) (count * 2 * mRadius + (count - 1) * mRadius + 1);
		}
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}
}
