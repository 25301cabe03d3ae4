/*
 * Turns one JSON weather response into current conditions, a forecast array of up to seven days
 * and a map of named indices. createWeatherInfo reads the top-level fields and builds one DayInfo
 * per entry in forecast.weather. It derives today's DayInfo from the first entry's daytime type
 * plus the current wind, and collects zhishus.zhishu into name-to-[value, detail] lists. Any parse
 * failure makes it return null instead of a partial object. DayInfo turns its raw strings into
 * display text by comparing them with string resources from the passed Context.
 */
package com.renmetor.weather.model;

import android.content.Context;

import com.renmetor.weather.R;
import com.renmetor.weather.util.Utils;
import com.renmetor.weather.util.WeatherUtils;
import com.altetro.alibs.debug.Logx;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeatherInfo {
	private String mCity;

	private DayInfo mCurrentDay;

	private String mCurrentDate;

	private String mCurrentFX;

	private String mCurrentFL;

	private String mCurrentWendu;

	private String mCurrentShidu;

	private String mPublishTime;

	private DayInfo[] mWeekDays;

	/**
	 * Maps each index name to a two-item list, value first and detail second. The constructor
	 * replaces this default map with its argument.
	 */
	private HashMap<String, List<String>> mIndexInfo = new HashMap<String, List<String>>();

	public WeatherInfo(String city, String wendu, String fengxiang, String fengli, String shidu, String publishTime, String currentDate, DayInfo currentDay, DayInfo[] weekDays, HashMap<String, List<String>> indexInfo) {
		this.mCity = city;
		this.mCurrentWendu = wendu;
		this.mCurrentFX = fengxiang;
		this.mCurrentFL = fengli;
		this.mCurrentShidu = shidu;
		this.mPublishTime = publishTime;
		this.mCurrentDate = currentDate;
		this.mCurrentDay = currentDay;
		this.mWeekDays = weekDays;
		this.mIndexInfo = indexInfo;
	}

	/**
	 * getJSONObject throws for a missing key, so a missing forecast or zhishus object also ends in
	 * the catch and a null result.
	 */
	public static WeatherInfo createWeatherInfo(JSONObject weatherData) {
		WeatherInfo info = null;
		if (weatherData != null) {
			try {
				String city = Utils.getJSONString(weatherData, "city");
				String wendu = Utils.getJSONString(weatherData, "wendu");
				String fengxiang = Utils.getJSONString(weatherData, "fengxiang");
				String fengli = Utils.getJSONString(weatherData, "fengli");
				String shidu = Utils.getJSONString(weatherData, "shidu");
				String updateTime = Utils.getJSONString(weatherData, "updatetime");
				String currentTime = Utils.getJSONString(weatherData, "currentTime");

				JSONObject forecast = weatherData.getJSONObject("forecast");
				if (forecast != null) {
					JSONArray weather = forecast.getJSONArray("weather");
					// Has seven fixed slots. Fewer forecast entries leave the later slots null,
					// and an eighth entry throws ArrayIndexOutOfBoundsException, which the catch
					// turns into a null result.
					DayInfo[] weekWeathInfo = new DayInfo[7];
					for (int index = 0; index < weather.length(); index++) {
						JSONObject dayInfo = weather.getJSONObject(index);
						String date = Utils.getJSONString(dayInfo, "date"); // 日期
						String hightTemperature = Utils.getJSONString(dayInfo, "high");// 最高气温
						String lowTemperature = Utils.getJSONString(dayInfo, "low");// 最低气温

						JSONObject day = dayInfo.getJSONObject("day");
						JSONObject night = dayInfo.getJSONObject("night");

						String typeday = Utils.getJSONString(day, "type"); // 白天天气类型
						String fengxiangday = Utils.getJSONString(day, "fengxiang"); // 白天风向
						String fengliday = Utils.getJSONString(day, "fengli"); // 白天风力

						String typenight = Utils.getJSONString(night, "type");
						String fengxiangnight = Utils.getJSONString(night, "fengxiang");
						String fengliNight = Utils.getJSONString(night, "fengli");

						weekWeathInfo[index] = new DayInfo(date, typeday, fengxiangday, fengliday, typenight, fengxiangnight, fengliNight, hightTemperature, lowTemperature);
					}
					// Today takes the first forecast day's daytime type for both day and night,
					// uses the top-level wind for both halves, and leaves the date and
					// temperatures empty. An empty forecast leaves slot 0 null, so this line
					// throws and the method returns null.
					DayInfo today = new DayInfo("", weekWeathInfo[0].mTypeDay, fengxiang, fengli, weekWeathInfo[0].mTypeDay, fengxiang, fengli, "", "");
					HashMap<String, List<String>> indexInfo = new HashMap<String, List<String>>();

					JSONObject zhishus = weatherData.getJSONObject("zhishus");
					if (zhishus != null) {
						JSONArray zhishuArry = zhishus.getJSONArray("zhishu");
						for (int index = 0; index < zhishuArry.length(); index++) {
							List<String> indexItem = new ArrayList<String>();
							JSONObject indexObj = zhishuArry.getJSONObject(index);
							String indexName = Utils.getJSONString(indexObj, "name");
							String indexValue = Utils.getJSONString(indexObj, "value");
							String indexDetail = Utils.getJSONString(indexObj, "detail");
							indexItem.add(indexValue);
							indexItem.add(indexDetail);
							// A repeated index name overwrites the earlier entry.
							indexInfo.put(indexName, indexItem);
						}
					}
					info = new WeatherInfo(city, wendu, fengxiang, fengli, shidu, updateTime, currentTime, today, weekWeathInfo, indexInfo);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return info;
	}

	public String getCity() {
		return mCity;
	}

	public String getCurrentTemperature() {
		return mCurrentWendu;
	}

	/**
	 * WeatherUtils.formatDate converts the raw "currentTime" string into the returned long.
	 */
	public long getCurrentDate() {
		return WeatherUtils.formatDate(mCurrentDate);
	}
	
	/**
	 * Returns the number before the first ":" in "updatetime", so "14:30" gives 14. With no ":" or
	 * a ":" at position 0 it returns 0. A non-numeric prefix throws NumberFormatException.
	 */
	public int getPublishTime(){
		int index = mPublishTime.indexOf(":");
		String time = "0";
		if(index > 0){
			time = mPublishTime.substring(0,index);
		}
		return Integer.parseInt(time);
	}
	
	/**
	 * Date.getHours gives the hour, 0 to 23, in the device's default time zone. The date and the
	 * hour are each logged before returning.
	 */
	public static int getCurrentHour() {
	    long date = System.currentTimeMillis();
	    Date now = new Date(date);
	    Logx.d("WeatherInfo","======= current date==="+now);
	    int hour =  now.getHours();
	    Logx.d("WeatherInfo","======= current date==="+hour);
	    return hour;
	}
	
	public DayInfo getCurrentDay() {
		return mCurrentDay;
	}

	public String getHumidity() {
		return mCurrentShidu;
	}

	/**
	 * Returns null when no week array was set, and throws IllegalArgumentException for an index
	 * outside 0 to length-1. A slot within range can still be null when fewer than seven days were
	 * parsed.
	 */
	public DayInfo getDayInWeek(int index) {
		if (mWeekDays == null) {
			return null;
		} else if (index < 0 || index > (mWeekDays.length - 1)) {
			throw new IllegalArgumentException();
		}
		return mWeekDays[index];
	}

	public HashMap<String, List<String>> getIndexInfo() {
		return mIndexInfo;
	}

	/**
	 * Holds one forecast day as raw strings. The display getters that take a Context compare these
	 * strings against resource text.
	 */
	public static class DayInfo {

		private String mDate;

		private String mTypeDay;

		private String mFengxiangDay;

		private String mFengliDay;

		private String mTypeNight;

		private String mFengxiangNight;

		private String mFengliNight;

		private String mHigh;

		private String mLow;

		public DayInfo(String date, String type_day, String fengxiang_day, String fengli_day, String type_night, String fengxiang_night, String fengli_night, String high, String low) {
			this.mDate = date;
			this.mTypeDay = type_day;
			this.mFengxiangDay = fengxiang_day;
			this.mFengliDay = fengli_day;
			this.mTypeNight = type_night;
			this.mFengxiangNight = fengxiang_night;
			this.mFengliNight = fengli_night;
			this.mHigh = high;
			this.mLow = low;
		}

		/**
		 * Keeps the text after each label, joins the two with "/" and removes spaces. With labels
		 * H and L, "H 28" and "L 18" give "28/18". Returns "" when a label is missing or a computed
		 * start falls outside its string.
		 */
		public String getTemperature(Context context) {
			String hightDes = context.getString(R.string.weather_high_temp);
			String lowDes = context.getString(R.string.weather_low_temp);
			int highPos = mHigh.indexOf(hightDes);
			int lowPos = mLow.indexOf(lowDes);
			int highIndex = highPos + hightDes.length();
			int lowIndex = lowPos + lowDes.length();
			String temperature = "";

			// Requiring the start to be below the length also rejects a label at the very end,
			// which has no text after it.
			if (highPos != -1 && lowPos != -1 && (highIndex > 0 && highIndex < mHigh.length()) && (lowIndex > 0 && lowIndex < mLow.length())) {
				temperature = mHigh.substring(highIndex) + "/" + mLow.substring(lowIndex);
			}
			temperature = temperature.replace(" ", "");
			return temperature;
		}

		/**
		 * When the day and night types differ (ignoring case) and the day type lacks the separator
		 * string S, it returns day + S + night. A night type that holds S contributes only its
		 * part before S, so day "A" and night "BSC" give "ASB". In every other case it returns the
		 * day type unchanged.
		 */
		public String getWeatherDes(Context context) {
			String weatherDes = mTypeDay;
			String weatherToWeather = context.getString(R.string.weather_to_weather);
			if (!mTypeDay.equalsIgnoreCase(mTypeNight) && mTypeDay.indexOf(weatherToWeather) == -1) {
				// not contain "转"
				if (mTypeNight.indexOf(weatherToWeather) == -1) {
					weatherDes = mTypeDay + weatherToWeather + mTypeNight;
				} else {
					int nightindex = mTypeNight.indexOf(weatherToWeather);
					weatherDes = mTypeDay + weatherToWeather + mTypeNight.substring(0, nightindex);
				}
			}
			return weatherDes;
		}

		/**
		 * Only the daytime wind direction is exposed, and the night fields have no getter.
		 */
		public String getWind() {
			return mFengxiangDay;
		}

		/**
		 * Replaces the value with the light resource string when it equals the breeze resource
		 * string, ignoring case; any other value is returned as is.
		 */
		public String getWindSpeed(Context context) {
			String fengliDay = mFengliDay;
			if (context.getString(R.string.weather_fengli_breeze).equalsIgnoreCase(mFengliDay)) {
				fengliDay = context.getString(R.string.weather_fengli_light);
			}
			return fengliDay;
		}

		/**
		 * Keeps the day type up to the separator string, so "ASB" gives "A". A type without the
		 * separator is returned whole, and one that starts with it gives "".
		 */
		public String getImageTitle(Context context) {
			String imageTitle = mTypeDay;
			String weatherToWeather = context.getString(R.string.weather_to_weather);
			int index = imageTitle.indexOf(weatherToWeather);
			if (index != -1) {
				imageTitle = mTypeDay.substring(0, index);
			}
			return imageTitle;
		}

	}
}
