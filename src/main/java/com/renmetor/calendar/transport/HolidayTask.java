/*
 * Runs a HolidayRunner's doWork in the background, then calls onHolidayLoad on the main thread
 * with no data, so the receiver reads the results from the runner, for example through
 * getHolidayList.
 */
package com.renmetor.calendar.transport;

import android.os.AsyncTask;

public class HolidayTask extends AsyncTask<Void, Void, Void> {

	private HolidayRunner mRunner;
	private HolidayCallBack mCallBack;

	public HolidayTask(HolidayRunner runner, HolidayCallBack callBack) {
		mRunner = runner;
		mCallBack = callBack;
	}

	@Override
	protected Void doInBackground(Void... params) {
		mRunner.doWork();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		mCallBack.onHolidayLoad();
	}

	/**
	 * 获取节日数据回调接口
	 */
	public interface HolidayCallBack {
		public void onHolidayLoad();
	}

}
