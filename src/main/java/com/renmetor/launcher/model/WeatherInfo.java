/*
 * Gson-mapped holder of a city name, temperature and weather text, with an icon lookup.
 * getWeatherIcon picks the icon whose R.array.weathers name starts the weather text. It uses day
 * icons from 06:00 to 18:00 and night icons otherwise, and falls back to a fixed default drawable.
 */
package com.renmetor.launcher.model;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import com.google.gson.annotations.SerializedName;
import com.renmetor.launcher.R;
import com.renmetor.launcher.util.LetvLog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WeatherInfo {
	public WeatherInfo() {

	}

	@SerializedName("cityName")
	public String cityName;// 地区
	@SerializedName("temperature")
	public String temperature;// 温度
	@SerializedName("weather")
	public String weather;// 天气
	private String[] mWeathers;

	public Drawable getWeatherIcon(Context context, int dayIconsResid,
			int nightIconsResid) {
		Drawable iconDrawable = null;
		Resources res = context.getResources();

		if (mWeathers == null) {
			mWeathers = res.getStringArray(R.array.weathers);
		}

		// First prefix match wins, because of the break. Only the typed array that is needed is
		// obtained, and it is recycled after its drawable has been read.
		for (int i = 0; i < mWeathers.length; i++) {
			if (weather.startsWith(mWeathers[i])) {
				TypedArray ta = isDay() ? res.obtainTypedArray(dayIconsResid)
						: res.obtainTypedArray(nightIconsResid);
				iconDrawable = ta.getDrawable(i);
				ta.recycle();
				break;
			}
		}
		if (iconDrawable == null) {
			// use default
			iconDrawable = res.getDrawable(R.drawable.actionbar_bg_weather_00);
		}
		return iconDrawable;
	}

	private boolean isDay() {
		SimpleDateFormat sDateFormat = new SimpleDateFormat("kk:mm");
		String date = sDateFormat.format(new Date());
		boolean isDay = true;
		if (date.compareTo("06:00") < 0 || date.compareTo("18:00") > 0) {
			isDay = false;
			LetvLog.d("WeatherInfo: is night!");
		} else {
			LetvLog.d("WeatherInfo: is day!");
		}
		return isDay;
	}
}
