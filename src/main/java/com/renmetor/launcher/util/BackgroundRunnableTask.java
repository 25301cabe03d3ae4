/*
 * Wraps a Runnable in an AsyncTask. The background step drops the worker thread to minimum
 * priority, runs the Runnable and returns nothing.
 */
package com.renmetor.launcher.util;

import android.os.AsyncTask;

/** 在后台线程中以最低优先级执行一个Runnable
 */
final class BackgroundRunnableTask extends AsyncTask<Void, Void, Void>
{

	final Runnable runnable;

	BackgroundRunnableTask(Runnable runnable)
	{
		super();
		this.runnable = runnable;
	}

	@Override
	protected final Void doInBackground(Void... params)
	{
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
		runnable.run();
		return null;
	}
}
