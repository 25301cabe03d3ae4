/*
 * Shows one entry of the home indicator: an icon taken from the indicatorIcon XML attribute,
 * between an up arrow and a down arrow. setSelected marks the icon and decides which arrows to
 * show from the apps pager's current page. An arrow only turns visible while the current desktop
 * index is 3.
 */
package com.renmetor.launcher.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renmetor.launcher.R;
import com.renmetor.launcher.desktop.DesktopManager;
import com.renmetor.launcher.desktop.app.AppsCustomizePagedView;

public class HomeIndicatorItem extends LinearLayout{

    private int mResId;
    private ImageView mDownImage;
    private ImageView mUpImage;
    private ImageView mIconImage;
    private AppsCustomizePagedView mAppsCustomizePagedView;

    public HomeIndicatorItem(Context context) {
        // Passes null attrs straight to super, so mResId stays 0 and the icon keeps whatever image
        // the layout gives it.
        super(context, null);
        init();
    }

    public HomeIndicatorItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeIndicatorItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.IndocatorItem);
        mResId = a.getResourceId(R.styleable.IndocatorItem_indicatorIcon, 0);// 没有指定属性就是0
        a.recycle();
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_indicator_item, this);
        setOrientation(VERTICAL);
        mUpImage = (ImageView) findViewById(R.id.up_image);
        mDownImage = (ImageView) findViewById(R.id.down_image);
        mIconImage = (ImageView) findViewById(R.id.indicator_image);
        if (mResId != 0) {// 如果指定了图片资源
            mIconImage.setImageResource(mResId);
        }

    }

    /**
     * Returns without any change when the root hierarchy has no view with id vericalTabHost.
     * Example: on page 0 of three pages, the up arrow is hidden and the down arrow shown; with a
     * single page, both are hidden.
     */
    public void setSelected(boolean selected, boolean showUpDown) {
        mAppsCustomizePagedView = (AppsCustomizePagedView) getRootView().findViewById(
                R.id.vericalTabHost);
        if (mAppsCustomizePagedView == null) {
            return;
        }

        if (selected) {
            mIconImage.setSelected(true);

        } else {
            mIconImage.setSelected(false);
        }
            // Arrows are shown when the caller asks for them or when the icon is selected;
            // otherwise both are hidden.
            if (showUpDown || (mIconImage.isSelected())) {
                showDownImage();
                showUpImage();
                if (mAppsCustomizePagedView.getCurrentPage() == 0) {
                    hideUpImage();
                }
                if (mAppsCustomizePagedView.getCurrentPage() == (mAppsCustomizePagedView
                        .getPageCount() - 1)) {
                    hideDownImage();
                }
            } else {
                hideDownImage();
                hideUpImage();
            }
    }

    public void hideUpImage() {
        mUpImage.setVisibility(View.INVISIBLE);
    }

    /**
     * Outside desktop index 3 this leaves the arrow's visibility unchanged, so a hidden arrow
     * stays hidden.
     */
    public void showUpImage() {
        if(DesktopManager.get(getContext()).getCurrentDesktopIndex() == 3){
            mUpImage.setVisibility(View.VISIBLE);
        }
    }

    public void hideDownImage() {
        mDownImage.setVisibility(View.INVISIBLE);
    }

    public void showDownImage() {
        if(DesktopManager.get(getContext()).getCurrentDesktopIndex() == 3){
            mDownImage.setVisibility(View.VISIBLE);
        }
    }

}
