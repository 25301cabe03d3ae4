/*
 * Runs background refresh work on an IntentService worker thread, handling one intent at a time
 * and choosing the job by the intent's action string. The static helpers start it for weather, PM
 * data and city reloads. Each weather or PM run fetches JSON through a transport runner, stores
 * the raw response in ConfigManager and reports the result through UpdateNotifier. It then sets an
 * alarm that starts the same action again. City updates compare a remote version with the stored
 * one before downloading anything.
 */
package com.renmetor.weather.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.renmetor.weather.R;
import com.renmetor.weather.model.CityDataManager;
import com.renmetor.weather.model.ConfigManager;
import com.renmetor.weather.model.PmInfo;
import com.renmetor.weather.model.WeatherInfo;
import com.renmetor.weather.transport.CityDataRunner;
import com.renmetor.weather.transport.CityVerRunner;
import com.renmetor.weather.transport.PmCityRunner;
import com.renmetor.weather.transport.PmRunner;
import com.renmetor.weather.transport.WeatherRunner;
import com.renmetor.weather.util.Utils;
import com.altetro.alibs.debug.Logx;
import com.altetro.alibs.util.ConnectivityUtil;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateService extends IntentService {

    /**
     * Each starter names this service as the component, so the intent reaches it directly;
     * onHandleIntent then picks the job by the action string.
     */
    public static void updateWeatherData(Context ctx) {
        Intent intent = new Intent("com.letv.action.update_weather");
        intent.setClass(ctx, UpdateService.class);
        ctx.startService(intent);
    }

    public static void updatePmData(Context ctx) {
        Intent intent = new Intent("com.letv.action.update_pm");
        intent.setClass(ctx, UpdateService.class);
        ctx.startService(intent);
    }

    public static void reloadCityData(Context ctx) {
    	Intent intent = new Intent("com.letv.action.reload_city");
    	intent.setClass(ctx, UpdateService.class);
    	ctx.startService(intent);
    }
    
    public static void reloadPmCityData(Context ctx) {
    	Intent intent = new Intent("com.letv.action.reload_pm_city");
    	intent.setClass(ctx, UpdateService.class);
    	ctx.startService(intent);
    }
    
    public UpdateService() {
        super("UpdateService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    	// Rescheduling follows the update whether or not it succeeded, so the alarm chain keeps
    	// running even while the device is offline.
    	if ("com.letv.action.update_weather".equals(intent.getAction())) {
    		updateWeather();
        	rescheduleNextUpdate();
    	} else if ("com.letv.action.update_city".equals(intent.getAction())) {
        	// The reload runs after updateCity even when no newer version was found, so the
        	// manager rereads the data it already has.
        	updateCity();
        	CityDataManager.getInstance(getApplicationContext()).reload();
        } else if ("com.letv.action.reload_city".equals(intent.getAction())) {
        	CityDataManager.getInstance(getApplicationContext()).reload();
        } else if ("com.letv.action.update_pm".equals(intent.getAction())) {
            updatePmData();
            rescheduleNextUpdatePm();
        } else if("com.letv.action.reload_pm_city".equals(intent.getAction())){
        	updatePmCity();
        }
    }

    private void updateWeather() {
        // When offline, no request is made and failure is reported at once.
        if (!ConnectivityUtil.isConnected(this)) {
            UpdateNotifier.getInstance().updateWeather(false);
            return;
        }

        WeatherRunner runner = new WeatherRunner(this);
        String location = ConfigManager.getInstance(this).getLocation();
        // An empty or missing saved location falls back to a fixed city name from the string
        // resources.
        if (location == null || location.equals("")) {
            location = getString(R.string.weather_beijing_in_Chinese);
        }
        runner.setParams(location);
        runner.doWork();
        JSONObject response = runner.getResponse();
        // Success needs both a response and a parsed WeatherInfo. Only then is the raw JSON saved,
        // listeners told true and the broadcast sent; every other path ends at the false
        // notification below.
        if (response != null) {
            WeatherInfo info = WeatherInfo.createWeatherInfo(response);
            Logx.d("UpdateService", "=====weather info:" + info);
            if (info != null) {
            	ConfigManager.getInstance(this).saveWeatherInfo(response.toString());
            	UpdateNotifier.getInstance().updateWeather(true);
            	sendUpdateWeatherBroadcast(this);
            	return;
            }
        }
        UpdateNotifier.getInstance().updateWeather(false);
    }

    private void updatePmData() {
        if (!ConnectivityUtil.isConnected(this)) {
            UpdateNotifier.getInstance().updatePmData(false);
            return;
        }

        PmRunner runner = new PmRunner(this);
        // A missing IP is sent as an empty parameter rather than left out.
        String ip = Utils.getIpAddress();
        String city;
        if (ip == null) {
            ip = "";
        }
        String province = ConfigManager.getInstance(this).getProvince();
        List<String> municipality = ConfigManager.getInstance(this).getMunicipality();
        // When the saved province is one of the municipalities, its name is used as the city;
        // otherwise the saved city is used.
        if (municipality.contains(province)){
        	city = province;
        }else{
        	city = ConfigManager.getInstance(this).getCity();
        }
        if (city == null || city.equals("")) {
            city = getString(R.string.weather_beijing_in_Chinese);
        }
        runner.setParams(city, ip);
        runner.doWork();
        JSONObject response = runner.getResponse();
        if (response != null) {
            PmInfo info = PmInfo.createPmInfo(response);
            Logx.d("UpdateService", "=====pm info:" + info);
            // A parsed result whose area is the text null counts as a failure, so nothing is saved
            // for it.
            if (info != null&&!info.getArea().equals("null")) {
            	ConfigManager.getInstance(this).savePmInfo(response.toString());
                UpdateNotifier.getInstance().updatePmData(true);
                return;
            }
        }
        UpdateNotifier.getInstance().updatePmData(false);
    }

    private void rescheduleNextUpdate() {
        Intent intent = new Intent("com.letv.action.update_weather");
        intent.setClass(this, UpdateService.class);
        // The PM alarm also uses request code 0, but its intent has a different action, so the two
        // stay separate PendingIntents. A new set call for the same action replaces the alarm
        // already pending.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, 0);
        AlarmManager am = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, getNextUpdateTime(), pendingIntent);
    }

    private void rescheduleNextUpdatePm() {
        Intent intent = new Intent("com.letv.action.update_pm");
        intent.setClass(this, UpdateService.class);
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, 0);
        AlarmManager am = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, getNextUpdateTime(), pendingIntent);
    }

    // Next update at 18:01 or 06:01 when one of those falls within the next three hours, otherwise in three hours.
    private long getNextUpdateTime() {
        long now = System.currentTimeMillis();
        Date current = new Date(now);
        int hour = current.getHours();
        int minute = current.getMinutes();
        int second = current.getSeconds();

        // Only hours 16 and 17 pass this test. At 16:30:00 the offset is 2 hours plus 1 minute
        // minus 30 minutes, which is 91 minutes, so the alarm fires at 18:01.
        if (hour < 18 && hour + 3 > 18) {
            return now + (18 - hour) * 3600000L + 60000L - minute * 60000L - second * 1000L;
        }

        // Only hours 4 and 5 pass this test. At 05:10:20 the offset is 50 minutes 40 seconds, so
        // the alarm fires at 06:01:00.
        if (hour < 6 && hour + 3 > 6) {
            return now + (6 - hour) * 3600000L + 60000L - minute * 60000L - second * 1000L;
        }

        // At hour 15 the sum 15 + 3 is not above 18, so the next run is simply three hours later,
        // around 18:00.
        return now + 3 * 3600000L;
    }

	private void updateCity() {
		if (ConnectivityUtil.isConnected(this)) {
			CityVerRunner runner = new CityVerRunner(this);
			runner.doWork();
			String ver = runner.getVersion();
			// The version must be all digits. It is compared with the stored one by length first,
			// then as text, so that it ranks as a number.
			if (!TextUtils.isEmpty(ver) && Utils.isDigit(ver.trim())) {
				String oldVer = ConfigManager.getInstance(this)
						.loadCityVersion();
				String newVer = ver.trim();
				// For example, stored 99 and remote 100 start a download because the lengths
				// differ. Stored 119 and remote 120 start one by text order, and equal versions
				// start none.
				if (oldVer.length() < newVer.length() || (oldVer.length() == newVer.length()
						&& oldVer.compareToIgnoreCase(newVer) < 0)) {
					CityDataManager.retriveRemoteData(CityDataRunner
							.getCityDataUrl(this));
				}
			}
		}
	}
	
	/**
	 * pm city data
	 */
	private void updatePmCity(){
		// Even when offline, the parser is still called with null, the same as when the fetch
		// returns nothing or parsing fails.
		if (!ConnectivityUtil.isConnected(this)) {
			try {
				ConfigManager.getInstance(this).parseCityData(null);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return;
		}
		
		PmCityRunner runner = new PmCityRunner(this);
		runner.doWork();
		JSONObject response = runner.getResponse();
		// Any exception from parsing the response falls through to the null call below.
		if(response!=null){
			try {
				ConfigManager.getInstance(this).parseCityData(response);
				return;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			ConfigManager.getInstance(this).parseCityData(null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void sendUpdateWeatherBroadcast(Context context) {
        // Unlike the starters, this intent names no component, so it goes to broadcast receivers
        // registered for the action and not to this service.
        Intent intent = new Intent("com.letv.action.update_weather");
        context.sendBroadcast(intent);
    }
	
	public static void sendUpdateCityBroadcast(Context context) {
        Intent intent = new Intent("com.letv.action.update_city");
        context.sendBroadcast(intent);
    }
}
