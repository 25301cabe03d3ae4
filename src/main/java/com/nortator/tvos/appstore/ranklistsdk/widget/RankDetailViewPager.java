package com.nortator.tvos.appstore.ranklistsdk.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 排行榜详情 ViewPager. Tells a listener when its pages have been (re)built: after a new adapter,
 * or after the adapter's pages were added again following notifyDataSetChanged, the next layout
 * pass reports whether the adapter has any page. Positions of the new pages are valid by then.
 */
public class RankDetailViewPager extends ViewPager {

	private OnNotifyDataSetChangedListener onNotifyDataSetChangedListener;
	private boolean pagesChanged = false;

	public RankDetailViewPager(Context context) {
		super(context);
	}

	public RankDetailViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnNotifyDataSetChangedListener(OnNotifyDataSetChangedListener listener) {
		this.onNotifyDataSetChangedListener = listener;
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		super.setAdapter(adapter);
		pagesChanged = true;
		requestLayout();
	}

	/**
	 * Only the first page added to an empty pager counts: notifyDataSetChanged takes every page off
	 * (the adapter gives POSITION_NONE) before adding them again, while paging keeps the current one.
	 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		if (getChildCount() == 1) {
			pagesChanged = true;
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (pagesChanged) {
			pagesChanged = false;
			if (onNotifyDataSetChangedListener != null) {
				PagerAdapter adapter = getAdapter();
				onNotifyDataSetChangedListener.onchanged(adapter != null && adapter.getCount() > 0);
			}
		}
	}

	/**
	 * 数据变化监听
	 */
	public interface OnNotifyDataSetChangedListener {
		/**
		 * @param hasData true when the adapter has at least one page
		 */
		void onchanged(boolean hasData);
	}
}
