package com.nortator.tvos.appstore.ranklistsdk.appmodule.ranklist;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Keeps the arrows in step with the page, blocks keys while a page scrolls, and once the new page
 * has settled gives the focus to the cell in the same row on the side the user came from, then
 * sends the focus frame there.
 */
final class PageChangeListener implements ViewPager.OnPageChangeListener {

	private PageChangeListener(RankListActivity activity) {
		this.activity = activity;
	}

	PageChangeListener(RankListActivity activity, byte unused) {
		this(activity);
	}

	final RankListActivity activity;

	private int lastPage = 0;

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public final void onPageSelected(int position) {
		int total = activity.adapter == null ? 0 : activity.adapter.getCount();
		activity.updateArrowVisibility(position, total);

		// The cell to focus on the new page: same row, first column when moving right and last
		// column when moving left.
		int row = 0;
		View focused = activity.viewPager.findFocus();
		if (focused != null && focused.getTag() instanceof ItemViewHolder) {
			int index = ((ItemViewHolder) focused.getTag()).position;
			if (index >= 0) {
				row = index / RankListAdapter.COLUMNS;
			}
		}
		int column = position > lastPage ? 0 : RankListAdapter.COLUMNS - 1;
		activity.pendingIndex = row * RankListAdapter.COLUMNS + column;
		lastPage = position;
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
		if (state != ViewPager.SCROLL_STATE_IDLE) {
			activity.keyBlocked = true;
			if (!activity.isControlModeNormal()) {
				activity.focusView.setInvisible();
			}
			return;
		}
		activity.keyBlocked = false;
		int page = activity.viewPager.getCurrentItem();
		View pageView = activity.viewCache.get(page);
		if (pageView != null) {
			int row = activity.pendingIndex / RankListAdapter.COLUMNS;
			int column = activity.pendingIndex % RankListAdapter.COLUMNS;
			View target = null;
			// A short last row or page may lack that cell: fall back to the row's first cell,
			// then to the page's first cell.
			for (int r = row; r >= 0 && target == null; r--) {
				target = pageView.findViewById(activity.getItemViewId(page, r, column));
				if (target == null) {
					target = pageView.findViewById(activity.getItemViewId(page, r, 0));
				}
			}
			if (target != null) {
				target.requestFocus();
			}
		}
		activity.focusHandler.removeMessages(0);
		activity.focusHandler.sendEmptyMessageDelayed(0, 20);
	}
}
