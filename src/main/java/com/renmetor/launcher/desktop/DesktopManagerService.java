/*
 * Tracks which of desktops 1 to 3 is current, starting from the value saved in preferences and
 * saving each new value set. Left and right switches compute the neighbouring index, store it as
 * nextDesktopIndex and start T2LauncherActivity with the target index in its extras. Switching
 * never changes mCurrentDesktopIndex; that changes only through setCurrentDesktopIndex. A started
 * animated switch records the time so that isSwitching reports true for 1300 ms afterwards.
 */
package com.renmetor.launcher.desktop;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import com.renmetor.launcher.T2LauncherActivity;
import com.renmetor.launcher.util.PreferenceHelper;
import com.altetro.alibs.debug.Logx;

public class DesktopManagerService {
    /**
     * Valid desktop indexes are DESKTOP_INDEX_MIN to DESKTOP_INDEX_MAX inclusive, so 1, 2 and 3.
     */
    static final int DESKTOP_INDEX_MIN = 1;
    static final int DESKTOP_INDEX_MAX = 3;
    
    /**
     * Length in milliseconds of the window in which isSwitching reports true.
     */
    private static final int ANIMATION_TIME = 1300;
    
    static final String TAG = "DesktopManagerService";
    /** 当前面的index值。 */
    private int mCurrentDesktopIndex;
    /** 预跳到的下一个面的 desktop index值。 */
    private int nextDesktopIndex;
    
    /** 桌面是否向右边切换。 */
    private boolean mSwitchForward;
    /** 上一次切换桌面时的时间。 */
    private long mLastAnimateTime;
    /** 当前面是否正在显示 */
    private boolean mCurrentDesktopVisible;
    private Context mContext;
    
    /** 当前播放的频道 */
    private String mChannel = "";
     
    public DesktopManagerService(Context context) {
        mContext = context;
        // Restores the saved index, and the pending index starts equal to it.
        mCurrentDesktopIndex = PreferenceHelper.getDesktopIndex(context);
        nextDesktopIndex = mCurrentDesktopIndex;
        mSwitchForward = true;
    }


    public void setCurrentDesktopIndex(int desktopIndex) {
        Logx.d(TAG, "setCurrentDesktopIndex(desktopIndex=" + desktopIndex + ")");
        mCurrentDesktopIndex = desktopIndex;
        // Saved so that a later instance reads it back in its constructor.
        PreferenceHelper.setDesktopIndex(mContext, desktopIndex);
    }


    public int getCurrentDesktopIndex() {
        Logx.d(TAG, "getCurrentDesktopIndex() = " + mCurrentDesktopIndex + ")");
        return mCurrentDesktopIndex;
    }


    public int getNextDesktopIndex() {
        return nextDesktopIndex;
    }


    public void setNextDesktopIndex(int nextIndex) {
        this.nextDesktopIndex = nextIndex;
    }


    public void setCurrentDesktopVisibility(boolean isVisible) {
        Logx.d(TAG, "setCurrentDesktopVisibility(isVisible=" + isVisible + ")");
        mCurrentDesktopVisible = isVisible;
    }


    public boolean isCurrentDesktopShowed() {
        return mCurrentDesktopVisible;
    }

    private boolean switchToDesktop(Bundle bundle) {
        boolean ret = true;
        Logx.d(TAG, "switchToDesktop(bundle=" + bundle + ")");
        // A missing index yields -1, which fails the range check below and returns false.
        int toDesktopIndex = bundle.getInt("toDesktopIndex", -1); //得到要切换位置的index
        if (toDesktopIndex >= DESKTOP_INDEX_MIN && toDesktopIndex <= DESKTOP_INDEX_MAX) {
            Intent intent = new Intent(mContext, T2LauncherActivity.class);
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a Context that is not an
            // Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent.putExtras(bundle);
            try {
                mContext.startActivity(intent);
                // Only animated switches, and only after startActivity returned without throwing,
                // start the isSwitching window.
                if (bundle.getBoolean("extraWithAnim", false)) {
                    mLastAnimateTime = SystemClock.elapsedRealtime();
                }
            } catch (ActivityNotFoundException ex) {
                Logx.w(TAG, "Can't find specified desktop activity.", ex);
                ret = false;
            } catch (Exception ex) {
                Logx.w(TAG, "Error while switching to specified desktop.", ex);
                ret = false;
            }
        } else {
             Logx.w(TAG, "Invalid desktop index: " + toDesktopIndex);
             ret = false;
        }
        return ret;
    }

    public boolean switchToLeftDesktop() {
        boolean ret = false;
        Logx.d(TAG, "switchToLeftDesktop(): mCurrentDesktopIndex=" + mCurrentDesktopIndex
                + ", DESKTOP_INDEX_MIN=" + DESKTOP_INDEX_MIN
                + ", DESKTOP_INDEX_MAX=" + DESKTOP_INDEX_MAX);
        // nextDesktopIndex is overwritten before the bound check. From desktop 1 it becomes 0, so
        // no activity starts and false is returned, but 0 stays stored.
        nextDesktopIndex = mCurrentDesktopIndex - 1;
        if (nextDesktopIndex >= DESKTOP_INDEX_MIN) { 
            mSwitchForward = false;
            
            Bundle bundle = new Bundle();
            bundle.putInt("toDesktopIndex", nextDesktopIndex);
            bundle.putBoolean("extraWithAnim", true);
            ret = switchToDesktop(bundle);
        }
        return ret;
    }


    public boolean switchToRightDesktop() {
        boolean ret = false;
        Logx.d(TAG, "switchToRightDesktop(): mCurrentDesktopIndex=" + mCurrentDesktopIndex
                + ", DESKTOP_INDEX_MIN=" + DESKTOP_INDEX_MIN
                + ", DESKTOP_INDEX_MAX=" + DESKTOP_INDEX_MAX);
        // From desktop 3 this gives 4, which exceeds DESKTOP_INDEX_MAX, so false is returned and 4
        // stays stored as the next index.
        nextDesktopIndex = mCurrentDesktopIndex + 1;
        if (nextDesktopIndex <= DESKTOP_INDEX_MAX) {
            mSwitchForward = true;
            
            Bundle bundle = new Bundle();
            bundle.putInt("toDesktopIndex", nextDesktopIndex);
            bundle.putBoolean("extraWithAnim", true);
            ret = switchToDesktop(bundle);
        }
        return ret;
    }


    public boolean isSwitching() {
        long now = SystemClock.elapsedRealtime();
        Logx.d(TAG, "isSwitching(): currentTime=" + now
                + ", lastAnimateTime=" + mLastAnimateTime
                + ", ANIMATION_TIME=" + ANIMATION_TIME);
        // An animated switch at 10000 ms makes this true at 11000 (difference 1000 < 1300) and
        // false from 11300 onward.
        return now - mLastAnimateTime < ANIMATION_TIME;
    }


    public void setCurrentPlayChannel(String channel) {
        // Only stored; no other code here reads it.
        mChannel = channel;
    }

}
