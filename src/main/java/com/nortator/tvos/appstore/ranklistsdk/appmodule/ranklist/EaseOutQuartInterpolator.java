/*
 * Eases out page scrolls: after k -= 1 it returns 1 + k^5, so 0 maps to 0, 1 to 1, and 0.5 to
 * 0.96875.
 */
package com.nortator.tvos.appstore.ranklistsdk.appmodule.ranklist;

import android.view.animation.Interpolator;

final class EaseOutQuartInterpolator implements Interpolator {
	public EaseOutQuartInterpolator(RankListActivity activity) {
		this.activity = activity;
	}

	final RankListActivity activity;

	@Override
	public final float getInterpolation(float k) {
		k -= 1;
		return k * (k * k * k * k) + 1.0f;
	}
}
