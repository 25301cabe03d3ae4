/*
 * Keeps a shared app clock in the static calendar: a handler tick moves it forward ten seconds
 * every ten seconds, and syncServerTime starts a background thread that, when online, resets it
 * from an HTTP response Date header. Both writers lock on the calendar object.
 */
package com.renmetor.lib.jlibs;

import android.content.Context;
import android.os.Handler;

import com.renmetor.lib.alibs.systemservice.ConnectivityUtil;
import com.altetro.alibs.debug.Logx;

import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;

public class TimeSync {
	
	private static final String TAG = TimeSync.class.getSimpleName();
	/**
	 * A no-argument Handler binds to the looper of the thread that first loads this class, so that
	 * thread must have a looper.
	 */
	private static final Handler mHandler = new Handler();
	
	/**本地时间*/
	public static Calendar calendar = Calendar.getInstance();
	
	/**
	 * 每十秒增加10000毫秒
	 */
	private static Runnable changeLocalTime = new Runnable() {

			@Override
			public void run() {
				synchronized (calendar) {
					calendar.setTimeInMillis( calendar.getTimeInMillis()+ 10000);
				}
				mHandler.postDelayed(changeLocalTime, 10000);
				
			}
		} ;
	
    
   static{
	  mHandler.postDelayed(changeLocalTime, 10000);
   }
	
	
	public static void syncServerTime(Context context){
		try {
			TimeThread rt = new TimeThread(context);
			rt.start();
		} catch (IllegalThreadStateException e) {
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 *  请求服务器时间的线程
	 */
	private static class TimeThread extends Thread{
		
		/**
		 * Static, so each new thread overwrites the context seen by every thread still running.
		 */
		private static Context mContext;
		
		public TimeThread(Context context){
		    mContext = context;
		}
		
		@Override
		public void run() { 
			if(ConnectivityUtil.isConnected(mContext)){
				try {	
					long time = getTime();
					synchronized (calendar) {
						calendar.setTimeInMillis( time);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}
		
		private long getTime() throws Exception{		
			URL url = new URL("http://open.baidu.com/special/time");
			URLConnection uc = url.openConnection();
			uc.connect();
			Logx.d(TAG, " syncServerTime ==== "+ uc.getDate());
			// getDate gives milliseconds since the epoch from the response Date header, or 0 when
			// the header is absent.
			return uc.getDate();
		}
	}
	
}
