/*
 * Process-wide hub for connectivity broadcasts, created lazily on the first getInstance call and
 * reused afterwards.
 */
package com.renmetor.launcher.receiver;

import com.renmetor.lib.alibs.receiver.BroadReceiverHub;

public class ConnectivityReceiverHub extends BroadReceiverHub {
	static ConnectivityReceiverHub instance;
	
	public static ConnectivityReceiverHub getInstance(){
		if(instance == null){
			instance = new ConnectivityReceiverHub();
		}
		return instance;
	}
}
