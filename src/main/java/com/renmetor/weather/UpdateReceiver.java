/*
 * Starts background refreshes from broadcasts: boot completion and connectivity changes each
 * trigger the same weather, PM and PM-city reloads through UpdateService, and the city-update
 * action is forwarded to UpdateService as a copy of the received intent, extras included.
 */
package com.renmetor.weather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.renmetor.weather.service.UpdateService;

public class UpdateReceiver extends BroadcastReceiver{
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if(Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())){
			UpdateService.updateWeatherData(context);
			UpdateService.updatePmData(context);
            UpdateService.reloadPmCityData(context);		    
		}else if(ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())){
		    UpdateService.updateWeatherData(context);
	        UpdateService.updatePmData(context);
	        UpdateService.reloadPmCityData(context);        
		}else if("com.letv.action.update_city".equals(intent.getAction())){
			// UpdateService.sendUpdateCityBroadcast: the city check runs in the service.
			context.startService(new Intent(intent).setClass(context, UpdateService.class));
		}
	}
}
