package com.renmetor.livetv.view;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The stream rate last chosen for live TV, kept in the "channel" preferences so it survives a
 * restart. Before any choice the rate is "1300", the default of LiveTvView.
 */
public class LastStreamRate {
	private static final String PREFS_NAME = "channel";
	private static final String KEY_STREAM_RATE = "pref_key_stream_rate";
	private static final String DEFAULT_RATE = "1300";

	private static LastStreamRate sInstance;

	private final SharedPreferences mPrefs;

	private LastStreamRate(Context context) {
		mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized LastStreamRate getInstance(Context context) {
		if (sInstance == null) {
			Context appContext = context.getApplicationContext();
			sInstance = new LastStreamRate(appContext != null ? appContext : context);
		}
		return sInstance;
	}

	public String getRate() {
		return mPrefs.getString(KEY_STREAM_RATE, DEFAULT_RATE);
	}

	/**
	 * A null or empty rate is not stored, so the last real choice stays.
	 */
	public void setRate(String rate) {
		if (rate == null || rate.length() == 0) {
			return;
		}
		mPrefs.edit().putString(KEY_STREAM_RATE, rate).commit();
	}
}
