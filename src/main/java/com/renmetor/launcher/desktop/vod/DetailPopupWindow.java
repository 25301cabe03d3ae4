/*
 * Holds one shared full-screen popup that shows details for a selected search result. getInstace
 * creates the singleton and the popup on demand. setData picks a content layout from the item's
 * category and installs it. showWindow then either opens the default browser for one category name
 * or shows the popup and asks the layout to load details. The instance and the popup are static,
 * so closeWindow must run before a different Context or root view can take effect.
 */
package com.renmetor.launcher.desktop.vod;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.renmetor.lib.alibs.systemservice.ConnectivityUtil;
import com.renmetor.lib.alibs.systemservice.QspPackageUtil;
import com.renmetor.lib.alibs.widget.ToastUtil;
import com.altetro.video.search.SearchJson;

public class DetailPopupWindow {

	private Context mCon;
	private View mRootView;
	private DetailBaseClass mCurView;
	private SearchJson.Data mData;

	/**
	 * Static so that it survives between getInstace calls; closeWindow nulls it, and the next
	 * getInstace rebuilds it.
	 */
	private static PopupWindow mWindow;

	private static DetailPopupWindow mDPW;

	private DetailPopupWindow(Context con, View view) {
		mCon = con;
		mRootView = view;
	}

	/**
	 * Only the first call's Context and view are kept, and later calls ignore their arguments. The
	 * popup is still recreated here if closeWindow cleared it.
	 */
	public static DetailPopupWindow getInstace(Context con, View view) {
		if (mDPW == null) {
			mDPW = new DetailPopupWindow(con, view);
		}

		if (mWindow == null) {
			initWindow();
		}

		return mDPW;
	}

	public static void initWindow() {
		mWindow = new PopupWindow(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mWindow.setFocusable(true);
		mWindow.setBackgroundDrawable(new BitmapDrawable());
		mWindow.setAnimationStyle(2131231057);
	}

	/**
	 * Null input leaves the previous data and layout in place. Categories "1", "2" and "5" get the
	 * teleplay layout; anything else, including null, gets the other layout, so category "3" gives
	 * DetailOtherLayout. Call getInstace first, because mWindow is used directly.
	 */
	public void setData(SearchJson.Data data) {
		if (data == null)
			return;
		mData = data;
		mCurView = null;
		if (data.category != null && (
				(data.category.equals("1")) ||
				(data.category.equals("2")) ||
				(data.category.equals("5")) )) {
			mCurView = new DetailTeleplayLayout(mCon);
		} else {
			mCurView = new DetailOtherLayout(mCon);
		}
		mWindow.setContentView(mCurView);
	}

	public void showWindow(PopupWindow.OnDismissListener dismiss) {
		mWindow.setOnDismissListener(dismiss);
        // The category name check runs before the network check. In that case the dismiss listener
        // is attached but the popup never shows. Call setData first, because mData is read here.
        if ("special_singer".equals(mData.categoryName)) {
            QspPackageUtil.launcherDefaultBrowser(mCon, mData.url);
        } else {
		    if (ConnectivityUtil.isConnected(mCon)) {
			    mWindow.showAtLocation(mRootView, Gravity.CENTER, 0, 0);
			    mCurView.getDetail(mData);
		    } else {
			    // When offline, only a short toast appears; the popup stays hidden and no details
			    // are requested.
			    ToastUtil.makeText(mCon,
					    mCon.getResources().getString(2131099959), Toast.LENGTH_SHORT).show();
		    }
        }
	}

	/**
	 * Dismissing a shown popup fires the listener set in showWindow. Both statics are then
	 * cleared, so the next getInstace builds a fresh instance and a fresh popup.
	 */
	public static void closeWindow() {
		if (mWindow != null) {
			mWindow.dismiss();
			mWindow = null;
		}
		if (mDPW != null) {
			mDPW = null;
		}
	}
}
