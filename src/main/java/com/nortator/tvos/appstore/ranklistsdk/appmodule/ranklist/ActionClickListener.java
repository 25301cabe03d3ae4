/*
 * Handles clicks that should lead into the store app. It first scans the installed packages for
 * the store package and requires a version code of at least 4022. When that holds, action 0 starts
 * the store's dispatch action for the clicked item's package, and action 1 launches the store.
 * Otherwise a toast appears while StoreConfig.downloading is set; if not, an UpdateDialogFragment
 * is shown with an UpdateInfo carrying the version name and download URL, guarded by the
 * activity's updating flag.
 */
package com.nortator.tvos.appstore.ranklistsdk.appmodule.ranklist;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.nortator.tvos.appstore.ranklistsdk.StoreConfig;
import com.nortator.tvos.appstore.ranklistsdk.application.ChannelManager;
import com.nortator.tvos.appstore.ranklistsdk.appmodule.update.UpdateDialogFragment;
import com.nortator.tvos.appstore.ranklistsdk.appmodule.ranklist.model.UpdateInfo;

import java.util.List;

final class ActionClickListener implements View.OnClickListener {

	public ActionClickListener(RankListActivity activity, int action) {
		this.activity = activity;
		this.action = action;
	}

	final RankListActivity activity;
	private int action;

	@Override
	public final void onClick(View v) {
		boolean isAppStoreInstalled = false;
		// Flag 0 asks for all installed apps with no extra metadata; the loop stops at the first
		// match.
		List<ApplicationInfo> apps = activity.getPackageManager()
				.getInstalledApplications(0);
		if (apps != null && apps.size() != 0
				&& !TextUtils.isEmpty("com.nortator.tvos.appstore")) {
			for (ApplicationInfo app : apps) {
				if (app.packageName.equals("com.nortator.tvos.appstore")) {
					isAppStoreInstalled = true;
					break;
				}
			}
		}

		// The version lookup runs only when the package was found, because && short-circuits.
		if (isAppStoreInstalled == true
				&& ChannelManager.getVersionCode(
						activity, "com.nortator.tvos.appstore") >= 4022) {
			if (action == 0) {
				// Action 0 relies on the clicked view's tag being the item's ItemViewHolder; a
				// null tag does nothing.
				ItemViewHolder holder = (ItemViewHolder) v.getTag();
				if (holder != null) {
					Intent intent = new Intent();
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.setAction("com.nortator.tvos.appstore.intentdispatch");
					// The store receives the item's package name together with fixed type and
					// source extras.
					intent.putExtra("type_id", "101");
					intent.putExtra("from", "sdk");
					intent.putExtra("package_name", holder.appDetails.packageName);
					activity.startActivity(intent);
				}
			} else if (action == 1) {
				launchApp(activity);
			}
		} else {
			// While a download is in progress, only a toast is shown and no second update dialog
			// is opened.
			if (StoreConfig.downloading) {
				Toast.makeText(activity, "应用市场正在下载中...",
						Toast.LENGTH_SHORT).show();
			} else {
				if (!activity.updating) {
					// The flag is set before show and cleared afterwards whether show returns or
					// throws, so a failure never leaves it stuck.
					activity.updating = true;
					UpdateInfo info = new UpdateInfo();
					info.versionName = "4.2.2";
					info.downUrl = "http://api.appstore.example/pangea/api/market/market_sdk_apk.apk";
					DialogFragment dialogFragment = new UpdateDialogFragment();
					Bundle data = new Bundle();
					// The dialog gets the UpdateInfo from its arguments under the key "data".
					data.putSerializable("data", info);
					dialogFragment.setArguments(data);
					try {
						// Fragment commits after the state is saved throw IllegalStateException;
						// any such exception is swallowed here.
						dialogFragment.show(activity.getSupportFragmentManager(), "");
						activity.updating = false;
					} catch (Exception e) {
						activity.updating = false;
					}
				}
			}
		}

	}

	final public void launchApp(Context context) {
		final PackageManager pm = context.getPackageManager();
		// A null launch intent, because the package has no launcher entry or is missing, means
		// nothing happens.
		Intent intent = pm.getLaunchIntentForPackage("com.nortator.tvos.appstore");
		if (intent != null) {
			try {
				context.startActivity(pm
						.getLaunchIntentForPackage("com.nortator.tvos.appstore"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
