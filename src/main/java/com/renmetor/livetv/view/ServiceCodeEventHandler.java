/*
 * Runs on a background looper. On message 0 it fetches the help number from the view's mCdeManager
 * and sends it as message 1 to the view's mHandler. Any exception is only printed.
 */
package com.renmetor.livetv.view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class ServiceCodeEventHandler extends Handler {
	final SettingView settingView;

	public ServiceCodeEventHandler(SettingView view, Looper looper) {
		super(looper);
		this.settingView = view;
	}

	@Override
	public void handleMessage(Message msg) {

		switch (msg.what) {
		case 0:
			try {
				String serviceCode = settingView.mCdeManager.getHelpNumber("");
				Message msg2 = new Message();
				msg2.what = 1;
				msg2.obj = serviceCode;
				settingView.mHandler.sendMessage(msg2);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
}
