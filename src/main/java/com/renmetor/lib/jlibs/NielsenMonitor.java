/*
 * Reports a live channel view by packing device, network, clock and channel details into one JSON
 * object and handing its text to the monitor singleton.
 */
package com.renmetor.lib.jlibs;

import android.text.format.DateFormat;

import com.melrodor.ott.NielsenCCDataOTTMonitor;
import com.renmetor.launcher.T2LauncherApplication;
import com.renmetor.lib.alibs.DeviceUtil;
import com.renmetor.lib.alibs.systemservice.ConnectivityUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class NielsenMonitor {

	public static void monitorLivePlay(String chid ,String chname){
		JSONObject ottData = new JSONObject();
		
		try {
			ottData.put("DataMark","3");
			ottData.put("DeviceID",DeviceUtil.getAndroidId(T2LauncherApplication.mCon));
			ottData.put("Mac", ConnectivityUtil.getMac());
			ottData.put("Time",DateFormat.format("yyyy-MM-dd HH:mm:ss", TimeSync.calendar));
			ottData.put("CustomerID","YOUR_NIELSEN_CUSTOMER_ID");
			ottData.put("IP",ConnectivityUtil.getIpAddress());
			ottData.put("AppName","QspLauncher");
			ottData.put("AppPackageName",T2LauncherApplication.mCon.getPackageName());
			ottData.put("ChannelID", chid);
			// A null channel id or name removes that key rather than storing null, so the key is
			// simply absent from the report.
			ottData.put("ChannelName", chname);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Runs even after a JSONException, so whatever keys were added before the failure are
		// still sent.
		NielsenCCDataOTTMonitor.getInstance().monitor(ottData.toString());
	}
}
