/*
 * Maps weather texts read from string resources to small icon drawable ids, and looks them up with
 * a day/night adjustment. A single lazily created instance holds a context, preferring the
 * application instance over the argument; the map itself is static. init fills the map and must
 * run before any lookup, since both lookup methods unbox what the map returns. A night lookup
 * first swaps a day key for its night partner, then falls back to the NA entry when nothing
 * matches.
 */
package com.renmetor.launcher.util;

import android.content.Context;

import com.renmetor.launcher.R;
import com.renmetor.launcher.T2LauncherApplication;

import java.util.HashMap;
import java.util.Map;

public class WeatherIconManager {
	/**
	 * Keys are the texts resolved from resources when init runs. Values are drawable ids, and
	 * several keys share one id.
	 */
	private static Map<String, Integer> sSmallIconMap = new HashMap<String, Integer>();

	//成员变量
    private Context mContext;
    //单例模式
    private static WeatherIconManager mInstance = null;
    /**
     * Only the first call's context is used; later calls return the existing instance whatever
     * they pass.
     */
    public static WeatherIconManager getInstance(Context context) {
        if (mInstance == null) {
        	mInstance = new WeatherIconManager(context);
        }
        return mInstance;
    }

	private WeatherIconManager() {}

	private WeatherIconManager(Context context) {
		//防止上下文为null
        mContext = T2LauncherApplication.getInstance();
        if (mContext == null && context != null) {
            mContext = context;
        }
	}

    public void init(){
    	// Clearing first makes each call rebuild the map from the current strings. If two
    	// resources resolve to the same text, the later put wins.
    	sSmallIconMap.clear();
        sSmallIconMap.put(mContext.getString(R.string.weather_small_clear_day), R.drawable.ic_small_clear_day);
        sSmallIconMap.put(mContext.getString(R.string.weather_small_clear_night), R.drawable.ic_small_clear_night);
        sSmallIconMap.put(mContext.getString(R.string.weather_small_cloudy_day), 2130837709);
        sSmallIconMap.put(mContext.getString(R.string.weather_small_cloudy_night), 2130837710);
        sSmallIconMap.put(mContext.getString(2131427619), 2130837722);
        sSmallIconMap.put(mContext.getString(2131427598), 2130837705);
        sSmallIconMap.put(mContext.getString(2131427630), 2130837711);
        sSmallIconMap.put(mContext.getString(2131427631), 2130837712);
        sSmallIconMap.put(mContext.getString(R.string.weather_small_fog_day), 2130837727);
        sSmallIconMap.put(mContext.getString(R.string.weather_small_fog_night), 2130837726);
        sSmallIconMap.put(mContext.getString(2131427622), 2130837723);
        sSmallIconMap.put(mContext.getString(2131427605), 2130837720);
        sSmallIconMap.put(mContext.getString(2131427610), 2130837729);
        sSmallIconMap.put(mContext.getString(2131427600), 2130837707);
        sSmallIconMap.put(mContext.getString(2131427612), 2130837704);
        sSmallIconMap.put(mContext.getString(2131427606), 2130837720);
        sSmallIconMap.put(mContext.getString(2131427611), 2130837729);
        sSmallIconMap.put(mContext.getString(2131427601), 2130837707);
        sSmallIconMap.put(mContext.getString(2131427613), 2130837704);
        sSmallIconMap.put(mContext.getString(2131427614), 2130837704);
        sSmallIconMap.put(mContext.getString(2131427615), 2130837704);
        sSmallIconMap.put(mContext.getString(2131427616), 2130837704);
        sSmallIconMap.put(mContext.getString(2131427626), 2130837725);
        sSmallIconMap.put(mContext.getString(2131427627), 2130837724);
        sSmallIconMap.put(mContext.getString(2131427607), 2130837719);
        sSmallIconMap.put(mContext.getString(2131427624), 2130837728);
        sSmallIconMap.put(mContext.getString(2131427603), 2130837706);
        sSmallIconMap.put(mContext.getString(2131427592), 2130837703);
        sSmallIconMap.put(mContext.getString(2131427608), 2130837719);
        sSmallIconMap.put(mContext.getString(2131427625), 2130837728);
        sSmallIconMap.put(mContext.getString(2131427604), 2130837706);
        sSmallIconMap.put(mContext.getString(2131427597), 2130837717);
        sSmallIconMap.put(mContext.getString(2131427623), 2130837708);
        sSmallIconMap.put(mContext.getString(2131427618), 2130837715);
        sSmallIconMap.put(mContext.getString(2131427602), 2130837715);
        sSmallIconMap.put(mContext.getString(2131427617), 2130837721);
        sSmallIconMap.put(mContext.getString(2131427596), 2130837721);
        sSmallIconMap.put(mContext.getString(2131427599), 2130837718);
        sSmallIconMap.put(mContext.getString(R.string.weather_small_NA), R.drawable.ic_small_na);
    };

    // 夜间时，把成对天气中的日间key换成对应的夜间key
	private String convertWeatherKey(String text, boolean isNight) {
		// Each check compares a day string with the text and, on a match, replaces it with the
		// night string of that pair; the fourth pair is looked up by numeric id. Text matching no
		// day key passes through unchanged.
		if (isNight) {
			if(mContext.getString(R.string.weather_small_clear_day).equals(text)) //日间晴天
			{
				text = mContext.getString(R.string.weather_small_clear_night);
			}
			if(mContext.getString(R.string.weather_small_cloudy_day).equals(text)) //日间多云
			{
				text = mContext.getString(R.string.weather_small_cloudy_night);
			}
			if(mContext.getString(R.string.weather_small_fog_day).equals(text)) //日间阴天
			{
				text = mContext.getString(R.string.weather_small_fog_night);
			}
			if(mContext.getString(2131427626).equals(text))
			{
				text = mContext.getString(2131427627);
			}
		}
		return text;
	}

	public int getSmallWeatherIcon(String key) {
        // The key must be present: a missing key yields null, and unboxing it to int throws
        // NullPointerException.
        return sSmallIconMap.get(key);
    };

    public int getSmallWeatherIcon(String text, boolean isNight) {
    	Integer res = sSmallIconMap.get(convertWeatherKey(text, isNight));
    	// Unknown text gets the NA icon. For example, at night the clear-day text becomes the
    	// clear-night key and finds its icon, while unmapped text returns the NA drawable.
    	if (res == null) {
    		return sSmallIconMap.get(mContext.getString(R.string.weather_small_NA));
    	}
		return res;
	}
}
