/*
 * Applies download progress from DownloadThread to the UpdateDialogFragment's views on the
 * handler's thread. Message 0 updates progress, 1 marks completion, and 2 shows an error toast and
 * closes the dialog. Other message codes are ignored.
 */
package com.nortator.tvos.appstore.ranklistsdk.appmodule.update;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.nortator.tvos.appstore.ranklistsdk.NortatorStoreSDK;

import java.text.DecimalFormat;

final class UpdateHandler extends Handler {
	final UpdateDialogFragment	dialog;

	UpdateHandler(UpdateDialogFragment updateDialogFragment) {
		super();
		dialog = updateDialogFragment;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);

		switch (msg.what) {
			case 0 :

				// With an unknown length only the downloaded megabytes are shown; for example,
				// 3,145,728 bytes gives 3.00M.
				if (dialog.totalBytes <= 0) {
					dialog.progressText
							.setText(new DecimalFormat("#.00")
									.format((float) dialog.downloadedBytes / (1024 * 1024)) + "M");
					break;
				}

				// The percentage is truncated; for example, 1,572,864 of 10,485,760 bytes gives
				// 15. At 5 or below, the bar and text are left unchanged.
				int percent = (int) ((float) dialog.downloadedBytes  / dialog.totalBytes  * 100);

				if (percent > 5) {

					dialog.progressBar.setProgress(percent);

					dialog.progressText
							.setText(new DecimalFormat("#.00")
									.format((float) dialog.downloadedBytes / (1024 * 1024))
									+ "M/"
									+ new DecimalFormat("#.00")
									.format((float) dialog.totalBytes / (1024 * 1024)) + "M");
				}

				break;

			case 1 :

				dialog.progressBar.setProgress(100);

				// When the length is unknown, the total shown equals the downloaded size.
				dialog.progressText
						.setText(new DecimalFormat("#.00")
								.format((float) dialog.downloadedBytes / (1024 * 1024))+ "M/"
										+ new DecimalFormat("#.00")
										.format((float) (dialog.totalBytes > 0 ? dialog.totalBytes : dialog.downloadedBytes) / (1024 * 1024)) + "M");
				break;

			case 2 :

				Toast.makeText(NortatorStoreSDK.nortatorPaycontext, "升级过程中出错", Toast.LENGTH_SHORT).show();

				dialog.dismissAllowingStateLoss();

				break;

		}

	}
}
