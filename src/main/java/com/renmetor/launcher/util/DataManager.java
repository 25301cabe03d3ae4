/*
 * Holds the latest weather info for the whole process and passes it to registered listeners.
 * getInstance creates the single instance on its first call; the constructor ignores the context.
 * notifyWeatherChanged(info) caches non-null info and calls every listener while holding the list
 * lock. The no-argument form replays the cached value and does nothing until some info has
 * arrived.
 */
package com.renmetor.launcher.util;

import android.content.Context;

import com.renmetor.weather.model.WeatherInfo;

import java.util.ArrayList;
import java.util.List;

public class DataManager {

    private WeatherInfo mWeatherInfo;
    private static DataManager mDataManager;

    public static interface OnWeatherChangedListener {
        void onWeatherChanged(WeatherInfo info);
    }

    /**
     * Also serves as the lock for registering, unregistering and notifying.
     */
    private List<OnWeatherChangedListener> mWeatherObservers = new ArrayList<OnWeatherChangedListener>();

    private DataManager(Context ctx) {

    }

    public void registerWeatherChangedListener(OnWeatherChangedListener listener) {
        synchronized (mWeatherObservers) {
            // Null and duplicate listeners are ignored, so each listener is called once per
            // notification.
            if (listener != null && !mWeatherObservers.contains(listener)) {
                mWeatherObservers.add(listener);
            }
        }
    }

    public void unregisterWeatherChangedListener(OnWeatherChangedListener listener) {
        synchronized (mWeatherObservers) {
            mWeatherObservers.remove(listener);
        }
    }

    public static DataManager getInstance(Context ctx) {
        if (mDataManager == null) {
            mDataManager = new DataManager(ctx);
        }
        return mDataManager;
    }

    public void notifyWeatherChanged(WeatherInfo info) {
        if (info != null) {
            mWeatherInfo = info;
            synchronized (mWeatherObservers) {
                // Listeners run on the caller's thread while the lock is held, so register and
                // unregister calls from other threads wait until all of them return.
                for (OnWeatherChangedListener weatherChangedListener : mWeatherObservers) {
                    weatherChangedListener.onWeatherChanged(mWeatherInfo);
                }
            }
        }
    }

    public void notifyWeatherChanged() {
        notifyWeatherChanged(mWeatherInfo);
    }

}
