/*
 * Abstract base for icons placed on a paged grid. It holds public state that other code reads and
 * writes directly: cell position and span, index, launch intent, package and app names, icon
 * bitmap or resource id, and a recommend flag. Subclasses decide how icon, label, background,
 * badge and recommend tag are shown. The concrete setters here only store values and request no
 * layout or redraw.
 */
package com.renmetor.launcher.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.renmetor.lib.alibs.AppInfo;

public abstract class BasedPagedViewIcon extends RelativeLayout {

	public BasedPagedViewIcon(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BasedPagedViewIcon(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public int mCellX;
	public int mCellY;
	public int mSpanX;
	public int mSpanY;
	public int isSpecial = -1;

	public int index;

	public Intent mIntent;

	public String mPkgName;

	public String mAppName;

	public Bitmap mIconBitmap;

	public int mResId;

	public boolean isRecommend;

	{
		mCellX = 0;
		mCellY = 0;
		mSpanX = 1;
		mSpanY = 1;
	}

	public abstract Bitmap getIcon();

	public abstract void setIcon(Bitmap icon);

	public abstract void setIcon(int resId);

	public abstract String getText();

	public abstract void setText(String text, boolean isAppIcon);

	public abstract Bitmap getBg();

	public abstract void setBg(Bitmap bitmap);

	public abstract void setBg(int resid);

	public abstract void setBadge(AppInfo info);

	public abstract String getBadge();

	public abstract void setRecommendTag(boolean isTag);

	/**
	 * Only stores the four values; nothing here validates them or requests a layout pass.
	 */
	public void setLocation(int cellX, int cellY, int spanX, int spanY) {
		mCellX = cellX;
		mCellY = cellY;

		mSpanX = spanX;
		mSpanY = spanY;
	}

	public void setLaunchIntent(Intent launch) {
		mIntent = launch;
	}

	public void setPkgName(String pkgName, boolean isPkg) {

		mPkgName = pkgName;

	}

}
