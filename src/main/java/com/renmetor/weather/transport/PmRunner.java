/*
 * Fetches PM data for one city with a GET, sending the city and the device IP as parameters;
 * setParams must run before doWork.
 */
package com.renmetor.weather.transport;

import android.content.Context;

public class PmRunner extends BaseRunner {

    public PmRunner(Context ctx) {
        super(getWeatherIptvServiceAddr(ctx, "http://") + "box/pm25.json", ctx);
    }

    public void setParams(String city, String ip) {
        mTransport.setParam("city", city);
        mTransport.setParam("ip", ip);
    }

    public void doWork() {
        doGetWork();
    }

}
