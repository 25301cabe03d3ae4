/*
 * Runs a list of shell commands through a root shell on a background AsyncTask and reports one
 * result code back on the UI thread. remount builds a one-command script and starts a RootTask.
 * doInBackground checks that root is available, queues each command on the RootTools shell and
 * blocks on a latch until every command has reported. onPostExecute then hands the code to the
 * Handler.Callback as a Message whose arg1 is one of the ERROR_ constants, and getErrorDescription
 * maps that code to text.
 */
package com.altetro.alibs.security;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.stericson.RootTools.RootTools;
import com.stericson.RootTools.exceptions.RootDeniedException;
import com.stericson.RootTools.execution.CommandCapture;
import com.stericson.RootTools.execution.Shell;
import com.altetro.alibs.debug.Logx;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeoutException;

public class RootToolsWrapper {
	public static String TAG = RootToolsWrapper.class.getSimpleName();
	public static int WHAT_EXEC_COMPLETED = 0;
	public static int ERROR_OK = 0;
	public static int ERROR_ROOT_DENIED = -1;
	public static int ERROR_TIME_OUT = -2;
	public static int ERROR_IO = -3;
	
	private static Map<Integer, String> descMap = new HashMap<Integer, String>();
	static {
		descMap.put(ERROR_OK, "Success");
		descMap.put(ERROR_ROOT_DENIED, "Root Denied");
		descMap.put(ERROR_TIME_OUT, "Time Out");
		descMap.put(ERROR_IO, "IO error");
	}
	
	public static void remount(Handler.Callback cb) {
		List<String> script = new ArrayList<String>();
		script.add("mount -o remount /system /system"); // remount /system
		RootTask task = new RootTask(script, cb);
		task.execute();
	}
	
	static class RootTask extends AsyncTask<Void, Integer, Integer> {
		private List<String> script = null;
		private Handler.Callback callback = null;
		
		public RootTask(List<String> script, Handler.Callback cb) {
			this.script = script;
			this.callback = cb;
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
			boolean rooted = RootTools.isRootAvailable();
			Logx.d(TAG, "rooted = " + rooted);
			if (rooted) {
				Shell sh;
				try {
					int i = 0;
					// A one-element array lets the anonymous callbacks write the result. A zero
					// exit code never resets it, so any failure sticks, and a later failure
					// overwrites the code of an earlier one.
					final int[] outcome = { ERROR_OK };
					// The latch counts one per command, and each command counts down exactly once,
					// in either commandCompleted or commandTerminated. An empty script gives a
					// count of zero, so await returns at once with ERROR_OK.
					final CountDownLatch done = new CountDownLatch(script.size());
					sh = RootTools.getShell(true /* root */);
					for (String cmd : script) {
						i++;
						CommandCapture command = new CommandCapture(i, cmd) {
							@Override
							public void commandCompleted(int id, int exitCode) {
								if (exitCode != 0) {
									outcome[0] = ERROR_IO;
								}
								done.countDown();
							}

							@Override
							public void commandTerminated(int id, String reason) {
								outcome[0] = ERROR_TIME_OUT;
								done.countDown();
							}
						};
						sh.add(command);
					}
					try {
						done.await();
					} catch (InterruptedException e) {
						e.printStackTrace();
						return ERROR_TIME_OUT;
					}
					return outcome[0];
				} catch (IOException e) {
					e.printStackTrace();
					return ERROR_IO;
				} catch (TimeoutException e) {
					e.printStackTrace();
					return ERROR_TIME_OUT;
				} catch (RootDeniedException e) {
					e.printStackTrace();
					return ERROR_ROOT_DENIED;
				}
			}
	        // Reached only when isRootAvailable reports false.
	        return ERROR_ROOT_DENIED;
		}
		
        @Override
        protected void onPostExecute(Integer result) {
        	Logx.d(TAG, "onPostExecute(" + result + ")");
            super.onPostExecute(result);
            // With no callback the result is only logged.
            if (callback != null) {
				Message mesg = new Message();
				mesg.what = WHAT_EXEC_COMPLETED;
				mesg.arg1 = result;
				callback.handleMessage(mesg);
			}
        }
	}
	
	public static String getErrorDescription(int errorCode) {
		// Codes outside the four ERROR_ constants give null.
		return descMap.get(errorCode);
	}
}
