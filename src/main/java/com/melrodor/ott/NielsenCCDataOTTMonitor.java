/*
 * Lazily built singleton whose monitor call passes a string straight to the database helper
 * singleton for storage. Double-checked locking on the volatile field builds at most one instance,
 * even when first calls happen at the same time.
 */
package com.melrodor.ott;

import com.melrodor.ott.db.DBHelper;

public class NielsenCCDataOTTMonitor {
	
	private volatile static NielsenCCDataOTTMonitor mNielsenCCDataOTTMonitor;
	
	private static volatile int mTimePeriod = 5*60*1000; // 5 minutes
	private static volatile String mSDK = "C2014082201";
	private static volatile String mInfo = "";
	
	private NielsenCCDataOTTMonitor(){
		
	}
	
	public static NielsenCCDataOTTMonitor getInstance(){
		if (mNielsenCCDataOTTMonitor==null){
			synchronized (NielsenCCDataOTTMonitor.class) {
				if (mNielsenCCDataOTTMonitor==null){
					mNielsenCCDataOTTMonitor = new NielsenCCDataOTTMonitor();
				}
			}
		}
		return mNielsenCCDataOTTMonitor;
	}
	
	public void monitor(final String param){
		// The insert's result code is dropped, so the caller never learns whether the row was
		// stored.
		DBHelper.getInstance().saveOTTData2DB(param);
	}
		
}
