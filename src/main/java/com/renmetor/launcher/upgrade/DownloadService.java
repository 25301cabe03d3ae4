/*
 * Runs APK downloads as an Android service, with one AsyncTask per URL, and can show a small
 * overlay window with the download percentage. The task and messenger maps belong to the
 * FileDownloadManager singleton, so a service instance created after stopSelf still sees the same
 * entries. Clients bind and send Messages whose obj is the URL: register or unregister a reply
 * messenger, start, cancel, or dismiss the overlay. Progress flows from
 * FileDownloadUtil.downloadFile through notifyProgress to onProgressUpdate on the main thread,
 * which updates the overlay and forwards the percent to the registered messenger. When a task
 * finishes, onPostExecute clears its entries and the service stops itself once no tasks remain.
 */
package com.renmetor.launcher.upgrade;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renmetor.launcher.R;
import com.renmetor.launcher.util.PreferenceHelper;
import com.altetro.alibs.debug.Logx;

import java.lang.ref.WeakReference;
import java.util.Map;

public class DownloadService extends Service {

	public static final String TAG = DownloadService.class.getSimpleName();
	private Map<String, DownloadTask> mDownloadTasks;
	private Map<String, Messenger> mDownloadMessengers;
	/**
	 * The handler is built in a field initializer without a Looper, so it runs on the thread that
	 * creates the service; DownloadTask also sends to it from its background thread to move
	 * overlay removal onto that thread.
	 */
	private final Messenger mMessenger = new Messenger(new IncomingHandler(this));
	/**
	 * Each start intent overwrites this, and running tasks read it when they progress or finish,
	 * so a later intent changes their overlay behaviour.
	 */
	private boolean mShowPercentView;
	private View mFloatView;
	private TextView mPercentPromptView;
	private ProgressBar mPercentProgress;
	private WindowManager mWindowManager;
	/**
	 * The last start intent wins; startDownload passes mAppName to execute only when this is set,
	 * and that argument is how doInBackground recognises a recommend download.
	 */
	private boolean mRecomend = false;
	private String mAppName;
	private TextView mDownloadingText;
	
	@Override
	public void onCreate() {
		super.onCreate();
		mDownloadTasks = FileDownloadManager.getInstance().getDownloadTasks();
		mDownloadMessengers = FileDownloadManager.getInstance().getDownloadMessengers();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int result;
		// With a null intent no extras are read, no download starts and the overlay is left as it
		// is.
		if (intent == null) {
			result = super.onStartCommand(intent, flags, startId);
		}else {
			mShowPercentView = intent.getBooleanExtra("show_percent_view", false);
			String apkUrl = intent.getStringExtra("apk_url");
			boolean isStartDown = intent.getBooleanExtra("is_start_download", false);
			mRecomend = intent.getBooleanExtra("is_recommend", false);
			mAppName = intent.getStringExtra("recommend_apk_name");
			if (mRecomend) {
				apkUrl = intent.getStringExtra("recommend_apk_url");
			}
			
			// A repeated start for a URL that already has a task creates nothing new, because
			// startDownload checks the map first.
			if (isStartDown && !TextUtils.isEmpty(apkUrl)) {
				startDownload(apkUrl);
			}
			
			if (mShowPercentView) {
				addFloatView();
			} else {
				removeFloatView();
			}
			// mDownloadingText exists only after addFloatView has inflated the layout, so the
			// label changes only while an overlay has been created.
			if (mRecomend && mDownloadingText != null) {
				mDownloadingText.setText(R.string.recommend_downloading);
			}
			result = super.onStartCommand(intent, flags, startId);
		}
		return result;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		Logx.d(TAG, "onBind()");
		return mMessenger.getBinder();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Logx.d(TAG, "onUnbind()");
		return super.onUnbind(intent);
	}
	
    private void addFloatView() {
    	// The guard stops a second overlay from being added when several start intents ask for it.
    	if (mFloatView == null) {
    		mFloatView = LayoutInflater.from(this).inflate(R.layout.float_view, null);
    		mPercentPromptView = (TextView) mFloatView.findViewById(R.id.percent_text);
    		mPercentProgress = (ProgressBar) mFloatView.findViewById(R.id.progress_bar);
    		mDownloadingText = (TextView) mFloatView.findViewById(R.id.downloading_text);
    		
    		mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
    		WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();    
    		wmParams.width = getResources().getDimensionPixelSize(R.dimen.parent_view_width);  
    		wmParams.height = getResources().getDimensionPixelSize(R.dimen.parent_view_height);
    		wmParams.gravity = Gravity.RIGHT | Gravity.TOP;  //默认右上角就行了
    		// Without focus and touch the overlay takes no input, so the app underneath keeps
    		// working.
    		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
    				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
    		wmParams.format = PixelFormat.TRANSLUCENT;
    		wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
    		wmParams.windowAnimations = 0; 
    		mWindowManager.addView(mFloatView, wmParams);
    		
    		// This shared flag is cleared again on completion at 100%, on cancel and at the end of
    		// doInBackground.
    		UpgradeManager.shouldShowFloatPrompt = true;
    	}
    }
    
    private void removeFloatView() {
    	if (mFloatView != null) {
			mWindowManager.removeView(mFloatView);   
			// Nulling both fields makes the next addFloatView inflate and add a new view instead
			// of reusing a detached one.
			mWindowManager = null;
			mFloatView = null;
		}
    }

	class IncomingHandler extends Handler {
		private WeakReference<DownloadService> mDownloadService;
		public IncomingHandler(DownloadService downloadService) {
			mDownloadService = new WeakReference<DownloadService>(downloadService);
		}
		@Override
		public void handleMessage(Message msg) {
			DownloadService downloadService = mDownloadService.get();
			if (downloadService != null) {
				// Every message type expects the URL as a String in obj.
				String url = (String) msg.obj;
				switch (msg.what) {
				case 2: // register a client messenger for this url
					// Each URL keeps one reply messenger, so a new registration replaces the
					// previous client.
					if (mDownloadMessengers.containsKey(url)) {
						Logx.d(TAG, "one url only has one messenger, so replace it");
						mDownloadMessengers.remove(url);
					}
					mDownloadMessengers.put(url, msg.replyTo);
					Logx.d(TAG, "add a client url: " + url);
					break;
				case 3: // unregister the client messenger
					mDownloadMessengers.remove(url);
					Logx.d(TAG, "remove a Messenger, do not need to receive progress: " + url);
					break;
				case 5: // cancel the download task
					// The entry is removed here because AsyncTask calls onCancelled rather than
					// onPostExecute for a cancelled task, so onPostExecute's cleanup would not
					// run.
					DownloadTask downloadTask = mDownloadTasks.get(url);
					if (downloadTask != null) {
						downloadTask.cancelDownload();
						downloadTask.cancel(true);
					}
					mDownloadTasks.remove(url);
					if (mDownloadTasks.size() == 0) {
						stopSelf();
					}
					Logx.d(TAG, "remove a Task, download was stoped: " + url);
					break;
				case 4: // start a download
					startDownload(url);
					break;
				case 6: // dismiss the float view
					removeFloatView();
					break;
				default:
					super.handleMessage(msg);
					break;
				}
			}
		}
	}

	/**
	 * The task goes into the map before execute, so a second call for the same URL while it runs
	 * does nothing. When mRecomend is set, execute gets one argument even if mAppName is null.
	 */
	public void startDownload(String url) {
		DownloadTask downloadTask = mDownloadTasks.get(url);
		if (downloadTask == null) {
			downloadTask = new DownloadTask(DownloadService.this, url);
			mDownloadTasks.put(url, downloadTask);
			if (mRecomend) {
				downloadTask.execute(mAppName);
			} else {
				downloadTask.execute();
			}
		}
	}
	
	@Override
	public void onDestroy() {
		Logx.d(TAG, "onDestroy(), service finished");
		super.onDestroy();
	}
	
	public class DownloadTask extends AsyncTask<String, Integer, Integer> {

		private FileDownloadUtil mFdu;
		private String mUrl;
		private Context mContext;
		/**
		 * FileDownloadUtil sets this to true only when its own cancel flag ended the loop; a true
		 * value suppresses the failure message to the client.
		 */
		public boolean isStopDownload = false;
		public DownloadTask(Context context, String url) {
			mContext = context;
			mUrl = url;
			mFdu = new FileDownloadUtil(mContext);
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Blocks this background thread until the download ends; true means the .tmp file was
			// renamed to the final APK path.
			boolean ret = mFdu.downloadFile(mUrl, this);
			Logx.d(TAG, "doInBackground ret=" + ret);
			
			boolean recomend;
			String appName = null;
			if (params.length > 0) {
				recomend = true;
				appName = params[0];
			} else {
				recomend = false;
			}
			
			if (ret) {
				//是广告，下载完后发广播,则不是后台更新版本,并发广播通知下载完成，安装提示
				if (recomend) {
					Intent intent = new Intent("com.renmetor.action.recomend.download.finish");
					intent.putExtra("recommend_apk_url", mUrl);
					intent.putExtra("recommend_apk_name", appName);
					mContext.sendBroadcast(intent);
				} else {
					PreferenceHelper.setDownLoadIsSuccess(mContext,true);
					if (!UpgradeManager.aboutActivityIsActive) {
						Intent intent = new Intent("com.renmetor.action.download.finish");
						mContext.sendBroadcast(intent);
					}
				}
			} else {
				// On failure of a non-recommend download that cancelDownload did not stop, the
				// registered client, if any, gets a message with what=2.
				if (!isStopDownload && !recomend) {
					Messenger downloadMessagner = mDownloadMessengers.get(mUrl);
					Message msg = Message.obtain(null, 2);				
					try {
						if (downloadMessagner != null) {
							downloadMessagner.send(msg);
						}
					} catch (RemoteException e) {
						Logx.d(TAG, "Fialed messenger.send(msg)", e);
					}
				}
			}
			
			// Running off the main thread, this asks the handler (what=6) to remove the overlay
			// instead of touching the window here.
			if (mShowPercentView) {
				Message msg = Message.obtain(null, 6);
				try {
					mMessenger.send(msg);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				// Recommend downloads leave the shared flag alone and send no error broadcast.
				if (!recomend) {
					UpgradeManager.shouldShowFloatPrompt = false;
					if (!ret) {
						mContext.sendBroadcast(new Intent("com.renmetor.launcher.action.UPGRADE_DOWNLOAD_ERROR"));
					}
				}				
			}
			return null;
		}

		@Override
		protected void onPostExecute(Integer downloadSize) {
			// Runs on the main thread; removing both entries lets a later start for the same URL
			// create a new task, and the service stops when this was the last one.
			Logx.d(TAG, "onPostExecute: mDownloadTasks.size(): " + mDownloadTasks.size());
			mDownloadMessengers.remove(mUrl);
			mDownloadTasks.remove(mUrl);
			if (mDownloadTasks.size() == 0) {
				stopSelf();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			
			int percent = values[0];
			// At 100% the shared flag is cleared when the about screen is inactive or an overlay
			// is shown, and any overlay is removed.
			if (percent >= 100) {
				if (!UpgradeManager.aboutActivityIsActive) {
					UpgradeManager.shouldShowFloatPrompt = false;
				}
				if (mShowPercentView) {
					UpgradeManager.shouldShowFloatPrompt = false;
					removeFloatView();
				}
			}
			if (mShowPercentView) {
				// The text view is null until an overlay has been inflated, so progress is drawn
				// only after one exists.
				if (mPercentPromptView != null) {
					mPercentPromptView.setText(String.valueOf(percent) + "%");    
					mPercentProgress.setProgress(percent);
				}
			}

			// The percent is forwarded as a message with what=1 and an Integer obj to the
			// messenger registered for this URL.
			Messenger aboutActivityMessenger = mDownloadMessengers.get(mUrl);
			if (aboutActivityMessenger == null) {
				Logx.d(TAG, "messenger has not in map of url: " + mUrl);
			} else {
				Message msg = Message.obtain(null, 1);
				msg.obj = percent;
				try {
					aboutActivityMessenger.send(msg);
				} catch (RemoteException e) {
					Logx.d(TAG, "Fialed messenger.send(msg)", e);
				}
			}
		}
		
		/**
		 * Gives FileDownloadUtil a public way to call the protected publishProgress from the
		 * background thread.
		 */
		public void notifyProgress(int percent) {
			publishProgress(percent);
		}
		/**
		 * Sets the flag that the read loop checks once per chunk, then clears the prompt flag and
		 * removes the overlay.
		 */
		public void cancelDownload() {
			mFdu.cancelDownload();
			UpgradeManager.shouldShowFloatPrompt = false;
			removeFloatView();
		}
	}
}
