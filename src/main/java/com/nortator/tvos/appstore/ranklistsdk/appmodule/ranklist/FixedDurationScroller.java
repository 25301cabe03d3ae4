/*
 * A Scroller in which every scroll lasts one stored duration: 300 ms until setDuration changes it.
 * Both startScroll overloads pass that field, so any duration a caller such as ViewPager supplies
 * is ignored. RankListActivity installs it as the pager's scroller and sets 500.
 */
package com.nortator.tvos.appstore.ranklistsdk.appmodule.ranklist;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

final class FixedDurationScroller extends Scroller {
	public FixedDurationScroller(RankListActivity activity, Context context,
			Interpolator interpolator) {
		super(context, interpolator);
		this.activity = activity;
	}

	final RankListActivity activity;

	private int duration = 300;

	public final void setDuration(int duration) {
		this.duration = duration;
	}

	@Override
	public final void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, duration);
	}

	@Override
	public final void startScroll(int startX, int startY, int dx, int dy,
			int duration) {
		super.startScroll(startX, startY, dx, dy, this.duration);
	}
}
