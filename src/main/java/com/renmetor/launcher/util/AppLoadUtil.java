/*
 * Keeps a static table that maps flattened component names to fixed display positions, and sorts
 * app lists with AppInfoComparator. The private constructor fills the table once, when the class
 * creates its singleton during initialization. The first access to the class, including the
 * comparator's read of APPS_PREBUILT, therefore populates the table before it is used.
 * replaceIndexbyKey moves a position from one component name to another.
 */
package com.renmetor.launcher.util;

import com.renmetor.lib.alibs.AppInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public final class AppLoadUtil {
	/**
	 * Keys use the package/class form from ComponentName.flattenToString, which is the form the
	 * comparator looks up.
	 */
	final static HashMap<String, Integer> APPS_PREBUILT = new HashMap<String, Integer>( );
	private static final Object mDockLock = new Object( );
	/**
	 * This is declared after APPS_PREBUILT so the map already exists when this initializer runs
	 * the constructor; swapping the two declarations would fill a null map.
	 */
	private static final AppLoadUtil mInstance = new AppLoadUtil( );

	private AppLoadUtil( ) {
		sortAPP( );
	}

	public static AppLoadUtil getInstance( ) {
		return mInstance;
	}

	/**
	 * Moves the position stored under srcKey to destKey, overwriting any position destKey already
	 * had. If srcKey is absent, get returns null and unboxing it into an int throws
	 * NullPointerException. The catch turns that into a log line and leaves the table unchanged.
	 */
	public static void replaceIndexbyKey( final String srcKey,
			final String destKey ) {
		try {
			final int index = APPS_PREBUILT.get( srcKey );
			APPS_PREBUILT.remove( srcKey );
			APPS_PREBUILT.put( destKey, index );
		} catch ( final Exception e ) {
			LetvLog.d( "Get value from APPS_PREBUILT before put" );
		}
	}

	private void sortAPP( ) {
		// index++ gives each entry the next position in the order written: the first key gets 1,
		// the second gets 2, and so on. Reordering these calls changes the display order, and a
		// repeated key would keep only its later position.
		int index = 1;
		APPS_PREBUILT.put(
				"com.renmetor.launcher/com.renmetor.launcher.SettingActivity", index++ );
		APPS_PREBUILT.put(
				"com.renmetor.launcher/com.renmetor.launcher.memoryclean.MemoryMainActivity",
				index++ );
		APPS_PREBUILT.put( "com.letv.tv/com.letv.tv.player.PlayActivity",
				index++ );
		APPS_PREBUILT.put(
				"com.letv.tvos.gamecenter/com.letv.tvos.gamecenter.SplashActivity",
				index++ );
		APPS_PREBUILT.put(
				"com.android.browser/com.android.browser.BrowserActivity",
				index++ );
		APPS_PREBUILT
				.put( "com.letv.thememanager/com.letv.thememanager.NewMainActivity",
						index++ );
		APPS_PREBUILT
				.put( "com.letv.tvos.appstore/com.letv.tvos.appstore.ui.SplashActivity",
						index++ );
		APPS_PREBUILT
				.put( "com.letv.systemupgrade/com.letv.systemupgrade.SystemUpgradeActivity",
						index++ );
		APPS_PREBUILT.put( "com.letv.leso/com.letv.leso.WelcomeActivity",
				index++ );
		APPS_PREBUILT
				.put( "com.letv.helper.main/com.letv.helper.main.LetvHelperActivity",
						index++ );
		APPS_PREBUILT
				.put( "com.letv.t2.globalsetting/com.letv.t2.globalsetting.GlobalSettingActivity",
						index++ );
		APPS_PREBUILT.put(
				"com.android.gallery3d/com.android.gallery3d.app.Gallery",
				index++ );
		APPS_PREBUILT
				.put( "com.letv.letvmediacenter/com.letv.letvmediacenter.MediaExplorerTabActivity",
						index++ );
		APPS_PREBUILT
				.put( "com.letv.filemanager/com.letv.filemanager.FileExplorerTabActivity",
						index++ );
		APPS_PREBUILT
				.put( "com.letv.downloads/com.letv.downloads.ui.activity.DownloadCqsdActivity",
						index++ );
		APPS_PREBUILT.put( "com.letv.weather/com.letv.weather.WeatherActivity",
				index++ );
		APPS_PREBUILT.put(
				"com.letv.calendar/com.letv.calendar.CalendarActivity",
				index++ );
		APPS_PREBUILT.put( "com.letv.camera/com.letv.camera.CameraActivity",
				index++ );
		APPS_PREBUILT
				.put( "com.letv.t2.account/com.letv.t2.account.activity.AccountGuideActivity",
						index++ );
		APPS_PREBUILT
				.put( "com.letv.downloads/com.letv.downloads.ui.activity.DownloadCenterActivity",
						index++ );
		APPS_PREBUILT.put( "com.letv.message/com.letv.message.MainActivity",
				index++ );
		APPS_PREBUILT.put(
				"com.android.browser/com.android.browser.ShowBookMarksActivity",
				index++ );
		APPS_PREBUILT.put( "com.letv.feedback/com.letv.feedback.FeedbackActivity",
				index++ );
		APPS_PREBUILT.put(
				"com.letv.videohistory/com.letv.videohistory.MainActivity",
				index++ );
		APPS_PREBUILT.put(
				"com.letv.guidescreeninfo/com.letv.qrcode.GuideActivity",
				index++ );
		APPS_PREBUILT.put(
				"com.letv.multiscreen/com.letv.qrcode.MultiScreenActivity",
				index++ );
		APPS_PREBUILT.put(
				"com.letv.tv/com.letv.tv.activity.MusicActivity",
				index++ );
		APPS_PREBUILT.put(
				"com.renmetor.launcher/com.renmetor.launcher.RecommendAppSlot",
				index++ );
		APPS_PREBUILT.put(
				"com.jiajia.kiss/com.jiajia.kiss.StartActivity",
				index++ );
		APPS_PREBUILT.put(
				"com.douban.radio/com.douban.radio.Welcome",
				index++ );
		APPS_PREBUILT.put(
				"st.com.xiami/st.com.xiami.activity.LoadingActivity",
				index++ );
		APPS_PREBUILT.put(
				"com.tencent.QQVideo/com.tencent.QQVideo.Login.SplashScreen",
				index++ );
		APPS_PREBUILT.put(
				"com.ichano.athome.avstv/com.ichano.athome.avstv.Loading",
				index++ );
		APPS_PREBUILT.put(
				"android.videoapp18/android.videoapp.VideoApp",
				index++ );
	}

	/**
	 * Sorts apps in place, using the table's positions when first is true and each app's itemIndex
	 * otherwise. Collections.sort is stable, so apps the comparator ties keep their input order.
	 */
	public final void sort( final List<AppInfo> apps, final boolean first ) {
		Collections.sort( apps, new AppInfoComparator( first ) );
	}
}
