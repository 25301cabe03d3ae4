/*
 * Shows a full-screen, focusable popup with the details of one search result. One instance and one
 * PopupWindow are kept in static fields. getInstace creates both on demand, setData picks and
 * installs the content layout, and showWindow displays it. closeWindow dismisses the window and
 * drops both references, so the next getInstace builds new ones. setData has to run before
 * showWindow because showWindow reads mData and mCurView.
 */
package com.renmetor.launcher.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.renmetor.launcher.R;
import com.renmetor.launcher.model.SearchResult;
import com.renmetor.launcher.util.AppUtil;
import com.renmetor.launcher.util.NetworkCheckUtil;
import com.renmetor.launcher.util.QSPToast;

public class DetailPopupWindow {
    private static final String TAG = "DetailPopupWindow";
    private static DetailPopupWindow mDPW;
    private Context mCon;
    private View mRootView;
    private static PopupWindow mWindow;
    private SearchResult.Data mData;
    private DetailBaseClass mCurView;

    private DetailPopupWindow(Context con, View rootView) {
        mCon = con;
        this.mRootView = rootView;
    }

    /**
     * The context and root view are used only when the instance is first created. Later calls
     * return the existing instance with the earlier values, whatever arguments are passed.
     */
    public static DetailPopupWindow getInstace(Context con, View rootView) {
        if (mDPW == null) {
            mDPW = new DetailPopupWindow(con, rootView);
        }
        if (mWindow == null) {
            initWindow();
        }
        return mDPW;
    }

    public static void initWindow() {
        mWindow = new PopupWindow(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mWindow.setFocusable(true);
        mWindow.setBackgroundDrawable(new BitmapDrawable());
        mWindow.setAnimationStyle(R.style.AnimationPopup);
    }

    public void setData(SearchResult.Data data) {
        if (data != null) {
            mData = data;
            mCurView = null;
            // Category "1", "2" or "5" gets the teleplay layout. Any other value, including a null
            // category, gets the generic layout. For example, "3" gives DetailOtherLayout.
            if (mData.category != null && (mData.category.equals("1") || mData.category.equals("2") || mData.category.equals("5"))) {
                mCurView = new DetailTeleplayLayout(mCon);
            } else {
                mCurView = new DetailOtherLayout(mCon);
            }
            // A new content view is built on every call, replacing the one shown before.
            mWindow.setContentView(mCurView);
        }
    }

    public void showWindow(OnDismissListener l) {
        mWindow.setOnDismissListener(l);

        // Results in this category open their URL in the browser and the popup is never shown,
        // although the dismiss listener was still set above.
        if ("special_singer".equals(mData.categoryName)) {
            AppUtil.openDefaultBrower(mCon, mData.url);
        } else {
            if (NetworkCheckUtil.checkNetWork(mCon)) {
                mWindow.showAtLocation(mRootView, Gravity.CENTER, 0, 0);
                // Loading the detail starts only once the window is on screen. With no network,
                // neither the window nor the detail load happens, and a toast is shown instead.
                mCurView.getDetail(mData);
            } else {
                QSPToast.makeText(mCon, mCon.getResources().getString(R.string.network_error), 0).show();
            }
        }

    }

    /**
     * This is static so it can be called without an instance. After it, getInstace has to be
     * called again before setData or showWindow.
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
