/*
 * Fetches the remote city data version with a GET and returns the ver field of the response as
 * text.
 */
package com.renmetor.weather.transport;

import android.content.Context;

public class CityVerRunner extends BaseRunner {
    public CityVerRunner(Context ctx) {
        super(getWeatherIptvServiceAddr(ctx, "http://") + "box/citydataver", ctx);
    }

    public void doWork() {
        doGetWork();
    }

    public String getVersion() {
        return mTransport.getStrResponse("ver");
    }
}
