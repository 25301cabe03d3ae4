/*
 * Supplies the URL for the full city data download, which UpdateService uses when a newer city
 * version is found.
 */
package com.renmetor.weather.transport;

import android.content.Context;

public class CityDataRunner extends BaseRunner {
    public static String getCityDataUrl(Context ctx) {
        return getWeatherIptvServiceAddr(ctx, "http://") + "box/allcitydata";
    }

    protected CityDataRunner() {
        super(null, null);
    }

}
