/*
 * Fetches the list of PM cities as JSON with a plain GET.
 */
package com.renmetor.weather.transport;

import android.content.Context;

public class PmCityRunner extends BaseRunner {
	public PmCityRunner(Context ctx) {
		super(getWeatherIptvServiceAddr(ctx, "http://")
				+ "box/pm25/allcitydata.json", ctx);
	}

	public void doWork() {
		doGetWork();
	}
}
