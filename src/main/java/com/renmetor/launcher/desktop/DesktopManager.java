/*
 * Process-wide facade over one DesktopManagerService, created lazily from the first context passed
 * in. Each call forwards to the service, and all but setNextDesktopIndex catch any exception and
 * fall back to a default: 2 for indexes, false for booleans, and nothing for setters. The switch
 * and isSwitching calls also log the call and any exception.
 */
package com.renmetor.launcher.desktop;

import android.content.Context;

import com.altetro.alibs.debug.Logx;

public class DesktopManager {
    private static DesktopManager sDesktopManager;
    private DesktopManagerService mDm;
    /**
     * Not synchronized; the first context used builds the service, and later contexts are ignored.
     */
    public static DesktopManager get(Context ctx) {
        if (sDesktopManager == null) {
            sDesktopManager = new DesktopManager(ctx);
        }
        
        return sDesktopManager;
    }
    
    private DesktopManager(Context ctx) {
        mDm = new DesktopManagerService(ctx);
    }

    /**
     * 指定并保存当前显示到那一个面的index。
     * @param desktopIndex 当前使用的桌面的index值。
     */
    public void setCurrentDesktopIndex(int desktopIndex) {
        try {
            // Any failure is swallowed, so callers cannot tell whether the index was stored.
            mDm.setCurrentDesktopIndex(desktopIndex);
        } catch (Exception e) {
            
        }
    }

    /**
     * 获取保存的显示的那一个面的index值。
     * @return 保存的桌面index值。
     */
    public int getCurrentDesktopIndex() {
        // The fallback DESKTOP_INDEX_MIN + 1 equals 2, the middle of the 1..3 range.
        int ret = DesktopManagerService.DESKTOP_INDEX_MIN + 1;
        try {
            ret = mDm.getCurrentDesktopIndex();
        } catch (Exception e) {
            
        }
        return ret;
    }
    
    /**
     * 记录预切换到的其他面的index值。
     */
    public int getNextDesktopIndex() {
        // Same fallback of 2 when the service call throws.
        int ret = DesktopManagerService.DESKTOP_INDEX_MIN + 1;
        try {
            ret = mDm.getNextDesktopIndex();
        } catch (Exception e) {
            
        }
        return ret;
    }


    /**
     * 设置保存预切换到的其他面的index值。
     * @param nextIndex 需要记录的index值
     */
    public void setNextDesktopIndex(int nextIndex) {
        // The only method without a try block; any exception reaches the caller.
        mDm.setNextDesktopIndex(nextIndex);
    }


    /**
     * 设置当前面的显示/隐藏状态。
     * @param isVisible 设置桌面是否显示。true为显示，false为隐藏。
     */
    public void setCurrentDesktopVisibility(boolean isVisible) {
        try {
            mDm.setCurrentDesktopVisibility(isVisible);
        } catch (Exception e) {
            
        }
    }

    /**
     * 获取当前桌面是否显示。
     * @return true显示，false不显示。
     */
    public boolean isCurrentDesktopShowed() {
        // Reports hidden when the service call throws.
        boolean ret = false;
        try {
            ret = mDm.isCurrentDesktopShowed();
        } catch (Exception e) {
            
        }
        return ret;
    }


    /**
     * 切换到左侧的那一个面.
     * @return 如果能成功切到左侧的面返回true, 不能则返回false.
     */
    public boolean switchToLeftDesktop() {
        Logx.d("DesktopManager", "switchToLeftDesktop()");
        boolean ret = false;
        try {
            // Returns false both when the service refuses the switch and when it throws; only the
            // thrown case is logged as an error.
            ret = mDm.switchToLeftDesktop();
        } catch (Exception ex) {
            Logx.e("DesktopManager", "switchToLeftDesktop()", ex);
        }
        return ret;
    }


    /**
     * 切换到右侧的那一个面。
     * @return 如果能成功切到右侧的面返回true, 不能则返回false.
     */
    public boolean switchToRightDesktop() {
        Logx.d("DesktopManager", "switchToRightDesktop()");
        boolean ret = false;
        try {
            ret = mDm.switchToRightDesktop();
        } catch (Exception ex) {
            Logx.e("DesktopManager", "switchToRightDesktop()", ex);
        }
        return ret;
    }
    

    /**
     * 判断当前桌面是否在切换。
     * @return true 正在切换, false 没有正在切换
     */
    public boolean isSwitching() {
        Logx.d("DesktopManager", "isSwitching()");
        boolean ret = false;
        try {
            // Reports not switching if the service call throws.
            ret = mDm.isSwitching();
        } catch (Exception ex) {
            Logx.e("DesktopManager", "isSwitching()", ex);
        }
        return ret;
    }
    

    /**
     * 保存当前正在播放的频道的channel id.
     * @param channel 当前正在播放的频道channel.
     */
    public void setCurrentPlayChannel(String channel) {
        Logx.d("DesktopManager", "set current channel : " + channel);
        try {
            // Failures are swallowed; the channel is only stored by the service.
            mDm.setCurrentPlayChannel(channel);
        } catch (Exception e) {
        
        }
    }
}
