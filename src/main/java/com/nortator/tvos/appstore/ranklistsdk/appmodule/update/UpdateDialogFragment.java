/*
 * A dialog fragment that downloads an app update and shows its progress. onCreateView inflates one
 * of two layouts, chosen by the isLetv argument, and wires the cancel button. onStart reads the
 * UpdateInfo from the data argument and starts a DownloadThread unless one is already running. The
 * thread and UpdateHandler share this fragment's package-private fields: the thread writes the
 * byte counts and the file, and the handler reads them to update the bar and the text.
 */
package com.nortator.tvos.appstore.ranklistsdk.appmodule.update;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nortator.tvos.appstore.ranklistsdk.R;
import com.nortator.tvos.appstore.ranklistsdk.StoreConfig;
import com.nortator.tvos.appstore.ranklistsdk.application.util.DeviceUtil;
import com.nortator.tvos.appstore.ranklistsdk.application.util.UrlHashUtil;
import com.nortator.tvos.appstore.ranklistsdk.appmodule.ranklist.model.UpdateInfo;

import java.io.File;

public final class UpdateDialogFragment extends DialogFragment {
	/**
	 * This stays null when onStart finds a download already running.
	 */
	DownloadThread		downloadTask;

	ProgressBar					progressBar	;
	TextView					progressText;

	/**
	 * Written by the download thread and read by the handler without synchronization; totalBytes
	 * is -1 when the length is unknown.
	 */
	int							downloadedBytes	= 0;
	int							totalBytes		= 0;
	File						apkFile;

	/**
	 * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
	 * constructs the fragment.
	 */
	Handler						handler		= new UpdateHandler(this);

	/**
	 * support-v4 r7 has no dismissAllowingStateLoss. Closing the dialog lets DialogFragment's own
	 * onDismiss remove the fragment with state loss allowed. Dialog.dismiss may be called from any
	 * thread, as DownloadThread does: off the main thread it is posted there.
	 */
	public void dismissAllowingStateLoss() {
		Dialog dialog = getDialog();
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setStyle(STYLE_NO_TITLE, R.style.Transparent);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view;
		
		// getArguments must be non-null here, because both isLetv and data are read from it.
		if(getArguments().getBoolean("isLetv", false)) {
			view = LayoutInflater.from(getActivity()).inflate(
					R.layout.dialog_updata_letv, null);
		} else {
			view = LayoutInflater.from(getActivity()).inflate(
					R.layout.dialog_updata, null);
		}
		
		progressBar = (ProgressBar) view
				.findViewById(R.id.pb_dialog_updata_progress);
		progressText = (TextView) view
				.findViewById(R.id.tv_dialog_updata_progress);

		view.findViewById(R.id.btn_dialog_updata_cancle).setOnClickListener(
				new CancelClickListener(this));

		return view;
	}

	@Override
	public void onStart() {

		System.out.println("AppConfig isDownloading" + StoreConfig.downloading);

		// onStart runs on every restart of the fragment; the global flag keeps a second thread
		// from starting while one is still downloading.
		if (!StoreConfig.downloading) {

		    UpdateInfo info = (UpdateInfo) getArguments().getSerializable("data");

			String saveFilePath = DeviceUtil.getDownloadPath(getActivity());

			// The file name joins the version name with a hash of the download URL, so different
			// URLs for the same version get different files.
			String fileName = "nortator_store" + info.versionName
					+ UrlHashUtil.hash(info.downUrl) + ".apk";

			downloadTask = new DownloadThread(this, saveFilePath, fileName,
					info.downUrl);

			downloadTask.start();

			// This placeholder text stays until the first progress message arrives.
			progressText.setText("链接中...");
		}

		super.onStart();
	}

}
