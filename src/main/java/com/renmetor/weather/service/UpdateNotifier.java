/*
 * Broadcasts the outcome of weather and PM data refreshes to registered listeners through one
 * shared instance. UpdateService calls updateWeather or updatePmData with true on success and
 * false on failure. Each call walks the listener list in registration order and runs the matching
 * callback on the caller's thread.
 */
package com.renmetor.weather.service;

import java.util.ArrayList;
import java.util.List;

public class UpdateNotifier {
	/**
	 * Created lazily by the first getInstance call and then reused for the life of the process.
	 */
	private static UpdateNotifier mInstance = null;
	private List<UpdateListener> mListeners = new ArrayList<UpdateListener>();
	
	private UpdateNotifier() {
		
	}
	
	public static UpdateNotifier getInstance() {
		if (mInstance == null) {
			mInstance = new UpdateNotifier();
		}
		return mInstance;
	}
	
	public void registerUpdateListener(UpdateListener listener) {
		mListeners.add(listener);
	}
	
	public void unregisterUpdateListener(UpdateListener listener) {
		mListeners.remove(listener);
	}
	
	public void updateWeather(boolean isUpdated) {
		for (int i=0; i<mListeners.size(); i++) {
			UpdateListener listener = mListeners.get(i);
			listener.onWeatherUpdated(isUpdated);
		}
	}
	
	public void updatePmData(boolean isUpdated) {
		for (int i=0; i<mListeners.size(); i++) {
			UpdateListener listener = mListeners.get(i);
			listener.onPmDataUpdated(isUpdated);
		}
	}
	
	public interface UpdateListener {
		void onWeatherUpdated(boolean isUpdated);
		void onPmDataUpdated(boolean isUpdated);
	}
}
