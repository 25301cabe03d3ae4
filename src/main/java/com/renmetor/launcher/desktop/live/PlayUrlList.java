/*
 * Declares an empty class with no fields or methods.
 */
package com.renmetor.launcher.desktop.live;

public class PlayUrlList {

}
