/*
 * Holds one air-quality reading as strings. createPmInfo builds it from a JSON object, reading
 * each field through Utils.getJSONString. getPublishTime and getCurrentDate split the stored
 * "time_point" text at its "T", giving the part after it up to the first ":" and the part before
 * it.
 */
package com.renmetor.weather.model;

import android.text.TextUtils;

import com.renmetor.weather.util.Utils;

import org.json.JSONObject;

public class PmInfo {

	private String mArea;

	private String mAqi;

	private String mCo;

	private String mNo2;

	private String mO3;

	private String mPm10;

	private String mPm25;

	private String mQuality;

	private String mSo2;

	private String mTime;

	public PmInfo(String area, String aqi, String co, String no2, String o3, String pm10, String pm25, String quality, String so2, String time) {
		mArea = area;
		mAqi = aqi;
		mCo = co;
		mNo2 = no2;
		mO3 = o3;
		mPm10 = pm10;
		mPm25 = pm25;
		mQuality = quality;
		mSo2 = so2;
		mTime = time;
	}

	/**
	 * Returns null for a null object, or when reading a field throws; the exception is printed,
	 * not passed on. The "pm2_5" key feeds getPm25, and "time_point" feeds both time methods.
	 */
	public static PmInfo createPmInfo(JSONObject pm) {
		PmInfo info = null;
		try {
			if (pm != null) {
				String area = Utils.getJSONString(pm, "area");
				String aqi = Utils.getJSONString(pm, "aqi");
				String co = Utils.getJSONString(pm, "co");
				String no2 = Utils.getJSONString(pm, "no2");
				String o3 = Utils.getJSONString(pm, "o3");
				String pm10 = Utils.getJSONString(pm, "pm10");
				String pm25 = Utils.getJSONString(pm, "pm2_5");
				String quality = Utils.getJSONString(pm, "quality");
				String so2 = Utils.getJSONString(pm, "so2");
				String time = Utils.getJSONString(pm, "time_point");
				info = new PmInfo(area, aqi, co, no2, o3, pm10, pm25, quality, so2, time);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

	public String getArea() {
		return mArea;
	}

	public String getAqi() {
		return mAqi;
	}

	public String getCo() {
		return mCo;
	}

	public String getNo2() {
		return mNo2;
	}
	
	public String getO3() {
		return mO3;
	}

	public String getPm10() {
		return mPm10;
	}

	public String getPm25() {
		return mPm25;
	}

	public String getQuality() {
		return mQuality;
	}

	public String getSo2() {
		return mSo2;
	}

	/**
	 * Returns the text between the first "T" and the first ":", so "xT14:00" gives "14". It
	 * returns "" when the time is empty, when "T" is missing or at position 0, or when no ":"
	 * follows the "T".
	 */
	public String getPublishTime() {
		String result = "";
		if (!TextUtils.isEmpty(mTime)) {
			int startIndex = mTime.indexOf("T");
			int endIndex = mTime.indexOf(":");
			if (startIndex > 0 && startIndex < endIndex) {
				try {
					result = mTime.substring(startIndex + 1, endIndex);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	
	/**
	 * Returns everything before the first "T", so "xT14:00" gives "x". It returns "" when the time
	 * is empty or "T" is missing or first.
	 */
	public String getCurrentDate() {
		String result = "";
		if (!TextUtils.isEmpty(mTime)) {
			int startIndex = mTime.indexOf("T");
			if (startIndex > 0) {
				try {
					result = mTime.substring(0, startIndex);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
}
