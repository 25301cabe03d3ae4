/*
 * Holds two model-name constants and returns the device model string from Build.MODEL.
 */
package com.renmetor.launcher.util;

import android.os.Build;

public class Product {
    public static final String MODEL_SKYWORTH = "Skyworth";
    public static final String MODEL_LENOVO = "ideatv A21";
    public static String getProductName() {
        return Build.MODEL;
    }
}
