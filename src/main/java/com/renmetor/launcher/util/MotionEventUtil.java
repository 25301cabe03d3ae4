/*
 * Holds one static check on a MotionEvent, which reports false for every event.
 */
package com.renmetor.launcher.util;

import android.view.MotionEvent;

public class MotionEventUtil {

    public static boolean isHandMotionEvnet(MotionEvent event) {
        return false;
    }
}
