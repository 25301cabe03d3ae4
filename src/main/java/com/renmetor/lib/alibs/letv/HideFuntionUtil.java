/*
 * Offers a screenshot call that always returns null, whatever arguments are given.
 */
package com.renmetor.lib.alibs.letv;

import android.graphics.Bitmap;

public class HideFuntionUtil {
    public static Bitmap screenshot(int width, int height, int minLayer, int maxLayer) {
        return null;
    }
}
