/*
 * Parses a weather JSON object into an immutable Weather holding current conditions, a current
 * DayInfo and up to seven forecast days. createWeatherInfo reads the top-level current fields,
 * then walks forecast.weather, turning each entry's date, high, low and day/night sub-objects into
 * a DayInfo. Today's DayInfo is then assembled from the first forecast day's type plus the current
 * wind values. Any exception during parsing makes the factory return null, so callers must handle
 * a null result.
 */
package com.renmetor.launcher.model;

import android.content.Context;

import com.renmetor.launcher.R;
import com.renmetor.launcher.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class Weather {
	private static final String TAG = "WeatherInfo";

	// The weather
	private static final String KEY_CURRENT_DATE = "currentTime";
	private static final String KEY_WEATHER = "weather";
	private static final String KEY_WEN_DU = "wendu";
	private static final String KEY_FENG_XIANG = "fengxiang";
	private static final String KEY_FENG_LI = "fengli";
	private static final String KEY_SHI_DU = "shidu";
	private static final String KEY_UPDATE_TIME = "updatetime";

	// The weather's day info
	private static final String KEY_DATE = "date";
	private static final String KEY_HIGH = "high";
	private static final String KEY_LOW = "low";
	private static final String KEY_DAY = "day";
	private static final String KEY_NIGHT = "night";
	private static final String KEY_TYPE = "type";

	private static final String KEY_CITY = "city";
	private static final String KEY_FORECAST = "forecast";

	private String mCurrentDate;
	private String mCurrentWendu;
	private String mCurrentFX;
	private String mCurrentShidu;
	private String mPublishTime;
	private String mCity;
	private String mCurrentFL;
	private DayInfo[] mWeekDays;
	private DayInfo mCurrentDay;

	public Weather(String city, String currentWendu, String currentFX,
			String currentFL, String currentShidu, String publishTime,
			String currentDate, DayInfo currentDay, DayInfo[] weekDays) {
		this.mCity = city;
		this.mCurrentWendu = currentWendu;
		this.mCurrentFX = currentFX;
		this.mCurrentFL = currentFL;
		this.mCurrentShidu = currentShidu;
		this.mPublishTime = publishTime;
		this.mCurrentDate = currentDate;
		this.mCurrentDay = currentDay;
		this.mWeekDays = weekDays;
	}

	/**
	 * Expects keys city, wendu, fengxiang, fengli, shidu, updatetime and currentTime at the top
	 * level and a forecast object holding a weather array; a missing forecast or day/night object
	 * makes getJSONObject throw, which the catch turns into null.
	 */
	public static Weather createWeatherInfo(JSONObject jsonObject) {
		try {
			if (jsonObject != null) {
				String cityName = JsonUtil.getJSONString(jsonObject, KEY_CITY);
				String currentTemperature = JsonUtil.getJSONString(jsonObject,
						KEY_WEN_DU);
				String currentWind = JsonUtil.getJSONString(jsonObject,
						KEY_FENG_XIANG);
				String currentFengli = JsonUtil.getJSONString(jsonObject,
						KEY_FENG_LI);
				String currentHumidity = JsonUtil.getJSONString(jsonObject,
						KEY_SHI_DU);
				String publishTime = JsonUtil.getJSONString(jsonObject,
						KEY_UPDATE_TIME);
				String currentDate = JsonUtil.getJSONString(jsonObject,
						KEY_CURRENT_DATE);
				JSONObject forecast = jsonObject.getJSONObject(KEY_FORECAST);
				if (forecast == null) {
					return null;
				}
				JSONArray weather = forecast.getJSONArray(KEY_WEATHER);

				// Fixed seven slots; slots past the number of forecast entries stay null and are
				// returned as null by getDayInWeek.
				final DayInfo[] weekDays = new DayInfo[7];
				String date, high, low, dayType, dayWind, dayFengli, nightType, nightWind, nightFengli;
				JSONObject day, night;
				for (int i = 0; i < weather.length(); i++) {
					JSONObject daja = weather.getJSONObject(i);
					date = JsonUtil.getJSONString(daja, KEY_DATE);
					high = JsonUtil.getJSONString(daja, KEY_HIGH);
					low = JsonUtil.getJSONString(daja, KEY_LOW);

					// Each forecast entry must contain both a day and a night object, whose type,
					// fengxiang and fengli fill the day and night halves of its DayInfo.
					day = daja.getJSONObject(KEY_DAY);
					night = daja.getJSONObject(KEY_NIGHT);

					dayType = JsonUtil.getJSONString(day, KEY_TYPE);
					dayWind = JsonUtil.getJSONString(day, KEY_FENG_XIANG);
					dayFengli = JsonUtil.getJSONString(day, KEY_FENG_LI);

					nightType = JsonUtil.getJSONString(night, KEY_TYPE);
					nightWind = JsonUtil.getJSONString(night, KEY_FENG_XIANG);
					nightFengli = JsonUtil.getJSONString(night, KEY_FENG_LI);

					weekDays[i] = new DayInfo(date, dayType, dayWind, dayFengli,
							nightType, nightWind, nightFengli, high, low);
				}
				// Needs at least one forecast entry: with an empty array weekDays[0] is null, this
				// line throws and the method returns null. Date, high and low are left empty, both
				// halves use today's day type, and wind comes from the current values rather than
				// the forecast.
				DayInfo currentDay = new DayInfo("", weekDays[0].mTypeDay,
						currentWind, currentFengli, weekDays[0].mTypeDay,
						currentWind, currentFengli, "", "");
				Weather info = new Weather(cityName, currentTemperature,
						currentWind, currentFengli, currentHumidity,
						publishTime, currentDate, currentDay, weekDays);
				return info;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public String getCity() {
		return mCity;
	}

	public String getCurrentTemperature() {
		return mCurrentWendu;
	}

	/**
	 * Returns the hour before the first colon, e.g. "08:30" gives 8; with no colon, or a colon at
	 * index 0, it returns 0. A non-numeric hour part throws NumberFormatException.
	 */
	public int getPublishTime() {
		int index = mPublishTime.indexOf(":");
		String hour = "0";
		if (index > 0) {
			hour = mPublishTime.substring(0, index);
		}
		return Integer.parseInt(hour);
	}

	public DayInfo getCurrentDay() {
		return mCurrentDay;
	}

	public String getHumidity() {
		return mCurrentShidu;
	}

	/**
	 * Null only when no forecast array was set; otherwise valid indexes are 0 to length-1 (0 to 6
	 * here), and anything else throws IllegalArgumentException.
	 */
	public DayInfo getDayInWeek(int index) {
		if (mWeekDays == null) {
			return null;
		} else if (index < 0 || index > mWeekDays.length - 1) {
			throw new IllegalArgumentException();
		} else {
			return mWeekDays[index];
		}
	}

	public static class DayInfo {

		private String mDate;
		String mTypeDay;
		private String mFengxiangDay;
		private String mFengliDay;
		private String mTypeNight;
		private String mFengxiangNight;
		private String mFengliNight;
		private String mHigh;
		private String mLow;

		public DayInfo(String date, String typeDay, String windDay,
				String fengliDay, String typeNight, String windNight,
				String fengliNight, String high, String low) {
			this.mDate = date;
			this.mTypeDay = typeDay;
			this.mFengxiangDay = windDay;
			this.mFengliDay = fengliDay;
			this.mTypeNight = typeNight;
			this.mFengxiangNight = windNight;
			this.mFengliNight = fengliNight;
			this.mHigh = high;
			this.mLow = low;
		}

		public String getWind() {
			return mFengxiangDay;
		}

		public String getImageTitle(Context context) {
			String condi = mTypeDay;
			// When the day type contains the weather_zhuan resource string, only the text before
			// it is kept, so "A" + zhuan + "B" yields "A".
			int index = mTypeDay.indexOf(context.getString(R.string.weather_zhuan));
			if (index != -1) {
				condi = mTypeDay.substring(0, index);
			}
			return condi == null ? context.getResources().getString(
					R.string.unknown) : condi;
		}

	}
}
