package com.renmetor.weather;

import android.app.Application;

import com.renmetor.weather.service.UpdateService;
import com.renmetor.weather.util.IconManager;
import com.renmetor.weather.util.PmResourceManager;

public class WeatherApp extends Application {
    private static Application mInstance = null;
    private static String mCharact = null;

    public static Application getApplication() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        setUp(this);
    }

    /**
     * The weather set-up. WeatherApp runs it itself; an application of another class that hosts
     * the weather screens (the launcher's) calls it from its own onCreate.
     */
    public static void setUp(Application app) {
        // Set before the init calls below, so code they run can reach this instance through
        // getApplication. It returns null until the set-up runs.
        mInstance = app;

        IconManager.getInstance(app).init();
        PmResourceManager.getInstance(app).init();
        UpdateService.reloadCityData(app);
        UpdateService.reloadPmCityData(app);

    }

}
