package com.renmetor.lib.alibs.letv;

import android.view.MotionEvent;

/**
 * Treats every motion event as not a hand motion by always returning false.
 */
public class MotionEventUtil {
    public static boolean isHandMotionEvnet(MotionEvent event) {
        return false;
    }
}
