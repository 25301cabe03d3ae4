package com.nortator.tvos.appstore.ranklistsdk.appmodule.update;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
	final UpdateDialogFragment	dialog;

	CancelClickListener(UpdateDialogFragment updateDialogFragment) {
		super();
		dialog = updateDialogFragment;
	}

	@Override
	public final void onClick(View v) {
		dialog.dismissAllowingStateLoss();
	}
}
