package com.renmetor.launcher.desktop.app;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Content URIs of the app badge table, served by {@link AppItemProvider} under the authority
 * "com.renmetor.launcher.AppBadge". A row holds packageName, className, msgType and msgCount.
 */
public final class AppBadge implements BaseColumns {
	public static final Uri CONTENT_URI = Uri.parse("content://com.renmetor.launcher.AppBadge/app_badge");

	public static final Uri CONTENT_ID_URI_BASE = Uri.parse("content://com.renmetor.launcher.AppBadge/app_badge/");

	/**
	 * "#" matches a numeric row id appended to the base URI.
	 */
	public static final Uri CONTENT_ID_URI_PATTERN = Uri.parse("content://com.renmetor.launcher.AppBadge/app_badge/#");

}
