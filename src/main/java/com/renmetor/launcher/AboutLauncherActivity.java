/*
 * Shows the launcher's version panel and drives an upgrade through three stages: check, download
 * and install. onCreate picks the info or download layout from the "from_force" extra and any
 * cached upgrade info. checkNewVersion starts UpdateService, and UpgradeReceiver, registered only
 * between onResume and onPause, turns the result broadcast into UI. downloadOrInstall either
 * installs an APK already on disk or binds DownloadService. Once connected, the service gets
 * register and start messages over a Messenger and replies to IncomingHandler with progress or
 * errors. mUpgradeInfo, mConnection, mIsBound and mServiceMessenger are shared across all of
 * these, and an update value of "2" switches every path to forced behaviour.
 */
package com.renmetor.launcher;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.renmetor.launcher.app.ICCUtil;
import com.renmetor.launcher.service.UpdateService;
import com.renmetor.launcher.upgrade.DownloadService;
import com.renmetor.launcher.upgrade.FileDownloadManager;
import com.renmetor.launcher.upgrade.FileDownloadUtil;
import com.renmetor.launcher.upgrade.UpgradeManager;
import com.renmetor.launcher.util.PreferenceHelper;
import com.renmetor.launcher.widget.FocusView;
import com.renmetor.launcher.widget.UpgradeDownloadView;
import com.renmetor.launcher.widget.UpgradeInfoView;
import com.renmetor.lib.alibs.systemservice.ConnectivityUtil;
import com.renmetor.lib.alibs.widget.ToastUtil;
import com.renmetor.lib.common.version.VersionJson;
import com.altetro.alibs.debug.Logx;

import java.io.File;

/**
 * QSP Update Activity, support background download.
 */
public class AboutLauncherActivity extends BaseActivity {

	private static final String TAG = "DwonlaodTest_AboutLauncherActivity";

	private ImageView mAbouTitleIcon;

	/**
	 * Holds 1 only when the launching intent carries from_force=1, otherwise the default 0; it
	 * selects the forced branch here and in the UPGRADE_CHECK_FINISH handling.
	 */
	private int mIsFromForce;

	private UpgradeInfoView mInfoLayout;

	private UpgradeDownloadView mDownloadLayout;

	/**
	 * Registered in onResume and unregistered in onPause, so check results broadcast while the
	 * activity is paused are never seen by it.
	 */
	private UpgradeReceiver mUpgradeReceiver = new UpgradeReceiver();

	private Context mContext;

	private UpgradeManager mUpgradeManager;

	/**
	 * Upgrade description cached by UpgradeManager; it may be null until a check finishes, and
	 * isForceUpdate treats null as not forced.
	 */
	private VersionJson mUpgradeInfo;

	/**
	 * Set once bindService returns without throwing and cleared only in onServiceDisconnected; it
	 * gates unbinding and the register and start messages.
	 */
	private boolean mIsBound;

	/**
	 * Client messenger wrapping IncomingHandler; it is placed in replyTo on every message so the
	 * service's progress and error replies reach the handler.
	 */
	private Messenger mMessenger;

	/**
	 * Null until onServiceConnected wraps the service binder; stopDownload sends nothing while it
	 * is null.
	 */
	private Messenger mServiceMessenger;

	/**
	 * Non-null while a binding is in place; the posted runnables check it to avoid binding a
	 * second time, and unBindDownloadService and onServiceDisconnected reset it to null.
	 */
	private DownloadServiceConnection mConnection;

	/**
	 * For a forced update, cancel means leaving: FINISH_LAUNCHER is broadcast and the activity
	 * finishes. Otherwise the download is stopped and the user returns to the info layout.
	 */
	private View.OnClickListener mCancelDownloadListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (isForceUpdate()) {
				Intent intent = new Intent(
						"com.renmetor.launcher.action.FINISH_LAUNCHER");
				sendBroadcast(intent);
				finish();
			} else {
				mDownloadLayout.setVisibility(View.GONE);
				mInfoLayout.setVisibility(View.VISIBLE);
				showInfoLayout();
				stopDownload(mUpgradeInfo.getUrl());
				// Posting delays requestFocus until the visibility changes above have been laid
				// out, so focus lands on a shown button.
				mDownloadLayout.post(new Runnable() {

					@Override
					public void run() {
						mInfoLayout.getCheckUpdateButton().requestFocus();
					}
				});
			}
		}
	};

	private FocusView mFocusView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about_launcher);
		// Sizes the window to the about_width by about_height dimensions instead of the full
		// screen.
		getWindow().setLayout(
				getResources().getDimensionPixelSize(R.dimen.about_width),
				getResources().getDimensionPixelSize(R.dimen.about_height));
		mUpgradeManager = UpgradeManager.getInstance(this);
		mContext = this;

		mFocusView = (FocusView) findViewById(R.id.focus_view);
		mFocusView.showUpgradeFocusView();

		mAbouTitleIcon = (ImageView) this.findViewById(R.id.about_title);
		mDownloadLayout = (UpgradeDownloadView) this
				.findViewById(R.id.download_layout);
		mInfoLayout = (UpgradeInfoView) this.findViewById(R.id.update_layout);
		// Both layouts share one listener so FocusView follows focus whichever layout is visible.
		mDownloadLayout.setFocusChangeListener(mFocusListener);
		mInfoLayout.setFocusChangeListener(mFocusListener);

		mIsFromForce = this.getIntent().getIntExtra("from_force", 0);
		if (mIsFromForce == 1) {
			showDownloadLayout();
			mDownloadLayout.hideCancelButton();
			mUpgradeInfo = mUpgradeManager.getUpgradeInfo();
			mDownloadLayout.setReleaseNoteAndTitle(mUpgradeInfo);
			// Binding is posted to run after the first layout pass, and the mConnection check
			// skips it if a binding already exists.
			mDownloadLayout.post(new Runnable() {
				@Override
				public void run() {
					if (mConnection == null) {
						ICCUtil.showDownload(AboutLauncherActivity.this,
								UpgradeManager.shouldShowFloatPrompt);
						bindDownloadService(mUpgradeInfo.getUrl());
					}
				}
			});
			mInfoLayout.getCheckUpdateButton().setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!ConnectivityUtil
									.isConnected(AboutLauncherActivity.this)) {
								ToastUtil
										.makeText(
												AboutLauncherActivity.this.mContext,
												com.renmetor.lib.alibs.R.string.net_connect_error,
												Toast.LENGTH_SHORT).show();
							} else {
								downloadOrInstall();
							}
						}
					});
		} else {
			showInfoLayout();
			mInfoLayout.setCurrentVersionText();
			mInfoLayout.getCheckUpdateButton().requestFocus();
		}
		// This listener stays in place unless the resume-download branch below replaces it with
		// mCancelDownloadListener.
		mDownloadLayout.getCancelDownloadButton().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mConnection != null) {
							stopDownload(mConnection.apkUrl);
						}
						showInfoLayout();
						mDownloadLayout.post(new Runnable() {
							@Override
							public void run() {
								mInfoLayout.getCheckUpdateButton()
										.requestFocus();
							}
						});
					}
				});

		mDownloadLayout.getCancelDownloadTextView().setOnClickListener(
				mCancelDownloadListener);
		// retry download
		mDownloadLayout.getDownloadRetryTextView().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Retry restores the cancel button (hidden again for forced updates), then
						// rebinds. After a download error the binding was dropped, so a fresh
						// connection is created.
						if (!ConnectivityUtil
								.isConnected(getApplicationContext())) {
							ToastUtil.makeText(AboutLauncherActivity.this.mContext,
									com.renmetor.lib.alibs.R.string.net_connect_error,
									Toast.LENGTH_SHORT).show();
						} else {
							if (isForceUpdate()) {
								mDownloadLayout.hideCancelButton();
							} else {
								mDownloadLayout.getCancelDownloadButton()
										.setVisibility(View.VISIBLE);
								mDownloadLayout.getCancelDownloadButton()
										.requestFocus();
							}
							mDownloadLayout.hideDownloadLayout();
							ICCUtil.showDownload(AboutLauncherActivity.this,
									UpgradeManager.shouldShowFloatPrompt);
							bindDownloadService(mUpgradeInfo.getUrl());
						}
					}
				});
		// Connectivity is checked only once at creation; when offline, the error UI's button
		// reruns checkNewVersion later.
		if (!ConnectivityUtil.isConnected(getApplicationContext())) {
			ToastUtil.makeText(mContext, com.renmetor.lib.alibs.R.string.net_connect_error, Toast.LENGTH_SHORT)
					.show();
			showErrorUI();
		} else if (mIsFromForce == 1) {
			// forced upgrade: the download was already started above
		} else {
			// With no cached info, or a cached URL that is not currently downloading, a fresh
			// check runs. Only a live download makes the activity reattach to the service.
			mUpgradeInfo = UpgradeManager.getInstance(this).getUpgradeInfo();
			if (mUpgradeInfo == null) {
				checkNewVersion();
			} else {
				String apkUrl = mUpgradeInfo.getUrl();
				if (FileDownloadManager.getInstance().isDownloading(apkUrl)) {
					showDownloadLayout();
					if (isForceUpdate()) {
						mDownloadLayout.hideCancelButton();
					}
					mDownloadLayout.setReleaseNoteAndTitle(mUpgradeInfo);
					mInfoLayout.showNewVersion(mUpgradeInfo);
					mInfoLayout.showCheckButton();
					mInfoLayout.getCheckUpdateButton().setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (!ConnectivityUtil
											.isConnected(getApplicationContext())) {
										ToastUtil
												.makeText(
														AboutLauncherActivity.this.mContext,
														com.renmetor.lib.alibs.R.string.net_connect_error,
														Toast.LENGTH_SHORT)
												.show();
									} else {
										downloadOrInstall();
									}
								}
							});
					// Clearing mMessenger makes bindDownloadService build a new IncomingHandler
					// tied to apkUrl.
					mMessenger = null;
					bindDownloadService(apkUrl);
					mDownloadLayout.post(new Runnable() {
						@Override
						public void run() {
							mDownloadLayout.getCancelDownloadButton()
									.requestFocus();
						}
					});
					// Replaces onCreate's cancel listener, so a forced update's cancel finishes
					// the launcher instead of just stopping the download.
					mDownloadLayout.getCancelDownloadButton().setOnClickListener(
							mCancelDownloadListener);

				} else {
					checkNewVersion();
				}
			}

		}

	}

	/**
	 * The check result arrives later as an UPGRADE_CHECK_FINISH or UPGRADE_CHECK_ERROR broadcast.
	 * The service only starts after the 2000 ms delay, once the update badge has been cleared, and
	 * the focus highlight is hidden while the progress shows.
	 */
	private void checkNewVersion() {
		mFocusView.setVisibility(View.GONE);
		mInfoLayout.showCheckProgress();
		mInfoLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				UpgradeManager.getInstance(mContext).setUpdateBadge(false);
				Intent service = new Intent("qsp.intent.action.UPDATE_VERSION");
				service.setClass(mContext, UpdateService.class);
				startService(service);
			}
		}, 2000);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Consuming BACK here, before dispatch, keeps onBackPressed from ever running during a
		// forced update.
		if (isForceUpdate() && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Static flag read by IncomingHandler at 100% to decide whether to open the installer and
		// finish.
		UpgradeManager.aboutActivityIsActive = true;
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.renmetor.launcher.action.UPGRADE_CHECK_FINISH");
		filter.addAction("com.renmetor.launcher.action.UPGRADE_CHECK_ERROR");
		filter.addAction("com.renmetor.launcher.action.net.connect.error");
		registerReceiver(mUpgradeReceiver, filter);
		IntentFilter intent = new IntentFilter(
				"com.renmetor.launcher.action.FINISH_LAUNCHER");
		registerReceiver(mFinishLReceiver, intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		UpgradeManager.aboutActivityIsActive = false;
		unregisterReceiver(mUpgradeReceiver);
		unregisterReceiver(mFinishLReceiver);
	}

	/**
	 * The APK path comes from the upgrade URL through FileDownloadUtil; an existing file is
	 * installed at once and the activity finishes. Otherwise the download UI is shown and the
	 * service is bound unless a connection already exists.
	 */
	private void downloadOrInstall() {
		String apkPath = new FileDownloadUtil(this)
				.getApkPath(mUpgradeInfo.getUrl());
		final File file = new File(apkPath);
		Logx.d(TAG,
				"----" + file.getPath() + "=" + file.exists());
		if (file.exists()) {
			installPackage(apkPath);
			finish();
		} else {
			showDownloadLayout();
			mDownloadLayout.setReleaseNoteAndTitle(mUpgradeInfo);
			mDownloadLayout.hideDownloadLayout();
			if (isForceUpdate()) {
				mDownloadLayout.hideCancelButton();
			} else {
				if (!mDownloadLayout.getCancelDownloadButton().isShown()) {
					mDownloadLayout.getCancelDownloadButton().setVisibility(
							View.VISIBLE);
				}
			}
			// A forced update hides the cancel button, so focus goes to the scroll view instead.
			mDownloadLayout.post(new Runnable() {
				@Override
				public void run() {
					if (isForceUpdate()) {
						mDownloadLayout.getScrollView().requestFocus();
					} else {
						mDownloadLayout.getCancelDownloadButton()
								.requestFocus();
					}
					if (mConnection == null) {
						ICCUtil.showDownload(AboutLauncherActivity.this,
								UpgradeManager.shouldShowFloatPrompt);
						bindDownloadService(mUpgradeInfo.getUrl());
					}
				}
			});
		}
	}

	private boolean isForceUpdate() {
		// Only an update value of exactly "2" counts as forced; null info or any other value does
		// not.
		return mUpgradeInfo != null && "2".equals(mUpgradeInfo.update);
	}

	/**
	 * ACTION_VIEW with the package-archive MIME type hands the file URI to whatever activity
	 * handles APK installs.
	 */
	private void installPackage(final String apkPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri = Uri.fromFile(new File(apkPath));
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * Sends stop (5) and then unregister (3), each carrying the URL and the reply messenger. A
	 * RemoteException from either is only logged, so the unbind step below still runs.
	 */
	public void stopDownload(String apkUrl) {
		Logx.d(TAG,
				"stopDownload: " + apkUrl);
		if (mServiceMessenger != null) {
		// 5: stop download
		Message msg = Message.obtain(null, 5);
		msg.replyTo = mMessenger;
		msg.obj = apkUrl;
		try {
			mServiceMessenger.send(msg);
		} catch (RemoteException e) {
			Logx.d(TAG,
					"stopDownload: ",
					e);
		}

		// 3: unregister client
		msg = Message.obtain(null, 3);
		msg.replyTo = mMessenger;
		msg.obj = apkUrl;
		try {
			mServiceMessenger.send(msg);
		} catch (RemoteException e) {
			Logx.d(TAG,
					"unregisterMsg: ",
					e);
		}
		}

		// mIsBound is not cleared by unBindDownloadService, but that method does nothing once
		// mConnection is null, so repeated calls only log nothing.
		if (mIsBound) {
			unBindDownloadService();
		}
	}

	private void unBindDownloadService() {
		try {
			if (mConnection != null) {
				// unbindService throws IllegalArgumentException for a connection that is not
				// registered; the catch below absorbs it.
				this.unbindService(mConnection);
				mConnection = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * An existing connection or messenger is reused with the URL it was created with, so apkUrl
	 * only matters when mConnection or mMessenger is null. BIND_AUTO_CREATE starts the service if
	 * it is not running.
	 */
	private void bindDownloadService(String apkUrl) {
		Intent intent = new Intent(getApplicationContext(),
				DownloadService.class);
		if (mConnection == null) {
			mConnection = new DownloadServiceConnection(apkUrl);

		}

		try {
			bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
			mIsBound = true;
		} catch (Exception e) {
			Logx.d(TAG, "bindDownloadService error", e);
		}

		if (mMessenger == null) {
			mMessenger = new Messenger(new IncomingHandler(apkUrl));
		}
	}

	/**
	 * Carries the URL so the download can start as soon as the binder arrives, without the
	 * activity polling for the connection.
	 */
	private class DownloadServiceConnection implements ServiceConnection {
		private String apkUrl;

		public DownloadServiceConnection(String apkUrl) {
			this.apkUrl = apkUrl;
		}

		public void onServiceConnected(ComponentName className, IBinder service) {
			mServiceMessenger = new Messenger(service);
			startDownload(apkUrl);
		}

		/**
		 * Resetting mConnection here lets the posted runnables and retry create a new binding
		 * later.
		 */
		public void onServiceDisconnected(ComponentName className) {
			mConnection = null;
			if (mIsBound) {
				mIsBound = false;
			}
		}
	}

	private void registerMessenger(String apkUrl) {
		// Message 2 records mMessenger as the reply target for this URL; it is sent only while
		// bound and with a non-null URL.
		if (mIsBound && apkUrl != null) {
			// 2: register client
			Message msg = Message.obtain(null, 2);
			msg.replyTo = mMessenger;
			msg.obj = apkUrl;

			try {
				mServiceMessenger.send(msg);
			} catch (RemoteException e) {
				Logx.d(TAG,
						"registerMsg: ",
						e);
			}
		}
	}

	private void startDownload(String apkUrl) {
		if (mIsBound && apkUrl != null) {

			// Registration is sent before the start message on the same service messenger, so the
			// reply target is recorded before the download is requested.
			registerMessenger(apkUrl);

			// 4: start download
			Message msg = Message.obtain(null, 4);
			msg.replyTo = mMessenger;
			msg.obj = apkUrl;
			try {
				mServiceMessenger.send(msg);
			} catch (RemoteException e) {
				Logx.d(TAG, "downloadMsg: ", e);
			}
			Logx.d(TAG,
					"startDownload: " + apkUrl);
		}
	}

	/**
	 * Created on the UI thread in bindDownloadService, so its messages run on the main looper and
	 * may touch views directly. It keeps the URL that it passes to stopDownload.
	 */
	class IncomingHandler extends Handler {

		private String apkUrl;

		public IncomingHandler(String apkUrl) {
			this.apkUrl = apkUrl;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// download progress
				case 1: {
					try {
						// The service is expected to send an Integer percent; a null or other type
						// throws here and is logged by the catch below.
						int percent = (Integer) msg.obj;
						mDownloadLayout.showDownloadPercent(percent);

						// At 100% or more the service is told to stop and the binding is dropped.
						// The installer opens only while the activity is resumed, using the path
						// from UpgradeManager's current info URL. If the activity is paused, the
						// finished file is picked up later by downloadOrInstall.
						if (percent >= 100) {
							Logx.d(TAG,
									"mDownloadProgress= "
											+ percent);
							stopDownload(apkUrl);
							if (UpgradeManager.aboutActivityIsActive) {
								if (isForceUpdate()) {
									Intent intent = new Intent(
											"com.renmetor.launcher.action.FINISH_LAUNCHER");
									mContext.sendBroadcast(intent);
								}
								// open the apk when the activity is visible
								UpgradeManager helper = UpgradeManager
										.getInstance(AboutLauncherActivity.this);
								VersionJson info = helper.getUpgradeInfo();
								Intent intent = new Intent(
										Intent.ACTION_VIEW);
								String apkPath = new FileDownloadUtil(
										AboutLauncherActivity.this)
										.getApkPath(info.getUrl());
								Uri uri = Uri.fromFile(new File(
										apkPath));
								intent.setDataAndType(uri,
										"application/vnd.android.package-archive");
								startActivity(intent);
								finish();
							}
						} else {

							// The area that case 2 reveals is still shown on the first progress
							// after a retry. It is hidden again, and for non-forced updates the
							// cancel button returns and takes focus.
							if (mDownloadLayout.getDownLayout().isShown()) {
								// set mCancelDownloadBtn visible
								mDownloadLayout.hideDownloadLayout();
								if (!isForceUpdate()
										&& !mDownloadLayout
												.getCancelDownloadButton()
												.isShown()) {
									mDownloadLayout.getCancelDownloadButton()
											.setVisibility(View.VISIBLE);
									mDownloadLayout.post(new Runnable() {
										@Override
										public void run() {
											mDownloadLayout
													.getCancelDownloadButton()
													.requestFocus();
										}
									});
								}
							}

						}
					} catch (Exception e) {
						Logx.d(TAG,
								"null percent msg", e);
					}
				}
				break;
				// download error
				case 2: {
					// On error the retry area appears, and a forced update relabels the cancel
					// text as quit. Focus moves to retry and the binding is dropped, so the next
					// retry rebinds from scratch.
					mDownloadLayout.showDownloadError();
					mDownloadLayout.showDownloadLayout();
					if (isForceUpdate()) {
						mDownloadLayout.getCancelDownloadTextView().setText(
								AboutLauncherActivity.this
										.getString(com.renmetor.lib.common.R.string.update_quit));
					}
					if (mDownloadLayout.getCancelDownloadButton().isShown()) {
						mDownloadLayout.hideCancelButton();
					}
					post(new Runnable() {
						@Override
						public void run() {
							mDownloadLayout.getDownloadRetryTextView()
									.requestFocus();
						}
					});
					// no need to bind service now.
					if (mIsBound) {
						unBindDownloadService();
					}
				}
				break;
				default:
					super.handleMessage(msg);
					break;
			}
		}
	}

	class UpgradeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// dealing with QSPUpdate data.
			String action = intent.getAction();
			if (action != null) {
				if (action.equals("com.renmetor.launcher.action.UPGRADE_CHECK_ERROR")) {
					ToastUtil.makeText(mContext,
							com.renmetor.lib.alibs.R.string.update_net_error, Toast.LENGTH_SHORT).show();
					showErrorUI();
				} else if (action.equals("com.renmetor.launcher.action.UPGRADE_CHECK_FINISH")) {
					// check_result defaults to 0, which counts as no upgrade. For example, a
					// result of -1 with update "1" shows the new version, while a result of 0 or
					// an update of "0" leaves only a button that closes the activity.
					int checkResult = intent.getIntExtra("check_result", 0);
					mUpgradeInfo = mUpgradeManager.getUpgradeInfo();
					if (mUpgradeInfo == null) {
						Logx.d(TAG,
								"error onreceive: null == info");
					}
					if (checkResult >= 0 || mUpgradeInfo == null
							|| "0".equals(mUpgradeInfo.getUpdate())) {// update=0, no notification
						mInfoLayout.getCheckUpdateButton().setText(
								com.renmetor.lib.common.R.string.update_check_button_text);
						mInfoLayout.showCheckButton();
						mInfoLayout.post(new Runnable() {
							@Override
							public void run() {
								mInfoLayout.getCheckUpdateButton()
										.requestFocus();
							}
						});
						mInfoLayout.getCheckUpdateButton().setOnClickListener(
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										finish();
									}
								});
					} else {
						Logx.d(TAG,
								"has new version and need upgrade");
						// When the forced path has a download running for this URL, the result is
						// ignored so the download layout is not replaced.
						if (mIsFromForce == 1) {
							String url = mUpgradeInfo.getUrl();
							if (FileDownloadManager.getInstance().isDownloading(
									url)) {
								// ignore
								return;
							}
						}
						// The check button's listener is swapped here to start the download or
						// install instead of closing.
						mDownloadLayout.setVisibility(View.GONE);
						mInfoLayout.showNewVersion(mUpgradeInfo);
						mInfoLayout.showCheckButton();
						mInfoLayout.post(new Runnable() {
							@Override
							public void run() {
								mInfoLayout.getCheckUpdateButton()
										.requestFocus();
							}
						});
						mInfoLayout.getCheckUpdateButton().setOnClickListener(
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										if (!ConnectivityUtil
												.isConnected(getApplicationContext())) {
											ToastUtil
													.makeText(
															AboutLauncherActivity.this.mContext,
															com.renmetor.lib.alibs.R.string.net_connect_error,
															Toast.LENGTH_SHORT)
													.show();
										} else {
											downloadOrInstall();
										}
									}
								});
					}
				} else if (action.equals("com.renmetor.launcher.action.net.connect.error")) {
					ToastUtil.makeText(mContext, com.renmetor.lib.alibs.R.string.net_connect_error, Toast.LENGTH_SHORT)
							.show();
					showErrorUI();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		Logx.d(TAG, "onDestroy");
		// Clears the from-settings flag and drops the binding. No stop message is sent here, so
		// only the binding ends.
		PreferenceHelper.setFromSettingStatus(getApplicationContext(), false);
		unBindDownloadService();
		super.onDestroy();
	}

	@Override
	public void hideOtherView() {
		// BaseActivity hook; this panel responds by finishing.
		this.finish();
	}

	/**
	 * Shows the check-failed UI; the check button runs the version check
	 * again.
	 */
	public void showErrorUI() {
		mInfoLayout.showErrorText();
		mInfoLayout.showCheckButton();
		mInfoLayout.post(new Runnable() {
			@Override
			public void run() {
				mInfoLayout.getCheckUpdateButton().requestFocus();
			}
		});
		// Each call replaces the check button's listener, so whichever of showErrorUI or the
		// receiver ran last decides what a click does.
		mInfoLayout.getCheckUpdateButton().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						checkNewVersion();
					}
				});
	}

	private void showDownloadLayout() {
		mInfoLayout.setVisibility(View.GONE);
		// The title icon is shown only with the info layout.
		mAbouTitleIcon.setVisibility(View.GONE);
		mDownloadLayout.setVisibility(View.VISIBLE);
	}

	private void showInfoLayout() {
		mInfoLayout.setVisibility(View.VISIBLE);
		mAbouTitleIcon.setVisibility(View.VISIBLE);
		mDownloadLayout.setVisibility(View.GONE);
	}

	/**
	 * Registered between onResume and onPause; the forced cancel path broadcasts FINISH_LAUNCHER
	 * and also finishes directly, so this activity does not depend on receiving it.
	 */
	private FinishLReceiver mFinishLReceiver = new FinishLReceiver();

	class FinishLReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"com.renmetor.launcher.action.FINISH_LAUNCHER")) {
				finish();
			}
		}

	}

	private View.OnFocusChangeListener mFocusListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				// When the highlight is visible it is moved to the focused view; otherwise the
				// view is handed to setUpgradeFocusAnthorView.
				if (mFocusView.isShown()) {
					mFocusView.moveUpgradeFocus(v);
				} else {
					mFocusView.setUpgradeFocusAnthorView(v);
				}
			}
		}
	};

	@Override
	public void onBackPressed() {
		// When opened from settings, settings is started again before finishing; either way the
		// activity finishes.
		if (PreferenceHelper.getFromSettingStatus(this)) {
			ICCUtil.backToSettings(AboutLauncherActivity.this);
		}
		finish();
	}

}
