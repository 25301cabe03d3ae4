/*
 * Reacts to focusView's move callbacks. startMove shows the frame outside normal control mode.
 * endMove removes the container's first child whenever more than one is present, so once a move
 * finishes only the newest item copy added by FocusHandler stays. The byte constructor argument is
 * ignored.
 */
package com.nortator.tvos.appstore.ranklistsdk.appmodule.ranklist;

import com.nortator.tvos.appstore.ranklistsdk.widget.FocusViewOnDraw;

final class FocusMoveListener implements FocusViewOnDraw.OnMoveListener {
	private FocusMoveListener(RankListActivity activity) {
		this.activity = activity;
	}

	FocusMoveListener(RankListActivity activity, byte unused) {
		this(activity);
	}

	final RankListActivity activity;

	@Override
	public final void endMove() {
		if (activity.container.getChildCount() > 1) {
			activity.container.removeViewAt(0);
		}
		System.out.println("end" + activity.container.getChildCount());
	}

	@Override
	public final void startMove() {
		if (!activity.isControlModeNormal()) {
			activity.focusView.setVisible();
		}
	}
}
