/*
 * Builds a desktop settings screen of switchers, each loaded from stored preferences in onCreate
 * and written back when the user changes it. Every switcher reports to onSettingChanged, which
 * dispatches on the view id. The video-background and auto-sort items also send a broadcast 500 ms
 * later, cancelling any one still pending. The decode-mode item is handed to handleMessage through
 * the handler, which saves and announces it. Up and down arrows hint at more content: the down
 * arrow appears when the content is taller than the scroll view, and the scroll callbacks toggle
 * both arrows as the list reaches or leaves its ends.
 */
package com.renmetor.launcher;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.badoo.mobile.util.WeakHandler;
import com.renmetor.launcher.baidu.BaiduPlayerConfigure;
import com.renmetor.launcher.util.PreferenceHelper;
import com.renmetor.launcher.util.StringManager;
import com.renmetor.launcher.widget.DesktopSelectSwitcher;
import com.renmetor.launcher.widget.QSPSwitcher;
import com.renmetor.launcher.widget.ScrollViewEx;
import com.altetro.alibs.aaf.PackageUtil;

public class DesktopSettingActivity extends BaseActivity implements Handler.Callback,
        QSPSwitcher.OnSettingChangedListener, ScrollViewEx.ScrollStateListener {
    private DesktopSelectSwitcher mBgServiceButton;
    private DesktopSelectSwitcher mFgActivityButton;
    private DesktopSelectSwitcher mViedeoBgButton;
    private DesktopSelectSwitcher mDesktopShowButton;
    private DesktopSelectSwitcher mDesktopBackButton;
    private DesktopSelectSwitcher mAutoSortButton;
    private DesktopSelectSwitcher mDecodeModeButton;
    /**
     * Built with this activity as its callback, so messages sent here are handled in
     * handleMessage.
     */
    private WeakHandler mHandler = new WeakHandler(this);
    /**
     * Last posted broadcast task for the video item, kept so a newer change can cancel it before
     * it runs.
     */
    private Runnable mVideoBgRunnable;
    /**
     * Same role as mVideoBgRunnable, for the auto-sort item.
     */
    private Runnable mAutoSortRunnable;
    /**
     * Labels for the desktop-show item; only loaded on non-TV devices.
     */
    private CharSequence[] mCharSequences;

    private RelativeLayout mArrowUpLayout;
    private RelativeLayout mArrowDownLayout;
    private LinearLayout mContentLayout;
    private ScrollViewEx mScrollViewEx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_desktop_setting);
        //仅开机完成
        mBgServiceButton = (DesktopSelectSwitcher) findViewById(R.id.bg_boot_mode);
        mBgServiceButton.setOnSettingChangedListener(this);
        // Switcher value 1 means boot-completed mode is on and 0 means off; onSettingChanged maps
        // it back the same way.
        mBgServiceButton.setValue(Preference.getInstance().getBootCompleted()  ? 1 : 0);
        //开机完成显示后台
        mFgActivityButton = (DesktopSelectSwitcher) findViewById(R.id.bg_boot_completed_bg);
        mFgActivityButton.setOnSettingChangedListener(this);
        mFgActivityButton.setValue(PreferenceHelper.getBootCompletedBg(this));
        // 相信取出并且赋值给对应的设置项目
        
        mViedeoBgButton = (DesktopSelectSwitcher) findViewById(R.id.bg_video_bg);
        mViedeoBgButton.setOnSettingChangedListener(this);
        mViedeoBgButton.setValue(PreferenceHelper.getVideoBackgroundStatus(getApplicationContext()));
        
        mDesktopShowButton = (DesktopSelectSwitcher) findViewById(R.id.bg_desktop_show);
        mDesktopShowButton.setOnSettingChangedListener(this);
        // 电视上选项从索引2开始，其他设备从索引3开始
        if (StringManager.isTv(getApplicationContext())) {
            // A stored final index of 4 shows as value 2 here, and onSettingChanged adds the 2
            // back when saving.
            mDesktopShowButton.setValue(PreferenceHelper.getDesktopFinalIndex(getApplicationContext()) - 2);
        } else {
            mCharSequences = getResources().getStringArray(R.array.desktop_setting_others);
            mDesktopShowButton.setCharSequences(mCharSequences);
            // With the alternative labels the offset is 3, so a stored index of 4 shows as value
            // 1.
            mDesktopShowButton.setValue(PreferenceHelper.getDesktopFinalIndex(getApplicationContext()) - 3);
        }
        

        mDesktopBackButton = (DesktopSelectSwitcher) findViewById(R.id.back_desktop);
        // 本应用为默认桌面时不显示
        if (PackageUtil.isDefaultLauncher(getApplication())) {
            mDesktopBackButton.setVisibility(View.GONE);
        } else {
            // The listener is only set when the item is visible, so back_desktop changes can only
            // arrive through this branch.
            mDesktopBackButton.setOnSettingChangedListener(this);
            // The stored boolean becomes a switcher index (true to 1, false to 0), the inverse of
            // what onSettingChanged saves.
            int oldSettings = Preference.switchToIndex(Preference.getInstance().getBackKey2Exit());
            mDesktopBackButton.setValue(oldSettings);
            mDesktopBackButton.setMenuLabel(StringManager.getText(getApplicationContext(), "back_desktop"));
        }

        //重复点击自动归类
        mAutoSortButton = (DesktopSelectSwitcher) findViewById(R.id.desktop_auto_sort);
        mAutoSortButton.setOnSettingChangedListener(this);
        mAutoSortButton.setValue(PreferenceHelper.getAutoSortByClickRepeat(getApplicationContext()));

        // 解码方式：切换后交给 handleMessage 保存并广播
        mDecodeModeButton = (DesktopSelectSwitcher) findViewById(R.id.decode_mode);
        mDecodeModeButton.setOnSettingChangedListener(this);
        // Defaults to 0 when no decode mode has been stored.
        mDecodeModeButton.setValue(PreferenceHelper.getPreferenceInt(getApplicationContext(), PreferenceHelper.KEY_DECODE_MODE, 0));

        
        mArrowUpLayout = (RelativeLayout) findViewById(R.id.arrow_up_root);
        mArrowDownLayout = (RelativeLayout) findViewById(R.id.arrow_down_root);
        mContentLayout = (LinearLayout) findViewById(R.id.desktop_setting_content_ll);
        mScrollViewEx = (ScrollViewEx) findViewById(R.id.desktop_setting_ll);
        
        // Heights are usually still 0 this early in onCreate, so the posted check below is the
        // common path.
        if (mContentLayout.getHeight() != 0 && mScrollViewEx.getHeight() != 0) {
            if (mContentLayout.getHeight() > mScrollViewEx.getHeight()) {
                mArrowDownLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // 布局尚未测量完成，等到布局后再比较高度
            mArrowDownLayout.post(new Runnable() {
                
                @Override
                public void run() {
                    if (mContentLayout.getHeight() > mScrollViewEx.getHeight()) {
                        mArrowDownLayout.setVisibility(View.VISIBLE);
                    }
                    
                }
            });
        }
        // From here on the four scroll callbacks below drive the arrow visibility.
        mScrollViewEx.setScrollStateListener(this);
    }

    @Override
    public void hideOtherView() {
        // Closes this screen outright, without the return to SettingActivity that onBackPressed
        // performs.
        finish();
    }

    @Override
    public void onSettingChanged(View v, final int index) {
        switch (v.getId()) {
            case R.id.bg_boot_mode:
                // Only index 1 turns boot-completed on; any other index turns it off.
                if (index == 1) {
                    Preference.getInstance().setBootCompleted(true);
                } else {
                    Preference.getInstance().setBootCompleted(false);
                }
                break;
            case R.id.bg_boot_completed_bg:
                PreferenceHelper.setBootCompletedBg(this, index);
                break;
            case R.id.bg_video_bg:
                // The choice is saved at once; only the broadcast waits.
                PreferenceHelper.setVideoBackgroundStatus(getApplicationContext(), index);
                Runnable runnable = new Runnable() {
                    
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        // index is the value captured from this particular change, so the task
                        // that finally runs reflects the last choice made.
                        if (index == PreferenceHelper.VIDEO_BACKGROUND_OFF) {
                            intent.setAction("com.letv.action.destop_video_off");
                        } else {
                            intent.setAction("com.letv.action.destop_video_on");
                        }
                        getApplicationContext().sendBroadcast(intent);
                    }
                };
                // Cancelling the previous task first means quick repeated toggles within 500 ms
                // send one broadcast, for the final value.
                mViedeoBgButton.removeCallbacks(mVideoBgRunnable);
                mVideoBgRunnable = runnable;
                mViedeoBgButton.postDelayed(runnable, 500);                
                break;
            case R.id.bg_desktop_show:
                if (StringManager.isTv(getApplicationContext())) {
                    // Inverse of the offsets applied in onCreate, e.g. TV value 2 is saved as 4
                    // and non-TV value 1 as 4.
                    PreferenceHelper.setDesktopFinalIndex(getApplicationContext(), index + 2);
                } else {
                    PreferenceHelper.setDesktopFinalIndex(getApplicationContext(), index + 3);
                }
                break;
            case R.id.desktop_auto_sort:
                PreferenceHelper.setAutoSortByClickRepeat(getApplicationContext(), index);
                Runnable autoSortRunnable = new Runnable() {
                    
                    @Override
                    public void run() {
                        // Only switching to index 0 sends the broadcast; other values are just
                        // saved.
                        if (index == 0) {
                            Intent intent = new Intent("com.letv.action.auto_sort_by_click_repeat");
                            getApplicationContext().sendBroadcast(intent);
                        }
                    }
                };
                mAutoSortButton.removeCallbacks(mAutoSortRunnable);
                mAutoSortRunnable = autoSortRunnable;
                mAutoSortButton.postDelayed(autoSortRunnable, 500);
                break;
            case R.id.back_desktop:
                // Index 1 becomes true, any other index false.
                boolean backKey2Exit = Preference.indexToSwitch(index);
                Preference.getInstance().setBackKey2Exit(backKey2Exit);
                break;   
            case R.id.decode_mode:
                // Carries the new index in arg1; message code 1 is the one handleMessage matches.
                mHandler.sendMessageDelayed(Message.obtain(null, 1, index, 0), 0);
                break;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        case 1:
            // The chosen index is set on the player configuration first, then that same value is
            // stored and the change is broadcast.
            BaiduPlayerConfigure.useBaiduPlayer = msg.arg1;
            PreferenceHelper.setPreferenceInt(getApplicationContext(), PreferenceHelper.KEY_DECODE_MODE,
                    BaiduPlayerConfigure.useBaiduPlayer);
            getApplicationContext().sendBroadcast(new Intent("com.renmetor.launcher.decode_mode"));
            break;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Leaving opens SettingActivity with focusIndex 0 rather than simply popping back, and
        // this screen is finished.
        Intent intent = new Intent(this, SettingActivity.class);
        intent.putExtra("focusIndex", 0);
        startActivity(intent);
        finish();
    }

    @Override
    public void onScrollMostTop() {
        // At the very top there is nothing above, so the up arrow is hidden while keeping its
        // space.
        mArrowUpLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onScrollFromMostTop() {
        mArrowUpLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onScrollMostBottom() {
        // Mirrors onScrollMostTop for the bottom edge.
        mArrowDownLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onScrollFromMostBottom() {
        mArrowDownLayout.setVisibility(View.VISIBLE);
    }
}
