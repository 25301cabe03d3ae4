/*
 * Fetches weather for one city with a GET; setParams adds the city parameter and must run before
 * doWork.
 */
package com.renmetor.weather.transport;

import android.content.Context;

public class WeatherRunner extends BaseRunner {

    public WeatherRunner(Context ctx) {

        super(getWeatherIptvServiceAddr(ctx, "http://")+"box/newWeatherinfo.json",ctx);
    }

    public void setParams(String city) {
        mTransport.setParam("city", city);
    }

    public void doWork() {
        doGetWork();
    }

}
