/*
 * Tracks which guides have already been shown, as a bit mask kept as a decimal string in the
 * "configuration" preferences. The single instance loads the mask once at construction.
 * setHasShowGuide sets one bit and writes the whole mask back at once, so from then on
 * shouldShowGuide returns false for that index, even after a restart.
 */
package com.renmetor.launcher.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.altetro.alibs.debug.Logx;

/**
 * Keeps which guides have been shown as bits in the "runtime.launcher.guide" preference.
 */
public class GuideShowUtil {
    private static GuideShowUtil sInstance;
    private int mProps;
    private SharedPreferences mSharedPreferences;
    private GuideShowUtil(Context context) {
        mSharedPreferences = context.getSharedPreferences("configuration", Context.MODE_PRIVATE);
        String temp = mSharedPreferences.getString("runtime.launcher.guide", "0");
        // An empty or unparsable stored value is treated as "no guide shown yet".
        if (TextUtils.isEmpty(temp)) {
            mProps = 0;
        } else {
            try {
                mProps = Integer.parseInt(temp);
            } catch (NumberFormatException e) {
                mProps = 0;
            }
        }
        Logx.d("GuideShowUtil", "mProps initializating = " + mProps);
    }

    public static GuideShowUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GuideShowUtil(context);
        }
        return sInstance;
    }

    /**
     * For example, set(3, true) turns 0 into 8. Java shifts use
     * only the low 5 bits, so 32 acts like 0.
     */
    private void set(int bitIndex, boolean enabled) {
        if (enabled) {
            mProps = mProps | (1 << bitIndex);
        } else {
            mProps = mProps & ~(1 << bitIndex);
        }
        // Committed synchronously on every change, so the mask is on disk before this method
        // returns.
        mSharedPreferences.edit().putString("runtime.launcher.guide", String.valueOf(mProps)).commit();
        Logx.d("GuideShowUtil", "mProps after set = " + mProps);
    }
    
    private boolean isSet(int bitIndex) {
        return (mProps & (1 << bitIndex)) > 0;
    }

    public boolean shouldShowGuide(int bitIndex) {
        return !isSet(bitIndex);
    }
    
    public void setHasShowGuide(int bitIndex) {
        set(bitIndex, true);
    }
}
