/*
 * Looks up drawable resource IDs for weather descriptions: one map gives the forecast icon and
 * another gives the screen background. Both maps are static and keyed by the text of string
 * resources, resolved through the stored context when init() runs. Because of this, callers must
 * get the singleton and call init() before any lookup. Until then every lookup misses and returns
 * the unknown-weather icon. Night lookups first rewrite a daytime description to its night key in
 * convertWeatherKey, then share the getIcon fallback with the day and background lookups.
 */
package com.renmetor.weather.util;

import android.content.Context;
import android.util.Log;

import com.renmetor.weather.R;
import com.renmetor.weather.WeatherApp;

import java.util.HashMap;
import java.util.Map;

public class IconManager {
    private static final String TAG = IconManager.class.getSimpleName();
    /**
     * Keys are the resolved string texts, not resource IDs, so a lookup only hits when the caller
     * passes exactly the same text. If two resources resolve to the same text, the later put
     * overwrites the earlier entry.
     */
    private static Map<String, Integer> mIconMap = new HashMap<String, Integer>();
    /**
     * Holds no entry for the unknown-weather string, so a background lookup for it, or for any
     * other missing key, falls back to the icon drawable ic_weather_unknow chosen in getIcon.
     */
    private static Map<String, Integer> mBackgroundMap = new HashMap<String, Integer>();
    /**
     * Created lazily by the first getInstance call and then kept for the life of the process.
     */
    private static IconManager mInstance = null;
    private Context mContext;

    /**
     * Only the first call's context matters; later calls return the existing instance and ignore
     * their argument.
     */
    public static IconManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new IconManager(context);
        }
        return mInstance;
    }

    private IconManager() {
    }

    /**
     * Prefers the application object from WeatherApp, which outlives any single screen. It falls
     * back to the passed context only when that object is null. If both are null, mContext stays
     * null and init() fails on its first getString.
     */
    private IconManager(Context context) {
        mContext = WeatherApp.getApplication();
        if (mContext == null && context != null) {
            mContext = context;
        }
    }

    /**
     * Clears and rebuilds both maps from the current string resources, so calling it again
     * replaces the keys with freshly resolved texts. It must run before getWeatherIcon or
     * getWeatherBackground can return anything but the fallback.
     */
    public void init() {
        // weather icon
        mIconMap.clear();
        mIconMap.put(mContext.getString(R.string.weather_sunny),
                R.drawable.ic_weather_qing_daytime);
        // Night entries exist only for sunny, cloudy, shower and snow shower; these are exactly
        // the keys that convertWeatherKey can produce.
        mIconMap.put(mContext.getString(R.string.weather_sunny_night),
                R.drawable.ic_weather_qing_night);
        mIconMap.put(mContext.getString(R.string.weather_cloudy),
                R.drawable.ic_weather_duoyun_daytime);
        mIconMap.put(mContext.getString(R.string.weather_cloudy_night),
                R.drawable.ic_weather_duoyun_night);
        mIconMap.put(mContext.getString(R.string.weather_shade),
                R.drawable.ic_weather_yin);
        mIconMap.put(mContext.getString(R.string.weather_hail),
                R.drawable.ic_weather_bingbao);
        mIconMap.put(
                mContext.getString(R.string.weather_thunderstorm),
                R.drawable.ic_weather_leizhenyu);
        mIconMap.put(
                mContext.getString(R.string.weather_thunderstorm_with_hail),
                R.drawable.ic_weather_leizhenyubanbingbao);
        mIconMap.put(mContext.getString(R.string.weather_shower),
                R.drawable.ic_weather_zhenyu);
        mIconMap.put(mContext.getString(R.string.weather_shower_night),
                R.drawable.ic_weather_zhenyu_night);
        mIconMap.put(mContext.getString(R.string.weather_sleet),
                R.drawable.ic_weather_yujiaxue);
        mIconMap.put(mContext.getString(R.string.weather_light_rain),
                R.drawable.ic_weather_xiaoyu);
        mIconMap.put(mContext.getString(R.string.weather_rain),
                R.drawable.ic_weather_zhongyu);
        mIconMap.put(mContext.getString(R.string.weather_heavy_rain),
                R.drawable.ic_weather_dayu);
        mIconMap.put(mContext.getString(R.string.weather_rain_storm),
                R.drawable.ic_weather_baoyu);
        // A second set of rain descriptions, the "2" resources, maps to the same drawables as the
        // first set above. The light, normal, heavy and storm variants therefore show identical
        // icons.
        mIconMap.put(mContext.getString(R.string.weather_light_rain2),
                R.drawable.ic_weather_xiaoyu);
        mIconMap.put(mContext.getString(R.string.weather_rain2),
                R.drawable.ic_weather_zhongyu);
        mIconMap.put(mContext.getString(R.string.weather_heavy_rain2),
                R.drawable.ic_weather_dayu);
        mIconMap.put(mContext.getString(R.string.weather_rain_storm2),
                R.drawable.ic_weather_baoyu);
        // The storm3 to storm5 descriptions all share the rainstorm icon with rain_storm and
        // rain_storm2.
        mIconMap.put(mContext.getString(R.string.weather_rain_storm3),
                R.drawable.ic_weather_baoyu);
        mIconMap.put(mContext.getString(R.string.weather_rain_storm4),
                R.drawable.ic_weather_baoyu);
        mIconMap.put(mContext.getString(R.string.weather_rain_storm5),
                R.drawable.ic_weather_baoyu);
        mIconMap.put(mContext.getString(R.string.weather_snow_shower),
                R.drawable.ic_weather_zhenxue);
        mIconMap.put(
                mContext.getString(R.string.weather_snow_shower_night),
                R.drawable.ic_weather_zhenxue_night);
        mIconMap.put(mContext.getString(R.string.weather_light_snow),
                R.drawable.ic_weather_xiaoxue);
        mIconMap.put(mContext.getString(R.string.weather_snow),
                R.drawable.ic_weather_zhongxue);
        mIconMap.put(mContext.getString(R.string.weather_heavy_snow),
                R.drawable.ic_weather_daxue);
        mIconMap.put(mContext.getString(R.string.weather_blizzard),
                R.drawable.ic_weather_baoxue);
        mIconMap.put(mContext.getString(R.string.weather_light_snow2),
                R.drawable.ic_weather_xiaoxue);
        mIconMap.put(mContext.getString(R.string.weather_snow2),
                R.drawable.ic_weather_zhongxue);
        mIconMap.put(mContext.getString(R.string.weather_heavy_snow2),
                R.drawable.ic_weather_daxue);
        mIconMap.put(mContext.getString(R.string.weather_fog),
                R.drawable.ic_weather_wu);
        // sleet2 gets its own icon here, while its background entry below reuses the rainy
        // background.
        mIconMap.put(mContext.getString(R.string.weather_sleet2),
                R.drawable.ic_weather_dongyu);
        mIconMap.put(mContext.getString(R.string.weather_sandstorm),
                R.drawable.ic_weather_shachenbao);
        mIconMap.put(mContext.getString(R.string.weather_heavy_sandstorm),
                R.drawable.ic_weather_shachenbao);
        mIconMap.put(mContext.getString(R.string.weather_sand),
                R.drawable.ic_weather_yangsha);
        mIconMap.put(mContext.getString(R.string.weather_dust),
                R.drawable.ic_weather_yangsha);
        mIconMap.put(mContext.getString(R.string.weather_haze),
                R.drawable.ic_weather_wumai);
        // The explicit unknown entry maps to the same drawable that getIcon uses as its default,
        // so a hit and a miss look the same to the caller.
        mIconMap.put(mContext.getString(R.string.weather_unknown),
                R.drawable.ic_weather_unknow);

        // background
        mBackgroundMap.clear();
        mBackgroundMap.put(mContext.getString(R.string.weather_sunny),
                R.drawable.weather_bg_cloudless);
        mBackgroundMap.put(mContext.getString(R.string.weather_sunny_night),
                R.drawable.weather_bg_cloudless);
        mBackgroundMap.put(mContext.getString(R.string.weather_cloudy),
                R.drawable.weather_bg_cloudy);
        mBackgroundMap.put(mContext.getString(R.string.weather_cloudy_night),
                R.drawable.weather_bg_cloudy);
        mBackgroundMap.put(mContext.getString(R.string.weather_shade),
                R.drawable.weather_bg_overcast);
        // Hail shares the thunder background with both thunderstorm entries.
        mBackgroundMap.put(mContext.getString(R.string.weather_hail),
                R.drawable.weather_bg_thunder);
        mBackgroundMap.put(mContext.getString(R.string.weather_thunderstorm),
                R.drawable.weather_bg_thunder);
        mBackgroundMap.put(
                mContext.getString(R.string.weather_thunderstorm_with_hail),
                R.drawable.weather_bg_thunder);
        mBackgroundMap.put(mContext.getString(R.string.weather_shower),
                R.drawable.weather_bg_rainy);
        mBackgroundMap.put(mContext.getString(R.string.weather_shower_night),
                R.drawable.weather_bg_rainy);
        mBackgroundMap.put(mContext.getString(R.string.weather_sleet),
                R.drawable.weather_bg_rainy);
        mBackgroundMap.put(mContext.getString(R.string.weather_light_rain),
                R.drawable.weather_bg_rainy);
        mBackgroundMap.put(mContext.getString(R.string.weather_rain),
                R.drawable.weather_bg_rainy);
        mBackgroundMap.put(mContext.getString(R.string.weather_heavy_rain),
                R.drawable.weather_bg_rainy);
        mBackgroundMap.put(mContext.getString(R.string.weather_rain_storm),
                R.drawable.weather_bg_rainy);
        mBackgroundMap.put(mContext.getString(R.string.weather_light_rain2),
                R.drawable.weather_bg_rainy);
        mBackgroundMap.put(mContext.getString(R.string.weather_rain2),
                R.drawable.weather_bg_rainy);
        mBackgroundMap.put(mContext.getString(R.string.weather_heavy_rain2),
                R.drawable.weather_bg_rainy);
        mBackgroundMap.put(mContext.getString(R.string.weather_rain_storm2),
                R.drawable.weather_bg_rainy);
        mBackgroundMap.put(mContext.getString(R.string.weather_rain_storm3),
                R.drawable.weather_bg_rainy);
        mBackgroundMap.put(mContext.getString(R.string.weather_rain_storm4),
                R.drawable.weather_bg_rainy);
        mBackgroundMap.put(mContext.getString(R.string.weather_rain_storm5),
                R.drawable.weather_bg_rainy);
        mBackgroundMap.put(mContext.getString(R.string.weather_snow_shower),
                R.drawable.weather_bg_snow);
        mBackgroundMap.put(
                mContext.getString(R.string.weather_snow_shower_night),
                R.drawable.weather_bg_snow);
        mBackgroundMap.put(mContext.getString(R.string.weather_light_snow),
                R.drawable.weather_bg_snow);
        mBackgroundMap.put(mContext.getString(R.string.weather_snow),
                R.drawable.weather_bg_snow);
        mBackgroundMap.put(mContext.getString(R.string.weather_heavy_snow),
                R.drawable.weather_bg_snow);
        mBackgroundMap.put(mContext.getString(R.string.weather_blizzard),
                R.drawable.weather_bg_snow);
        mBackgroundMap.put(mContext.getString(R.string.weather_light_snow2),
                R.drawable.weather_bg_snow);
        mBackgroundMap.put(mContext.getString(R.string.weather_snow2),
                R.drawable.weather_bg_snow);
        mBackgroundMap.put(mContext.getString(R.string.weather_heavy_snow2),
                R.drawable.weather_bg_snow);
        mBackgroundMap.put(mContext.getString(R.string.weather_fog),
                R.drawable.weather_bg_fog);
        mBackgroundMap.put(mContext.getString(R.string.weather_sleet2),
                R.drawable.weather_bg_rainy);
        mBackgroundMap.put(mContext.getString(R.string.weather_sandstorm),
                R.drawable.weather_bg_dust);
        mBackgroundMap.put(mContext.getString(R.string.weather_heavy_sandstorm),
                R.drawable.weather_bg_dust);
        mBackgroundMap.put(mContext.getString(R.string.weather_sand),
                R.drawable.weather_bg_dust);
        mBackgroundMap.put(mContext.getString(R.string.weather_dust),
                R.drawable.weather_bg_dust);
        mBackgroundMap.put(mContext.getString(R.string.weather_haze),
                R.drawable.weather_bg_haze);
    }

    /**
     * Rewrites a daytime description to its night key only when isNight is set and the text equals
     * one of four daytime strings. Anything else comes back unchanged. For example, with isNight
     * true and the sunny text, the key becomes the sunny_night text, and getWeatherIcon then
     * returns ic_weather_qing_night. With a rain text, the key stays as is and resolves to the
     * daytime rain icon.
     */
    private String convertWeatherKey(String weather, boolean isNight) {
        String key = weather;
        if (isNight) {
            // The checks are independent ifs, not else-ifs. This is harmless only because the four
            // daytime texts differ, so at most one branch can match.
            if (mContext.getString(R.string.weather_sunny).equals(weather)) {
                key = mContext.getString(R.string.weather_sunny_night);
            }
            if (mContext.getString(R.string.weather_cloudy).equals(weather)) {
                key = mContext.getString(R.string.weather_cloudy_night);
            }
            if (mContext.getString(R.string.weather_shower).equals(weather)) {
                key = mContext.getString(R.string.weather_shower_night);
            }
            if (mContext.getString(R.string.weather_snow_shower).equals(weather)) {
                key = mContext.getString(R.string.weather_snow_shower_night);
            }
        }
        return key;
    }

    public int getWeatherIcon(String weather, boolean isNight) {
        String key = convertWeatherKey(weather, isNight);
        return getIcon(key, mIconMap);
    }

    /**
     * Does no night conversion, so a caller wanting a night icon must pass the night description
     * text itself.
     */
    public int getWeatherIcon(String weather) {
        return getIcon(weather, mIconMap);
    }

    /**
     * Takes no isNight flag; the background map gives day and night variants the same drawable
     * anyway.
     */
    public int getWeatherBackground(String weather) {
        return getIcon(weather, mBackgroundMap);
    }

    /**
     * Starts from the unknown icon and replaces it only on a map hit. A null description is logged
     * and a non-null miss returns the default silently, so callers always get a usable drawable
     * ID.
     */
    private int getIcon(String weather, Map<String, Integer> weatherMap) {
        int resId = R.drawable.ic_weather_unknow;
        if (weather != null) {
            Integer mapped = weatherMap.get(weather);
            if (mapped != null) {
                resId = mapped;
            }
        } else {
            // Reached only when weather is null, so the logged text always reads getIcon(null).
            Log.w(TAG, "getIcon(" + weather + ")");
        }
        return resId;
    }
}
