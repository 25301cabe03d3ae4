/*
 * Content URIs for the launcher's app_item table, with BaseColumns supplying the _ID column name
 * for rows addressed by the "#" pattern.
 */
package com.renmetor.launcher.desktop.app;

import android.net.Uri;
import android.provider.BaseColumns;

public final class AppItem implements BaseColumns {
	public static final Uri CONTENT_URI = Uri.parse("content://com.renmetor.launcher.AppItem/app_item");

	public static final Uri CONTENT_ID_URI_BASE = Uri.parse("content://com.renmetor.launcher.AppItem/app_item/");

	public static final Uri CONTENT_ID_URI_PATTERN = Uri.parse("content://com.renmetor.launcher.AppItem/app_item/#");

}
