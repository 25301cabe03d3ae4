/*
 * Orders apps by a position, then by install time. With firstStart true the position comes from
 * AppLoadUtil's prebuilt table; otherwise it is each app's own itemIndex.
 */
package com.renmetor.launcher.util;

import com.renmetor.launcher.util.AppLoadUtil;
import com.renmetor.lib.alibs.AppInfo;

import java.util.Comparator;

class AppInfoComparator implements Comparator<AppInfo> {
	private boolean isFirst = false;

	AppInfoComparator( final boolean firstStart ) {
		isFirst = firstStart;
	}

	@Override
	public final int compare( final AppInfo one, final AppInfo other ) {
		Integer item1Index, item2Index;
		if ( isFirst ) {
			item1Index = AppLoadUtil.APPS_PREBUILT.get( one.componentName
					.flattenToString( ) );
			item2Index = AppLoadUtil.APPS_PREBUILT.get( other.componentName
					.flattenToString( ) );

		} else {
			item1Index = one.itemIndex;
			item2Index = other.itemIndex;
		}
		// Apps with a position come before apps without one, and two positioned apps compare by
		// position, so 3 sorts before 7. Equal positions return 0 without looking at install time.
		if ( item1Index != null && item2Index != null ) {
			return item1Index.compareTo( item2Index );
		} else if ( item1Index != null && item2Index == null ) {
			return -1;
		} else if ( item1Index == null && item2Index != null ) {
			return 1;
		}
		// Two apps without a position sort by install time, earliest first.
		return Long.valueOf( one.installTime ).compareTo(
				Long.valueOf( other.installTime ) );
	}
}
