/*
 * Maps each air-quality level label to a health description and a suggestion text, both read from
 * string resources. The maps are static and keyed by the resolved label text, and init() fills
 * them. Callers therefore get the singleton, call init(), and then look up by the exact label
 * text; before init() every lookup returns null.
 */
package com.renmetor.weather.util;

import android.content.Context;

import com.renmetor.weather.R;
import com.renmetor.weather.WeatherApp;

import java.util.HashMap;
import java.util.Map;

public class PmResourceManager {

    /**
     * Both maps share the same six label keys. The trailing digit 0 to 5 in the value resource
     * names follows the order excellent, good, light, middle, severe, serious.
     */
    private static Map<String, String> sPmHealth = new HashMap<String, String>();
    private static Map<String, String> sPmSuggest = new HashMap<String, String>();
    private static PmResourceManager mInstance = null;
    private Context mContext;

    public static PmResourceManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new PmResourceManager(context);
        }
        return mInstance;
    }

    private PmResourceManager() {
    }

    /**
     * Uses the application object when available and the passed context only as a fallback. A null
     * in both leaves mContext null and makes init() throw.
     */
    private PmResourceManager(Context context) {
        mContext = WeatherApp.getApplication();
        if (mContext == null && context != null) {
            mContext = context;
        }
    }

    /**
     * Clears before refilling, so repeated calls leave exactly six entries in each map.
     */
    public void init() {
        // pm
        sPmHealth.clear();
        sPmHealth.put(mContext.getString(R.string.weather_pm_excellent),
                mContext.getResources().getString(R.string.weather_pm_health_0));
        sPmHealth.put(mContext.getString(R.string.weather_pm_good),
                mContext.getResources().getString(R.string.weather_pm_health_1));
        sPmHealth.put(mContext.getString(R.string.weather_pm_light_pollution),
                mContext.getResources().getString(R.string.weather_pm_health_2));
        sPmHealth.put(mContext.getString(R.string.weather_pm_middle_pollution),
                mContext.getResources().getString(R.string.weather_pm_health_3));
        sPmHealth.put(mContext.getString(R.string.weather_pm_severe_pollution),
                mContext.getResources().getString(R.string.weather_pm_health_4));
        sPmHealth.put(mContext.getString(R.string.weather_pm_serious_pollution),
                mContext.getResources().getString(R.string.weather_pm_health_5));

        sPmSuggest.clear();
        sPmSuggest.put(mContext.getString(R.string.weather_pm_excellent),
                mContext.getResources().getString(R.string.weather_pm_suggest_0));
        sPmSuggest.put(mContext.getString(R.string.weather_pm_good),
                mContext.getResources().getString(R.string.weather_pm_suggest_1));
        sPmSuggest.put(mContext.getString(R.string.weather_pm_light_pollution),
                mContext.getResources().getString(R.string.weather_pm_suggest_2));
        sPmSuggest.put(mContext.getString(R.string.weather_pm_middle_pollution),
                mContext.getResources().getString(R.string.weather_pm_suggest_3));
        sPmSuggest.put(mContext.getString(R.string.weather_pm_severe_pollution),
                mContext.getResources().getString(R.string.weather_pm_suggest_4));
        sPmSuggest.put(mContext.getString(R.string.weather_pm_serious_pollution),
                mContext.getResources().getString(R.string.weather_pm_suggest_5));
    }

    /**
     * Returns null for a null label, for any text that is not one of the six labels, or when
     * init() has not run.
     */
    public String getPmHealth(String pm_quality) {
        return sPmHealth.get(pm_quality);
    }

    /**
     * Same lookup rules as getPmHealth, against the suggestion map.
     */
    public String getPmSuggest(String pm_quality) {
        return sPmSuggest.get(pm_quality);
    }
}
