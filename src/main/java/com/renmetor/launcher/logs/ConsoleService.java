/*
 * Started service that, on the console dump action, writes every entry of the shared activity
 * queue to the Android log at info level; other start intents do nothing.
 */
package com.renmetor.launcher.logs;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.altetro.jlibs.log.ActivityQueue;

public class ConsoleService extends Service {
	private static final String TAG = ConsoleService.class.getSimpleName();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent!=null && "qsp.intent.action.CONSOLE.DUMP".equals(intent.getAction())){
			dump();
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	private void dump(){
		ActivityQueue queue=ActivityQueue.getInstance();
		for(int i=0; i<queue.getCount(); i++){
			Log.i(TAG, queue.getItem(i).toString());
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// Throws, so clients can only start this service, never bind to it.
		throw new UnsupportedOperationException("Not yet implemented");
	}
}
