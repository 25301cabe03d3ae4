package com.renmetor.weather.model;

import android.content.Context;

import com.renmetor.lib.alibs.http.HttpTransport;
import com.renmetor.weather.WeatherApp;
import com.altetro.alibs.debug.Logx;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Province, city and county lists of the city chooser.
 * <p>
 * The lists come from the copy saved by the last successful retriveRemoteData, or, while there is
 * none, from the bundled asset citydata.txt, whose version is the default of
 * ConfigManager.loadCityVersion. Both have the form of the server's allcitydata answer:
 * <pre>
 * {"ver":"7761","provinces":[{"name":"北京","cities":[{"name":"北京","counties":["北京","海淀","朝阳"]}]}]}
 * </pre>
 * A county list belongs to a province and a city together, because one city name can occur in
 * two provinces. Nothing is loaded until reload runs, which UpdateService does on its worker
 * thread; a reload swaps all lists at once, so readers see either the old or the new data.
 */
public class CityDataManager {
	private static final String TAG = "CityDataManager";
	/** Saved copy of the last city data fetched from the server, in the app's files folder. */
	private static final String DATA_FILE = "citydata.json";
	/** City data shipped with the app. */
	private static final String ASSET_FILE = "citydata.txt";

	private static CityDataManager mInstance = null;

	private Context mContext;

	private volatile CityData mData = new CityData();

	private CityDataManager() {
	}

	/**
	 * The lists as last loaded; empty until reload has run.
	 */
	public static synchronized CityDataManager getInstance() {
		if (mInstance == null) {
			mInstance = new CityDataManager();
		}
		return mInstance;
	}

	/**
	 * Like getInstance(), and keeps a context for reload and retriveRemoteData: the application
	 * from WeatherApp.getApplication(), else the application context of the argument. The first
	 * context kept stays.
	 */
	public static synchronized CityDataManager getInstance(Context context) {
		CityDataManager manager = getInstance();
		if (manager.mContext == null) {
			manager.mContext = WeatherApp.getApplication();
			if (manager.mContext == null && context != null) {
				manager.mContext = context.getApplicationContext();
			}
		}
		return manager;
	}

	/**
	 * Loads the saved server data, or the bundled asset when nothing was saved or the saved copy
	 * cannot be read. Reads files, so it is called off the UI thread. Without a context, or when
	 * neither source can be read, the lists stay as they were.
	 */
	public void reload() {
		Context context = mContext;
		if (context == null) {
			Logx.w(TAG, "reload without a context");
			return;
		}
		CityData data = null;
		File saved = new File(context.getFilesDir(), DATA_FILE);
		if (saved.exists()) {
			try {
				data = CityData.parse(new JSONObject(readAll(new FileInputStream(saved))));
			} catch (Exception e) {
				Logx.w(TAG, "saved city data unreadable", e);
			}
		}
		if (data == null) {
			try {
				data = CityData.parse(new JSONObject(readAll(context.getAssets().open(ASSET_FILE))));
			} catch (Exception e) {
				Logx.w(TAG, "bundled city data unreadable", e);
			}
		}
		if (data != null) {
			mData = data;
			Logx.d(TAG, "city data loaded, provinces: " + data.provinces.size());
		}
	}

	/**
	 * Fetches the full city data from url and, when the answer parses and carries a "ver", saves
	 * it and its version (ConfigManager.saveCityVersion) for the next reload. The lists on show
	 * change only at that reload. Runs the request on the calling thread, so it is called off the
	 * UI thread; a failed fetch leaves the saved data and version as they were.
	 */
	public static void retriveRemoteData(String url) {
		Context context = getInstance().mContext;
		if (context == null) {
			context = WeatherApp.getApplication();
		}
		if (context == null) {
			Logx.w(TAG, "retriveRemoteData without a context");
			return;
		}
		HttpTransport transport = new HttpTransport(url);
		transport.doGet();
		String body = transport.getResponseStr();
		if (body.length() == 0) {
			return;
		}
		try {
			JSONObject json = new JSONObject(body);
			String ver = json.optString("ver", "").trim();
			CityData data = CityData.parse(json);
			if (ver.length() == 0 || data.provinces.isEmpty()) {
				Logx.w(TAG, "city data without version or provinces");
				return;
			}
			// written beside the old copy first, so a failed write never leaves half a file
			File tmp = new File(context.getFilesDir(), DATA_FILE + ".tmp");
			FileOutputStream out = new FileOutputStream(tmp);
			try {
				out.write(body.getBytes("UTF-8"));
			} finally {
				out.close();
			}
			if (!tmp.renameTo(new File(context.getFilesDir(), DATA_FILE))) {
				tmp.delete();
				Logx.w(TAG, "city data not saved");
				return;
			}
			ConfigManager.getInstance(context).saveCityVersion(ver);
			Logx.d(TAG, "city data saved, version " + ver);
		} catch (JSONException e) {
			Logx.w(TAG, "city data unparsable", e);
		} catch (IOException e) {
			Logx.w(TAG, "city data not saved", e);
		}
	}

	public int getProvinceCount() {
		return mData.provinces.size();
	}

	/**
	 * @return the province at index, or null when index is out of range
	 */
	public String getProvince(int index) {
		return itemAt(mData.provinces, index);
	}

	/**
	 * @return the place of the province in the list, or -1 when it is not there
	 */
	public int getProvinceIndex(String province) {
		return mData.provinces.indexOf(province);
	}

	/**
	 * Number of provinces that have a city list.
	 */
	public int getCityMapCount() {
		return mData.cities.size();
	}

	public int getCityCountByProvince(String province) {
		return listOf(mData.cities, province).size();
	}

	/**
	 * @return the city at index in the province, or null when the province is unknown or index is
	 *         out of range
	 */
	public String getCityByProvince(String province, int index) {
		return itemAt(listOf(mData.cities, province), index);
	}

	/**
	 * @return the place of the city in its province, or -1 when it is not there
	 */
	public int getCityIndex(String province, String city) {
		return listOf(mData.cities, province).indexOf(city);
	}

	/**
	 * Number of cities that have a county list.
	 */
	public int getCountryMapCount() {
		return mData.counties.size();
	}

	public int getCountryCountByProvinceAndCity(String province, String city) {
		return listOf(mData.counties, countyKey(province, city)).size();
	}

	/**
	 * @return the county at index in the city, or null when the city has no counties or index is
	 *         out of range
	 */
	public String getCountryByProvinceAndCity(String province, String city, int index) {
		return itemAt(listOf(mData.counties, countyKey(province, city)), index);
	}

	/**
	 * @return the place of the county in its city, or -1 when it is not there
	 */
	public int getCountryIndex(String province, String city, String country) {
		return listOf(mData.counties, countyKey(province, city)).indexOf(country);
	}

	private static String countyKey(String province, String city) {
		return province + "_" + city;
	}

	private static List<String> listOf(Map<String, List<String>> map, String key) {
		List<String> list = key == null ? null : map.get(key);
		if (list == null) {
			return Collections.emptyList();
		}
		return list;
	}

	private static String itemAt(List<String> list, int index) {
		if (index < 0 || index >= list.size()) {
			return null;
		}
		return list.get(index);
	}

	private static String readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8 * 1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/**
	 * One loaded set of lists; never changed once built.
	 */
	private static class CityData {
		final List<String> provinces = new ArrayList<String>();
		/** province to its cities */
		final Map<String, List<String>> cities = new HashMap<String, List<String>>();
		/** province_city to its counties */
		final Map<String, List<String>> counties = new HashMap<String, List<String>>();

		/**
		 * Reads the "provinces" array; entries without a name are skipped, and a province, city
		 * or county listed twice is kept once.
		 */
		static CityData parse(JSONObject json) throws JSONException {
			CityData data = new CityData();
			JSONArray provinces = json.getJSONArray("provinces");
			for (int i = 0; i < provinces.length(); i++) {
				JSONObject province = provinces.getJSONObject(i);
				String provinceName = province.optString("name", "").trim();
				if (provinceName.length() == 0 || data.provinces.contains(provinceName)) {
					continue;
				}
				data.provinces.add(provinceName);
				List<String> cityNames = new ArrayList<String>();
				JSONArray cities = province.optJSONArray("cities");
				for (int j = 0; cities != null && j < cities.length(); j++) {
					JSONObject city = cities.getJSONObject(j);
					String cityName = city.optString("name", "").trim();
					if (cityName.length() == 0 || cityNames.contains(cityName)) {
						continue;
					}
					cityNames.add(cityName);
					List<String> countyNames = new ArrayList<String>();
					JSONArray counties = city.optJSONArray("counties");
					for (int k = 0; counties != null && k < counties.length(); k++) {
						String countyName = counties.optString(k, "").trim();
						if (countyName.length() > 0 && !countyNames.contains(countyName)) {
							countyNames.add(countyName);
						}
					}
					if (!countyNames.isEmpty()) {
						data.counties.put(countyKey(provinceName, cityName), countyNames);
					}
				}
				if (!cityNames.isEmpty()) {
					data.cities.put(provinceName, cityNames);
				}
			}
			return data;
		}
	}
}
