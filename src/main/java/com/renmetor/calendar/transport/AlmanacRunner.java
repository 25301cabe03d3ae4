/*
 * A BaseRunner for a fixed path under the base from getIptvServiceAddr. setDate adds a date
 * parameter to mTransport, and doWork delegates to doGetWork.
 */
package com.renmetor.calendar.transport;

import android.content.Context;

import com.renmetor.lib.alibs.http.BaseRunner;

public class AlmanacRunner extends BaseRunner {

	public AlmanacRunner(Context context) {
		super(getIptvServiceAddr(context, "http://") + "box/huangliinfo", context);
	}

	@Override
	public void doWork() {
		doGetWork();
	}
	
	public void setDate(String date) {
		mTransport.setParam("date", date);
	}

}
