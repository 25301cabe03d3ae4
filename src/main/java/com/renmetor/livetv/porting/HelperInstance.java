/*
 * Picks one MediaPlayerInterface implementation for the device and keeps returning it. getHelper
 * probes with Class.forName for two picture-manager classes and checks the model string, then
 * chooses MediaPlayerHelper_Air, MediaPlayerHelper_40 or the plain MediaPlayerHelper and caches
 * that choice in mMediaPlayerInterface.
 */
package com.renmetor.livetv.porting;

import android.os.Build;

import com.altetro.alibs.debug.Logx;

public class HelperInstance {
    private static HelperInstance mHelperInstance;
    private static String TAG = HelperInstance.class.getSimpleName();
    /**
     * Exact Build.MODEL value that selects MediaPlayerHelper_40, but only when the second probed
     * class is also present.
     */
    private static String LETV_40 = "Android TV on MStar Amber3";
    private MediaPlayerInterface mMediaPlayerInterface;

    private HelperInstance() {
    }

    public static HelperInstance getInstance() {
        if (mHelperInstance == null) {
            mHelperInstance = new HelperInstance();
        }
        return mHelperInstance;
    }

    public MediaPlayerInterface getHelper() {
        // Probing runs only on the first call; later calls return the cached helper.
        if (mMediaPlayerInterface == null) {
            Logx.d(TAG, "Product.getProductName()=" + Build.MODEL);
            Class<?> picManager = null;
            try {
                picManager = Class.forName("com.mstar.android.tvapi.common.PictureManager");
                mMediaPlayerInterface = MediaPlayerHelper_Air.getInstance();
                Logx.d(TAG, " com.mstar.android.tvapi.common.PictureManager ");
            } catch (ClassNotFoundException e) {
                try {
                    picManager = Class.forName("com.tvos.common.PictureManager");
                    if (LETV_40.equals(Build.MODEL)) {
                        mMediaPlayerInterface = MediaPlayerHelper_40.getInstance();
                    }
                    Logx.d(TAG, " com.tvos.common.PictureManager ");
                } catch (ClassNotFoundException e1) {
                }
            } finally {
                // This finally block supplies MediaPlayerHelper whenever neither probe assigned a
                // helper, including when the second class exists but the model does not match, so
                // the result is never null.
                Logx.d(TAG, " mMediaPlayerInterface=" + mMediaPlayerInterface + " picManager=" + picManager);
                if (mMediaPlayerInterface == null) {
                    mMediaPlayerInterface = MediaPlayerHelper.getInstance();
                }
            }
        }

        return mMediaPlayerInterface;
    }
}
