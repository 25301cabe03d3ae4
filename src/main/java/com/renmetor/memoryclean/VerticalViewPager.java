package com.renmetor.memoryclean;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * Pages stacked top to bottom, one page the size of the pager shown at a time. Every page of
 * the adapter is made when the adapter is set. setCurrentItem with smoothScroll slides to the
 * page and tells an OnPageScrollListener when the slide begins and ends. Only the shown page
 * offers focusable views, so focus search does not wander onto hidden pages.
 */
public class VerticalViewPager extends ViewGroup {

	public static final int SCROLL_STATE_IDLE = 0;
	public static final int SCROLL_STATE_SETTLING = 2;

	private static final int SCROLL_DURATION = 300;

	private VerticalViewPagerAdapter mAdapter;
	private final ArrayList<Object> mItems = new ArrayList<Object>();
	private int mCurItem = 0;

	private final Scroller mScroller;
	private boolean mScrolling = false;

	private OnPageChangeListener mOnPageChangeListener;
	private OnPageScrollListener mOnPageScrollListener;

	public VerticalViewPager(Context context) {
		this(context, null);
	}

	public VerticalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context, new DecelerateInterpolator());
	}

	/**
	 * Replaces the pages: the old adapter's pages are destroyed, every page of the new one is made,
	 * and the first page is shown.
	 */
	public void setAdapter(VerticalViewPagerAdapter adapter) {
		if (mAdapter != null) {
			for (int i = 0; i < mItems.size(); i++) {
				mAdapter.destroyItem(this, i, mItems.get(i));
			}
		}
		mItems.clear();
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
		mScrolling = false;
		mAdapter = adapter;
		mCurItem = 0;
		scrollTo(0, 0);
		if (mAdapter != null) {
			int count = mAdapter.getCount();
			for (int i = 0; i < count; i++) {
				mItems.add(mAdapter.instantiateItem(this, i));
			}
		}
		requestLayout();
		invalidate();
	}

	public VerticalViewPagerAdapter getAdapter() {
		return mAdapter;
	}

	public int getCurrentItem() {
		return mCurItem;
	}

	/**
	 * Shows page item, clamped to the pages there are. With smoothScroll the page slides in and
	 * the scroll listener hears onScrollBegin now and onScrollEnd when it stops, even when the page
	 * was already shown; without it the page is shown at once.
	 */
	public void setCurrentItem(int item, boolean smoothScroll) {
		int count = mItems.size();
		if (count == 0) {
			return;
		}
		if (item < 0) {
			item = 0;
		} else if (item > count - 1) {
			item = count - 1;
		}
		boolean changed = item != mCurItem;
		mCurItem = item;
		if (changed && mOnPageChangeListener != null) {
			mOnPageChangeListener.onPageSelected(item);
		}
		int destY = item * getPageHeight();
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
		if (smoothScroll) {
			mScrolling = true;
			if (mOnPageScrollListener != null) {
				mOnPageScrollListener.onScrollBegin();
			}
			if (mOnPageChangeListener != null) {
				mOnPageChangeListener.onPageScrollStateChanged(SCROLL_STATE_SETTLING);
			}
			mScroller.startScroll(0, getScrollY(), 0, destY - getScrollY(), SCROLL_DURATION);
			invalidate();
		} else {
			scrollTo(0, destY);
			dispatchPageScrolled();
			if (mScrolling) {
				endScroll();
			}
		}
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		mOnPageChangeListener = listener;
	}

	public void setOnPageScrollListener(OnPageScrollListener listener) {
		mOnPageScrollListener = listener;
	}

	private int getPageHeight() {
		return getHeight() - getPaddingTop() - getPaddingBottom();
	}

	/**
	 * The page view of adapter position, or null.
	 */
	private View getPageView(int position) {
		if (mAdapter == null || position < 0 || position >= mItems.size()) {
			return null;
		}
		Object item = mItems.get(position);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (mAdapter.isViewFromObject(child, item)) {
				return child;
			}
		}
		return null;
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			dispatchPageScrolled();
			postInvalidate();
		} else if (mScrolling) {
			endScroll();
		}
	}

	private void endScroll() {
		mScrolling = false;
		if (mOnPageChangeListener != null) {
			mOnPageChangeListener.onPageScrollStateChanged(SCROLL_STATE_IDLE);
		}
		if (mOnPageScrollListener != null) {
			mOnPageScrollListener.onScrollEnd();
		}
	}

	private void dispatchPageScrolled() {
		int height = getPageHeight();
		if (mOnPageChangeListener == null || height <= 0) {
			return;
		}
		int scrollY = getScrollY();
		int position = scrollY / height;
		int offsetPixels = scrollY - position * height;
		mOnPageChangeListener.onPageScrolled(position, (float) offsetPixels / height, offsetPixels);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(width, height);
		int childWidth = MeasureSpec.makeMeasureSpec(
				Math.max(0, width - getPaddingLeft() - getPaddingRight()), MeasureSpec.EXACTLY);
		int childHeight = MeasureSpec.makeMeasureSpec(
				Math.max(0, height - getPaddingTop() - getPaddingBottom()), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				child.measure(childWidth, childHeight);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int pageHeight = getPageHeight();
		for (int position = 0; position < mItems.size(); position++) {
			View child = getPageView(position);
			if (child != null && child.getVisibility() != GONE) {
				int top = getPaddingTop() + position * pageHeight;
				child.layout(getPaddingLeft(), top, getPaddingLeft() + child.getMeasuredWidth(),
						top + child.getMeasuredHeight());
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Keeps the shown page in place when the height changes, or points a running slide at it.
		if (mScroller.isFinished()) {
			scrollTo(0, mCurItem * getPageHeight());
		} else {
			mScroller.setFinalY(mCurItem * getPageHeight());
			invalidate();
		}
	}

	@Override
	public void addFocusables(ArrayList<View> views, int direction, int focusableMode) {
		View page = getPageView(mCurItem);
		if (page != null) {
			if (page.getVisibility() == VISIBLE) {
				page.addFocusables(views, direction, focusableMode);
			}
		} else {
			super.addFocusables(views, direction, focusableMode);
		}
	}

	/**
	 * 页面变化监听, as a page indicator follows it.
	 */
	public interface OnPageChangeListener {

		/**
		 * While the pages move: position is the page at the top edge, positionOffset how far
		 * (0..1) the next page has come in.
		 */
		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageSelected(int position);

		/**
		 * SCROLL_STATE_SETTLING when a slide starts, SCROLL_STATE_IDLE when it stops.
		 */
		void onPageScrollStateChanged(int state);
	}

	/**
	 * 页面滑动开始和结束
	 */
	public interface OnPageScrollListener {
		void onScrollBegin();

		void onScrollEnd();
	}
}
