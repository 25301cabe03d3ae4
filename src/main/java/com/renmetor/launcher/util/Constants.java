/*
 * Holds a shared broadcast action string for showing the float view.
 */
package com.renmetor.launcher.util;

public class Constants {
    public static String ACTION_OPENNI_FLOAT_VIEW_SHOW = "com.letv.openni.float.view.show";
    
}
