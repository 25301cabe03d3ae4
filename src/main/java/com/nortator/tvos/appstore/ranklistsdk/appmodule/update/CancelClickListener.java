/*
 * Handles the update dialog's cancel button: it flags any running download thread to stop, then
 * dismisses the dialog.
 */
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
		// downloadTask stays null when onStart found a download already running and skipped
		// starting one.
		if (dialog.downloadTask != null) {
			dialog.downloadTask.cancelled = true;
		}
		dialog.dismissAllowingStateLoss();
	}
}
