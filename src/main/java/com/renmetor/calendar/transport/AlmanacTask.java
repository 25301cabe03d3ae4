/*
 * Runs an AlmanacRunner off the main thread. doInBackground calls doWork and returns
 * getResponseString, and onPostExecute hands that string to the OnAlmanacCallBack on the main
 * thread.
 */
package com.renmetor.calendar.transport;

import android.os.AsyncTask;

public class AlmanacTask extends AsyncTask<Void, Void, String> {
	
	private AlmanacRunner mRunner;
	private OnAlmanacCallBack mAlmanacCallBack;

	public AlmanacTask(AlmanacRunner runner, OnAlmanacCallBack callBack) {
		mRunner = runner;
		mAlmanacCallBack = callBack;
	}

	@Override
	protected String doInBackground(Void... arg0) {
		mRunner.doWork();
		return mRunner.getResponseString();
	}

	@Override
	protected void onPostExecute(String respones) {
		super.onPostExecute(respones);
		mAlmanacCallBack.onAlmanacLoad(respones);
	}
	
	public interface OnAlmanacCallBack {
		public void onAlmanacLoad(String responses);
	}

}
