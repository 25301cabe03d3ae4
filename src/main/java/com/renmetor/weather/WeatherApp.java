package com.renmetor.weather;

import android.app.Application;

import com.renmetor.weather.service.UpdateService;
import com.renmetor.weather.util.IconManager;
import com.renmetor.weather.util.PmResourceManager;

public class WeatherApp extends Application {
    private static WeatherApp mInstance = null;
    private static String mCharact = null;

    public static WeatherApp getApplication() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the init calls below, so code they run can reach this instance through
        // getApplication. It returns null until onCreate runs.
        mInstance = this;

        IconManager.getInstance(this).init();
        PmResourceManager.getInstance(this).init();
        UpdateService.reloadCityData(this);
        UpdateService.reloadPmCityData(this);

    }

}
