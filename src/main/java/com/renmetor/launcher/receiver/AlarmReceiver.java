/*
 * Reacts to system clock broadcasts and to its own alarm and download broadcasts. Date, time,
 * timezone and init events refresh weather through DataManager and rebuild the alarms: two
 * day/night alarms at 06:00 and 18:00 that only refresh weather, and a new-day alarm just after
 * midnight in GMT+8 that updates the channel list. Download-finished broadcasts show system-level
 * dialogs offering to install the launcher upgrade or a recommended app. The context from the
 * latest broadcast is kept in mCon for the dialogs and their click handlers.
 */
package com.renmetor.launcher.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.letv.infrastructure.version.VersionJson;
import com.renmetor.launcher.app.ICCUtil;
import com.renmetor.launcher.upgrade.FileDownloadUtil;
import com.renmetor.launcher.upgrade.UpgradeManager;
import com.renmetor.launcher.util.DataManager;
import com.renmetor.launcher.widget.DefinedDialog;
import com.renmetor.weather.R;
import com.altetro.alibs.aaf.PackageUtil;
import com.altetro.alibs.debug.Logx;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class AlarmReceiver extends BroadcastReceiver{
	private static String TAG = "AlarmReceiver";
	/**
	 * Upgrade dialog; a visible one is dismissed before a new one is built.
	 */
	DefinedDialog dialog;
	/**
	 * Context of the most recent broadcast, used later by dialog button handlers.
	 */
	private Context mCon;
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent!=null){
			mCon=context;
			Logx.d(TAG, "DayNightReceiver:   "+intent.getAction());
			if(Intent.ACTION_DATE_CHANGED.equals(intent.getAction())){
				DataManager.getInstance(context).notifyWeatherChanged();
				setAlarm(context);
			}else if(Intent.ACTION_TIME_CHANGED.equals(intent.getAction())){
				DataManager.getInstance(context).notifyWeatherChanged();
				setAlarm(context);
			}else if(Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())){
				DataManager.getInstance(context).notifyWeatherChanged();
				setAlarm(context);
			}else if("com.renmetor.action.alarm.init".equals(intent.getAction())){
				DataManager.getInstance(context).notifyWeatherChanged();
				setAlarm(context);
			}else if("com.renmetor.action.alarm.day_night".equals(intent.getAction())){
				DataManager.getInstance(context).notifyWeatherChanged();
			}else if("com.renmetor.action.alarm.new_day".equals(intent.getAction())){
				ICCUtil.startUpdateChannelList(context);
			}
			else if("com.renmetor.action.download.finish".equals(intent.getAction())){
				showInstallTip();
			}else if("com.renmetor.action.recomend.download.finish".equals(intent.getAction())){
				String apkUrl=intent.getStringExtra("recommend_apk_url");
				String appName=intent.getStringExtra("recommend_apk_name");
				// An empty or missing URL shows no dialog, since the APK path is derived from it.
				if(!TextUtils.isEmpty(apkUrl)){
					showInstallRecomendTip(apkUrl,appName);
				}
			}
		}
	}
	DefinedDialog mRecommendDialog;
	
	private void showInstallRecomendTip(final String apkUrl,String appName) {
		Logx.d(TAG, "--showInstallRecomendTip--");
		if (mRecommendDialog != null && mRecommendDialog.isShowing()) {
			mRecommendDialog.dismiss();
		}
		mRecommendDialog = new DefinedDialog(mCon, R.style.dialog);
		// The name is wrapped in double quotes before formatting, e.g. Foo becomes "Foo"; a
		// missing name gives "null".
		mRecommendDialog.setMessage(String.format(mCon.getString(R.string.upgrade_install), "\"" + appName + "\""));
		mRecommendDialog.setPositiveButton(R.string.ok, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Logx.d(TAG, "--onClick--file=" + apkUrl);
				mRecommendDialog.dismiss();
				// Installs the file that FileDownloadUtil maps the download URL to.
				PackageUtil.install(mCon, new FileDownloadUtil(mCon).getApkPath(apkUrl));
			}
		});
		mRecommendDialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mRecommendDialog.dismiss();
			}
		});
		// A dialog from a receiver context has no activity window, so it needs a system alert
		// window type to be shown.
		mRecommendDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		mRecommendDialog.show();
	}
	
	private void showInstallTip() {
		Logx.d(TAG, "--showInstallTip--");
		final VersionJson info = UpgradeManager.getInstance(mCon).getUpgradeInfo();
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = new DefinedDialog(mCon, R.style.dialog);
		// app_name and upgrade_install are joined into one format string, and the version fills
		// its placeholder.
		dialog.setMessage("" + String.format(mCon.getString(R.string.app_name) + mCon.getString(R.string.upgrade_install), info.getVersion()));
		// Update value "2" makes the upgrade mandatory: the dialog can't be dismissed with back,
		// and cancelling finishes the launcher.
		if ("2".equals(info.update)) {
			dialog.setCancelable(false);
		} else {
			dialog.setCancelable(true);
		}
		dialog.setPositiveButton(R.string.ok, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Logx.d(TAG, "--onClick--file=" + info.getUrl());
				dialog.dismiss();
				// Opens the downloaded APK with the package installer; NEW_TASK is required
				// because the context is not an activity.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				Uri file = Uri.fromFile(new File(new FileDownloadUtil(mCon).getApkPath(info.getUrl())));
				intent.setDataAndType(file, "application/vnd.android.package-archive");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mCon.startActivity(intent);
				// Then asks the launcher to finish via broadcast.
				Intent finishBroadcast = new Intent("com.renmetor.launcher.action.FINISH_LAUNCHER");
				mCon.sendBroadcast(finishBroadcast);
			}
		});
		dialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if ("2".equals(info.update)) {
					Intent finishBroadcast = new Intent("com.renmetor.launcher.action.FINISH_LAUNCHER");
					mCon.sendBroadcast(finishBroadcast);
				}
				dialog.dismiss();
			}
		});
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
	}
	
	/**
	 * Cancels first so repeated clock events don't stack alarms. Request codes 0 and 1 keep the
	 * two day/night PendingIntents distinct; with the same code the 18:00 set would replace the
	 * 06:00 alarm.
	 */
	private void setAlarm(Context context) {
		cancelAlarm(context);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent("com.renmetor.action.alarm.day_night");
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		am.set(AlarmManager.RTC, calculateAlarm("06:00"), pi);
		am.set(AlarmManager.RTC, calculateAlarm("18:00"), PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT));
		intent = new Intent("com.renmetor.action.alarm.new_day");
		pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		am.set(AlarmManager.RTC, calculateDateChanged(), pi);
	}
	
	/**
	 * Rebuilds PendingIntents equal to those set in setAlarm (same action and request code 0),
	 * which is how AlarmManager identifies the alarms to cancel.
	 */
	private void cancelAlarm(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent("com.renmetor.action.alarm.day_night");
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		am.cancel(pi);
		intent = new Intent("com.renmetor.action.alarm.new_day");
		pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		am.cancel(pi);
	}
	
	/**
	 * Returns today's date with the given kk:mm clock time in the device timezone, e.g. "18:00" at
	 * 09:30 gives today 18:00:00.000. The date stays today even if that time has passed. Returns 0
	 * if parsing fails.
	 */
	private long calculateAlarm(String timeOfDay) {
		SimpleDateFormat sdf = new SimpleDateFormat("kk:mm");
		long newAlarm = 0;
		try {
			// Parsing yields that time on the epoch day; only its hour, minute, second and
			// millisecond are copied onto now.
			Date d = sdf.parse(timeOfDay);
			Calendar pattern = Calendar.getInstance();
			pattern.setTimeInMillis(d.getTime());
			Calendar now = Calendar.getInstance();
			now.setTimeInMillis(System.currentTimeMillis());
			now.set(Calendar.HOUR_OF_DAY, pattern.get(Calendar.HOUR_OF_DAY));
			now.set(Calendar.MINUTE, pattern.get(Calendar.MINUTE));
			now.set(Calendar.SECOND, pattern.get(Calendar.SECOND));
			now.set(Calendar.MILLISECOND, pattern.get(Calendar.MILLISECOND));
			Logx.d(TAG, "DayNightReceiver:" + now.getTime().toLocaleString());
			newAlarm = now.getTimeInMillis();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return newAlarm;
	}
	
	/**
	 * Returns the first second of tomorrow in GMT+8: today's 23:59:00.000 there plus 61 seconds,
	 * e.g. 23:59:00 + 61 s = 00:00:01 next day. Returns 0 if parsing fails.
	 */
	private long calculateDateChanged() {
		SimpleDateFormat sdf = new SimpleDateFormat("kk:mm");
		long newAlarm = 0;
		try {
			Date d = sdf.parse("23:59");
			Calendar pattern = Calendar.getInstance();
			pattern.setTimeInMillis(d.getTime());
			// Fixed to GMT+8, unlike calculateAlarm, which uses the device timezone; pattern is
			// read in the device timezone, where the parse put 23:59.
			Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
			now.setTimeInMillis(System.currentTimeMillis());
			now.set(Calendar.HOUR_OF_DAY, pattern.get(Calendar.HOUR_OF_DAY));
			now.set(Calendar.MINUTE, pattern.get(Calendar.MINUTE));
			now.set(Calendar.SECOND, pattern.get(Calendar.SECOND));
			now.set(Calendar.MILLISECOND, pattern.get(Calendar.MILLISECOND));
			// 60000 ms plus 1000 ms moves 23:59:00 past midnight by one second.
			now.setTimeInMillis(now.getTimeInMillis() + 1000 * 60 + 1000);
			Logx.d(TAG, "calculateDateChanged:" + now.getTime().toLocaleString());
			newAlarm = now.getTimeInMillis();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return newAlarm;
	}
}
