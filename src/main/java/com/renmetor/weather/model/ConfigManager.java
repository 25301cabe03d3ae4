/*
 * Keeps a single shared instance that stores the chosen place in system settings, caches weather,
 * PM and city-version data in default shared preferences, and holds two city lists. The first
 * getInstance call builds it from WeatherApp.getApplication(), or from the passed context when
 * that gives null, and fills the municipality list from string resources. parseCityData replaces
 * the PM city list from a JSON "cities" array and, when that yields nothing, loads the bundled
 * asset pmcitydata.txt and parses it through the same method.
 */
package com.renmetor.weather.model;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.renmetor.weather.R;
import com.renmetor.weather.WeatherApp;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigManager {

	private static ConfigManager mInstance = null;

	private Context mContext;

	private ContentResolver mContentResolver;

	private SharedPreferences mSharedPreferences;

	private List<String> mMunicipality = new ArrayList<>();

	private List<String> mPmCitys = new ArrayList<String>();

	private ConfigManager() {

	}

	/**
	 * With both the application and the passed context null, the getContentResolver call below
	 * throws NullPointerException.
	 */
	private ConfigManager(Context context) {
		mContext = WeatherApp.getApplication();
		if (mContext == null && context != null) {
			mContext = context;
		}
		mContentResolver = mContext.getContentResolver();
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);

		mMunicipality.add(mContext.getString(R.string.weather_beijing));
		mMunicipality.add(mContext.getString(R.string.weather_shanghai));
		mMunicipality.add(mContext.getString(R.string.weather_tianjin));
		mMunicipality.add(mContext.getString(R.string.weather_chongqing));
	}

	/**
	 * Later calls ignore the context argument because the instance already exists.
	 */
	public static ConfigManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new ConfigManager(context);
		}
		return mInstance;
	}

	/**
	 * Clears the list first, so each call replaces the cities rather than appending to them. A
	 * null object or an empty array leads to the asset fallback, but a missing "cities" key throws
	 * JSONException to the caller before any fallback. Example: {"cities":["a","b"]} leaves the
	 * list as [a, b].
	 */
	public void parseCityData(JSONObject citydata) throws JSONException {
		mPmCitys.clear();
		if (citydata != null) {

			JSONArray cities = citydata.getJSONArray("cities");
			if (cities.length() > 0) {
				for (int index = 0; index < cities.length(); index++) {
					mPmCitys.add(cities.getString(index));
				}
			}
		}
		// Fall back to the bundled city list when no cities were supplied
		if (mPmCitys.size() == 0) {
			reloadFromTxt();
		}
	}

	/**
	 * Reads the whole asset in 64 KB chunks, decodes it as UTF-8 and parses it as one JSON object.
	 * Any failure is printed and swallowed, so the caller sees no exception.
	 */
	private void reloadFromTxt() {
		InputStream is = null;
		try {
			is = mContext.getResources().getAssets().open("pmcitydata.txt");
			if (is != null) {
				byte[] buffer = new byte[64 * 1024];
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				int len;
				while ((len = is.read(buffer)) != -1) {
					bos.write(buffer, 0, len);
				}
				JSONObject cityJsons = new JSONObject(new String(bos.toByteArray(), Charset.forName("UTF-8")));
				parseCityData(cityJsons);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The close runs on success and failure alike, and a close error is only printed.
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The place fields sit in Settings.System under the keys "location", "province", "city" and
	 * "area" rather than in app preferences, and writing them needs the permission to change
	 * system settings.
	 */
	public String getLocation() {
		return Settings.System.getString(mContentResolver, "location");
	}

	public void setLocation(String value) {
		Settings.System.putString(mContentResolver, "location", value);
	}

	public String getProvince() {
		return Settings.System.getString(mContentResolver, "province");
	}

	public void setProvince(String value) {
		Settings.System.putString(mContentResolver, "province", value);
	}

	public String getCity() {
		return Settings.System.getString(mContentResolver, "city");
	}

	public void setCity(String value) {
		Settings.System.putString(mContentResolver, "city", value);
	}

	public String getArea() {
		return Settings.System.getString(mContentResolver, "area");
	}

	public void setArea(String value) {
		Settings.System.putString(mContentResolver, "area", value);
	}

	/**
	 * Uses the area when it is set and lacks the keyword string, otherwise the city. With no area,
	 * it uses the city when the city lacks the keyword, otherwise the province. Example: an empty
	 * area and a city containing the keyword give the province. The result can be null.
	 */
	public String getCityHeader() {
		String keyword = mContext.getString(R.string.weather_area_keyword);
		String head = getProvince();
		String city = getCity();
		String area = getArea();

		if (!TextUtils.isEmpty(area)) {
			if (area.indexOf(keyword) < 0) {
				head = area;
			} else {
				head = city;
			}
		} else if (!TextUtils.isEmpty(city)) {
			if (city.indexOf(keyword) < 0) {
				head = city;
			}
		}
		return head;
	}

	/**
	 * Both getters return raw List types that point to the instance's own lists, so changes made
	 * through them show up here.
	 */
	public List getMunicipality() {
		return mMunicipality;
	}

	public List getPmCitys() {
		return mPmCitys;
	}

	public String loadWeatherInfo() {
		return mSharedPreferences.getString("weather", "");
	}

	public void saveWeatherInfo(String value) {
		// commit writes synchronously, so the calling thread waits until the value is stored.
		mSharedPreferences.edit().putString("weather", value).commit();
	}

	public String loadCityVersion() {
		// Gives "7761" when no version has been saved.
		return mSharedPreferences.getString("city_version", "7761");
	}

	public void saveCityVersion(String value) {
		mSharedPreferences.edit().putString("city_version", value).commit();
	}

	public int loadWeatherBg() {
		return mSharedPreferences.getInt("weather_bg", 0);
	}

	public void saveWeatherBg(int value) {
		mSharedPreferences.edit().putInt("weather_bg", value).commit();
	}

	public boolean loadWeatherUpdateAfterCityUpdate() {
		// Gives true when the flag has never been saved.
		return mSharedPreferences.getBoolean("updated_after_city_update", true);
	}

	public void saveWeatherUpdateAfterCityUpdate(boolean value) {
		mSharedPreferences.edit().putBoolean("updated_after_city_update", value).commit();
	}

	public String loadPmInfo() {
		return mSharedPreferences.getString("pm", "");
	}

	public void savePmInfo(String pm) {
		mSharedPreferences.edit().putString("pm", pm).commit();
	}
}
