/*
 * Lays out the row of home indicator items and highlights the one that matches the current desktop
 * index. mFormerImage holds the highlighted item between calls. updateHomeIndicator deselects it,
 * picks the next item by index and selects that item, with arrows only for index 3. Index 2 also
 * schedules the whole layout to hide after five seconds, and index 3 shows the layout again if it
 * is gone.
 */
package com.renmetor.launcher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.renmetor.launcher.R;
import com.renmetor.launcher.desktop.DesktopManager;
import com.renmetor.launcher.util.ProductUtil;
import com.renmetor.launcher.util.StringManager;

public class HomeIndicatorLayout extends LinearLayout {

    private HomeIndicatorItem mSearchImage;
    private HomeIndicatorItem mSignalImage;
    private HomeIndicatorItem mAppImage;
    private HomeIndicatorItem mLiveImage;
    private HomeIndicatorItem mFormerImage;
    private boolean mHideSignalImage;
    private boolean mHasHide = false;

    public HomeIndicatorLayout(Context context) {
        this(context, null);
    }

    public HomeIndicatorLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeIndicatorLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(getContext()).inflate(R.layout.view_indicator_layout, this);
        mHideSignalImage = ProductUtil.hideSignalImage(context);
        if (mHideSignalImage && mSignalImage != null) {
            mSignalImage.setVisibility(GONE);
        }
        mSearchImage = (HomeIndicatorItem) findViewById(R.id.search_image);
        mLiveImage = ((HomeIndicatorItem) findViewById(R.id.live_image));
        mAppImage = (HomeIndicatorItem) findViewById(R.id.app_image);
        // The live item starts out highlighted and is the one the first update deselects.
        mFormerImage = mLiveImage;
        mLiveImage.setSelected(true, false);
        int padding = (int) getContext().getResources().getDimension(
                R.dimen.indicator_layout_padding);
        setPadding(0, 0, 0, 0);
        setGravity(Gravity.CENTER_VERTICAL);

        // The search item is hidden unless StringManager reports a TV device.
        if(!StringManager.isTv(getContext())){
            mSearchImage.setVisibility(GONE);
        }
    }

    public void updateHomeIndicator() {
        DesktopManager desktopManager = DesktopManager.get(getContext());
        final int index = desktopManager.getCurrentDesktopIndex();
        if (mFormerImage != null) {
            mFormerImage.setSelected(false, false);
        }
        
        // Cancels any pending auto-hide, so a timer left by an earlier index 2 cannot hide the
        // layout after switching to another desktop.
        removeCallbacks(mHideRunnable); 

        boolean UpDown = false;
        // Example: index 3 selects the app item with arrows and shows the layout if it is gone.
        // Any index outside 0 to 3 keeps the previous item, which was just deselected and is
        // selected again without arrows.
        switch (index) {
        case 0:
            mFormerImage = mSignalImage;
            break;

        case 1:
            mFormerImage = mSearchImage;
            break;

        case 2:
            mFormerImage = mLiveImage;
            //show for 5 seconds
            postDelayed(mHideRunnable, 5000);
            break;

        case 3:
            mFormerImage = mAppImage;
            UpDown = true;
            if (getVisibility() == GONE) {
                show();
            }
            break;
        default:
            break;
        }
        if (mFormerImage != null) {
            mFormerImage.setSelected(true, UpDown);
        }

    }

    
    
    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
    
    /**
     * Posted only for index 2 and removed at the start of each update.
     */
    private Runnable mHideRunnable = new Runnable(){
        @Override
        public void run() {
            hide(); 
        }
    };
    
    
}
