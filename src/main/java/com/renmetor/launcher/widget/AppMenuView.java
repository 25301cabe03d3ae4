/*
 * Popup menu of three text items (move, folder, uninstall) shown over a VerticalPagedView to start
 * one of the page's icon-editing modes. show() records the page and folder flag, focuses the move
 * item and tells MoveController the menu is open; hide() clears that flag and may hand focus back
 * to the page. An async scan of the page's apps decides whether uninstall is offered and recolours
 * that item. Focus changes drive the shared FocusView highlight, and key handling keeps D-pad
 * focus inside the menu.
 */
package com.renmetor.launcher.widget;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renmetor.gems.R;
import com.renmetor.launcher.util.MoveController;
import com.renmetor.lib.alibs.AppInfo;
import com.renmetor.lib.alibs.widget.ToastUtil;
import com.altetro.alibs.aaf.PackageUtil;

public class AppMenuView extends LinearLayout implements View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener {
	private TextView mAppMove;
	private TextView mCreateFolder;
	private TextView mAppUninstall;
	private boolean isInFolder = false;
	private VerticalPagedView mPage;
	private FocusView mFocusView;
	private boolean canUninstall = false;

	public AppMenuView(Context context) {
		super(context);
	}

	public AppMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AppMenuView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mAppMove = (TextView) findViewById(R.id.app_move);
		mAppMove.setOnFocusChangeListener(this);
		mAppMove.setOnClickListener(this);
		mAppMove.setOnKeyListener(this);
		mCreateFolder = (TextView) findViewById(R.id.create_folder);
		mCreateFolder.setOnFocusChangeListener(this);
		mCreateFolder.setOnClickListener(this);
		mCreateFolder.setOnKeyListener(this);
		mAppUninstall = (TextView) findViewById(R.id.app_uninstall);
		mAppUninstall.setOnFocusChangeListener(this);
		mAppUninstall.setOnClickListener(this);
		mAppUninstall.setOnKeyListener(this);
		mFocusView = (FocusView) getRootView().findViewById(R.id.focus_view);
	}

	/**
	 * Must run after attach because it uses the child views, and page must be non-null because the
	 * scan and every click use it.
	 */
	public void show(VerticalPagedView page, boolean isInFolder) {
		if (isInFolder) {
			mCreateFolder.setText(R.string.menu_create_icon_folde);
		} else {
			mCreateFolder.setText(R.string.menu_folde_appmenu);
		}
		this.isInFolder = isInFolder;

		mPage = page;
		mAppMove.requestFocus();
		setVisibility(View.VISIBLE);
		MoveController.getMoveController().setMenuViewShown(true);
		// Runs last so the scan sees the new page; until it finishes, canUninstall keeps its value
		// from the previous show.
		judgeApps4Uninstall();
	}

	/**
	 * 判断mPage中是否含有第三方应用，需要异步处理，
	 */
	private void judgeApps4Uninstall() {
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				// An item counts only if itemType is 1, it is not a system app and it is not this
				// app's own package; the first such item ends the scan with true, and an empty
				// list gives false.
				for (AppInfo app : mPage.getAppsList()) {
					if (app.itemType == 1
							&& !PackageUtil.isSystemApp(getContext(),
									app.packageName)
							&& !getContext().getPackageName().equals(app.packageName)) {
						return true;
					}
				}
				return false;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// Runs on the UI thread, so changing the item's colour here is allowed.
				canUninstall = result;
				if (canUninstall) {
					// Copying the move item's colours makes an available uninstall look like the
					// other items.
					mAppUninstall.setTextColor(mAppMove.getTextColors());
				} else {
					mAppUninstall.setTextColor(getResources().getColor(
							R.color.app_menu_text_uninstall));
				}
			}

		}.execute();
	}

	/**
	 * With isRequestFocus true the page's last-focused item gets focus back; the MoveController
	 * flag is cleared either way.
	 */
	public void hide(boolean isRequestFocus) {
		setVisibility(View.GONE);
		if (isRequestFocus) {
			mPage.requestLastFocus();
		}
		MoveController.getMoveController().setMenuViewShown(false);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = true;
		// Only the first down event of Back or Menu closes the menu and is consumed; repeats, up
		// events and other keys go through normal dispatch.
		if (event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
			case KeyEvent.KEYCODE_MENU:
				hide(true);
				break;
			default:
				result = super.dispatchKeyEvent(event);
				break;
			}
		} else {
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}

	@Override
	public void onFocusChange(final View v, boolean hasFocus) {
		// If the highlight is already showing on a TextView anchor it moves across to v; otherwise
		// it is anchored to v, deferred with post when v has zero width or height because it has
		// not been laid out yet.
		if (hasFocus) {
			v.setSelected(true);
			mFocusView.showAppMenuFocus();
			if (mFocusView.isShown() && mFocusView.getAnthorView() instanceof TextView) {
				mFocusView.moveFocus(v);
			} else if (v.getWidth() == 0 || v.getHeight() == 0) {
				post(new Runnable() {
					@Override
					public void run() {
						mFocusView.setAnthorView(v);
					}
				});
			} else {
				mFocusView.setAnthorView(v);
			}
		} else {
			v.setSelected(false);
			// Losing focus hides the highlight; the next item to gain focus shows it again through
			// showAppMenuFocus.
			mFocusView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_move:
			mPage.entryMoveIconMode();
			hide(true);
			break;
		case R.id.create_folder:
			if (isInFolder) {
				// A folder holding exactly 12 apps counts as full, so adding is refused with a
				// toast and the menu stays open.
				if (mPage.getAppsList().size() == 12) {
					ToastUtil.makeText(getContext(), R.string.app_folder_full, Toast.LENGTH_SHORT).show();
					return;
				}
				mPage.entryAddIconToFolderMode();
				// hide(false) does not restore the page's last focus, leaving focus to the
				// add-to-folder mode.
				hide(false);
			} else {
				mPage.entryNewFolderMode();
				hide(true);
			}
			break;
		case R.id.app_uninstall:
			// When the scan found nothing removable the menu stays open and a toast explains why,
			// worded for a folder or for a page.
			if (canUninstall) {
				mPage.entryUninstallIconMode();
				hide(true);
			} else {
				if (isInFolder) {
					ToastUtil.makeText(getContext(), getResources().getString(R.string.create_dir_no_app), Toast.LENGTH_LONG).show();
				} else {

					ToastUtil.makeText(getContext(), getResources().getString(R.string.page_no_app), Toast.LENGTH_LONG).show();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Returning true consumes the key so focus cannot leave the menu: up from the move item,
		// down from the uninstall item, and left or right from any item.
		boolean resault = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			if (R.id.app_move == v.getId()) {
				resault = true;
			}
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			if (R.id.app_uninstall == v.getId()) {
				resault = true;
			}
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			resault = true;
			break;
		}
		return resault;
	}
}
