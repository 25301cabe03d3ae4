/*
 * Shows a dialog that checks for a newer version, downloads it through a bound download service
 * and hands the finished file to the package installer. Version checks run in UpdateService and
 * report back through broadcasts that UpgradeReceiver handles while the dialog is resumed.
 * Downloads talk to DownloadService over two Messengers: requests go out on mServiceMessenger and
 * progress replies arrive in IncomingHandler. Two views share the window, the info layout for
 * version text and the check button, and the download layout for progress, cancel and retry,
 * switched by showInfoLayout and showDownloadLayout. A forced update hides cancel, swallows the
 * back key and sends FINISH_LAUNCHER, which this dialog also finishes on.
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
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.letv.infrastructure.version.VersionJson;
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
import com.altetro.alibs.debug.Logx;

import java.io.File;

public class AboutActivity extends BaseActivity {

    private static final String TAG = AboutActivity.class.getSimpleName();

    private Context mContext;

    private UpgradeDownloadView mDownloadLayout;
    private UpgradeInfoView mInfoLayout;

    private FocusView mFocusView;

    /**
     * Registered in onResume and unregistered in onPause, so check results only reach the dialog
     * while it is in the foreground.
     */
    private UpgradeReceiver mUpgradeReceiver = new UpgradeReceiver();

    /**
     * Last upgrade info read from UpgradeManager. It is null until some check has produced one,
     * and isForceUpdate treats null as not forced. The download paths call getUrl on it, so they
     * assume it has been set.
     */
    private VersionJson mUpgradeInfo;
    private UpgradeManager mUpgradeManager;
    /**
     * Holds the "from_force" extra. A missing extra defaults to 0, and every value except 1 takes
     * the normal check path.
     */
    private int mIsFromForce;

    // launcher img
    private ImageView mTitleIcon;


    // messenger receiving replies from download service
    private Messenger mMessenger;
    // messenger of download service
    private Messenger mServiceMessenger;

    // status of service binded
    private boolean mIsBound;
    // connection of download service
    private DownloadServiceConnection mConnection;

    /**
     * In a forced update, cancel means leaving: it broadcasts FINISH_LAUNCHER and finishes without
     * stopping the download. Otherwise it switches back to the info view, stops and unbinds the
     * download for the current URL, and posts the focus request so it runs after the visibility
     * change has been applied.
     */
    private View.OnClickListener mCancelDownloadListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isForceUpdate()) {
                Intent intent = new Intent("com.renmetor.launcher.action.FINISH_LAUNCHER");
                sendBroadcast(intent);
                AboutActivity.this.finish();
                return;
            }
            mDownloadLayout.setVisibility(View.GONE);
            mInfoLayout.setVisibility(View.VISIBLE);

            showInfoLayout();
            stopDownload(mUpgradeInfo.getUrl());
            mDownloadLayout.post(new Runnable() {

                @Override
                public void run() {
                    mInfoLayout.getCheckUpdateButton().requestFocus();
                }
            });
        }
    };

    private FinishLReceiver mFinishLReceiver = new FinishLReceiver();

    /**
     * Shared by both layouts. When a child gains focus, the focus frame moves to it if the frame
     * is visible, or is placed there directly if it is hidden, as it is after checkNewVersion.
     */
    private OnFocusChangeListener mFocusListener = new OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                if (mFocusView.isShown()) {
                    mFocusView.moveUpgradeFocus(v);
                } else {
                    mFocusView.setUpgradeFocusAnthorView(v);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.about_activity);
        // Fixed dimension resources give the activity a dialog-sized window instead of full
        // screen.
        getWindow().setLayout(
                getResources().getDimensionPixelSize(R.dimen.weights_about_dialog),
                getResources().getDimensionPixelSize(R.dimen.height_about_dialog)
        );
        mUpgradeManager = UpgradeManager.getInstance(this);
        mContext = this;
        mFocusView = (FocusView) findViewById(R.id.company_about_focusView);
        mFocusView.showUpgradeFocusView();
        mTitleIcon = (ImageView) findViewById(R.id.company_about_title_icon);
        mDownloadLayout = (UpgradeDownloadView) findViewById(R.id.about_download_layout);
        mInfoLayout = (UpgradeInfoView) findViewById(R.id.about_info_layout);

        mDownloadLayout.setFocusChangeListener(mFocusListener);
        mInfoLayout.setFocusChangeListener(mFocusListener);

        mIsFromForce = getIntent().getIntExtra("from_force", 0);
        // On forced entry the info is taken from UpgradeManager, and the download view opens at
        // once without a cancel button. Binding is posted so it runs after the first layout pass.
        // Here the check button acts as download-or-install for when the user later reaches the
        // info view.
        if (1 == mIsFromForce) {
            showDownloadLayout();
            mDownloadLayout.hideCancelButton();
            mUpgradeInfo = mUpgradeManager.getUpgradeInfo();
            mDownloadLayout.setReleaseNoteAndTitle(mUpgradeInfo);
            // ---try to resume download
            mDownloadLayout.post(new Runnable() {

                @Override
                public void run() {
                    // The null check keeps a second connection from being created if one was
                    // already bound.
                    if (mConnection == null) {
                        ICCUtil.showDownload(AboutActivity.this, UpgradeManager.shouldShowFloatPrompt);
                        bindDownloadService(mUpgradeInfo.getUrl());
                    }
                }
            });

            mInfoLayout.getCheckUpdateButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!ConnectivityUtil.isConnected(AboutActivity.this)) {
                        ToastUtil.makeText(mContext, R.string.upgrade_net_error, Toast.LENGTH_SHORT).show();
                    } else {
                        downloadOrInstall();
                    }
                }
            });
        } else {
            // On normal entry the current version is shown and the check button is focused before
            // any check runs.
            showInfoLayout();
            // ---current version.
            mInfoLayout.setCurrentVersionText();
            mInfoLayout.getCheckUpdateButton().requestFocus();
        }

        // Default cancel handler. It stops the download using the URL the connection was created
        // with; when no connection exists, only the view switches. The resume path below replaces
        // this handler with mCancelDownloadListener.
        mDownloadLayout.getCancelDownloadButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mConnection != null) {
                    stopDownload(mConnection.apkUrl);
                }
                showInfoLayout();
                mDownloadLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        mInfoLayout.getCheckUpdateButton().requestFocus();
                    }
                });
            }
        });

        // ---cancel download.
        mDownloadLayout.getCancelDownloadTextView().setOnClickListener(mCancelDownloadListener);

        // 加入重试下载的Button
        mDownloadLayout.getDownloadRetryTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry shows cancel again only for non-forced updates, hides the down layout and
                // rebinds. bindDownloadService reuses any existing connection object, whose URL
                // stays the one it was created with.
                if (!ConnectivityUtil.isConnected(getApplicationContext())) {
                    ToastUtil.makeText(mContext, R.string.upgrade_net_error, Toast.LENGTH_SHORT).show();
                } else {
                    if (isForceUpdate()) {
                        mDownloadLayout.hideCancelButton();
                    } else {
                        mDownloadLayout.getCancelDownloadButton().setVisibility(View.VISIBLE);
                        mDownloadLayout.getCancelDownloadButton().requestFocus();
                    }
                    mDownloadLayout.hideDownloadLayout();
                    ICCUtil.showDownload(AboutActivity.this, UpgradeManager.shouldShowFloatPrompt);
                    bindDownloadService(mUpgradeInfo.getUrl());
                }
            }
        });

        // This runs after all listeners are wired, so showErrorUI can replace the check button's
        // listener with one that checks again. On the forced path that replaces the
        // download-or-install listener.
        if (!ConnectivityUtil.isConnected(getApplicationContext())) {
            // ---no net connection and show error.
            ToastUtil.makeText(mContext, R.string.upgrade_net_error, Toast.LENGTH_SHORT).show();
            showErrorUI();
        } else if (mIsFromForce != 1) {
            //---check new version if not from forceUpgrade and has net connection.
            mUpgradeInfo = UpgradeManager.getInstance(AboutActivity.this).getUpgradeInfo();
            // With no cached info a fresh check starts. If a download for the cached URL is
            // already running, the dialog resumes it instead of checking again.
            if (mUpgradeInfo == null) {
                checkNewVersion();
            } else {
                String url = mUpgradeInfo.getUrl();
                if (FileDownloadManager.getInstance().isDownloading(url)) {
                    // ---try to resume download
                    showDownloadLayout();
                    if (isForceUpdate()) {
                        mDownloadLayout.hideCancelButton();
                    }
                    mDownloadLayout.setReleaseNoteAndTitle(mUpgradeInfo);
                    mInfoLayout.showNewVersion(mUpgradeInfo);
                    mInfoLayout.showCheckButton();
                    mInfoLayout.getCheckUpdateButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!ConnectivityUtil.isConnected(getApplicationContext())) {
                                ToastUtil.makeText(mContext, R.string.upgrade_net_error, Toast.LENGTH_SHORT).show();
                            } else {
                                downloadOrInstall();
                            }

                        }
                    });
                    // Clearing mMessenger makes bindDownloadService create a fresh reply handler
                    // tied to this URL.
                    mMessenger = null;
                    bindDownloadService(url);

                    mDownloadLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            mDownloadLayout.getCancelDownloadButton().requestFocus();
                        }
                    });
                    // Replaces the cancel handler set earlier, so on this resume path cancel also
                    // exits during a forced update.
                    mDownloadLayout.getCancelDownloadButton().setOnClickListener(mCancelDownloadListener);
                } else {
                    checkNewVersion();
                }
            }
        }

    }

    /**
     * Hides the focus frame and shows progress. After 2000 ms on the info view's queue, it clears
     * the update badge and starts UpdateService with the UPDATE_VERSION action. The result comes
     * back later as a broadcast to UpgradeReceiver, which only receives while the dialog is
     * resumed.
     */
    private void checkNewVersion() {
        // 检测时不需要显示焦点框
        mFocusView.setVisibility(View.GONE);
        mInfoLayout.showCheckProgress();
        mInfoLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                UpgradeManager.getInstance(mContext).setUpdateBadge(false);
                Intent intent = new Intent("qsp.intent.action.UPDATE_VERSION");
                intent.setClass(mContext, UpdateService.class);
                startService(intent);
            }
        }, 2000);
    }

    /**
     * Both the down and the up event of Back are consumed, so onBackPressed never runs during a
     * forced update. All other keys pass through.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // ---block the back key during a force update
        if (isForceUpdate() && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // do nothing
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // IncomingHandler reads this static flag to decide whether to launch the installer when
        // progress reaches 100.
        UpgradeManager.aboutActivityIsActive = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.renmetor.launcher.action.UPGRADE_CHECK_FINISH");
        filter.addAction("com.renmetor.launcher.action.UPGRADE_CHECK_ERROR");
        filter.addAction("com.renmetor.launcher.action.net.connect.error");
        // Must stay paired with the unregister calls in onPause, since unregistering a receiver
        // that is not registered throws IllegalArgumentException.
        registerReceiver(mUpgradeReceiver, filter);
        IntentFilter lfilter = new IntentFilter("com.renmetor.launcher.action.FINISH_LAUNCHER");
        registerReceiver(mFinishLReceiver, lfilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UpgradeManager.aboutActivityIsActive = false;
        unregisterReceiver(mUpgradeReceiver);
        unregisterReceiver(mFinishLReceiver);
    }

    /**
     * Looks for the APK at the path FileDownloadUtil derives from the URL; if it exists, the
     * installer opens and the dialog closes. Otherwise the download view opens with cancel shown
     * only for non-forced updates. After layout, focus goes to the scroll view when forced, since
     * there is no cancel button, and the service is bound if it is not already, which starts the
     * download in onServiceConnected.
     */
    private void downloadOrInstall() {
        String apk = new FileDownloadUtil(AboutActivity.this).getApkPath(mUpgradeInfo.getUrl());
        File file = new File(apk);
        Logx.d(TAG, "----" + file.getPath() + "=" + file.exists());
        if (file.exists()) {
            installPackage(apk);
            finish();
        } else {
            showDownloadLayout();
            mDownloadLayout.setReleaseNoteAndTitle(mUpgradeInfo);
            mDownloadLayout.hideDownloadLayout();
            if (isForceUpdate()) {
                mDownloadLayout.hideCancelButton();
            } else if (mDownloadLayout.getCancelDownloadButton().isShown()) {
            } else {
                mDownloadLayout.getCancelDownloadButton().setVisibility(View.VISIBLE);
            }
            mDownloadLayout.post(new Runnable() {

                @Override
                public void run() {
                    if (isForceUpdate()) {
                        mDownloadLayout.getScrollView().requestFocus();
                    } else {
                        mDownloadLayout.getCancelDownloadButton().requestFocus();
                    }
                    // ---try to resume download
                    if (mConnection == null) {
                        ICCUtil.showDownload(AboutActivity.this, UpgradeManager.shouldShowFloatPrompt);
                        bindDownloadService(mUpgradeInfo.getUrl());
                    }
                }
            });
        }
    }

    /**
     * Returns false while mUpgradeInfo is null, so back, cancel and retry behave as non-forced
     * before any info is loaded.
     */
    private boolean isForceUpdate() {
        // "2" marks a forced update
        return mUpgradeInfo != null
                && "2".equals(mUpgradeInfo.update);
    }

    /**
     * Opens the system installer with a file URI and the APK MIME type.
     */
    private void installPackage(String apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(new File(apk));
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * Sends two messages, a stop (code 5) then an unregister (code 3), each carrying the URL and
     * this dialog's reply messenger, and then unbinds. If the service messenger was never set,
     * both sends are skipped, but unbinding still happens while mIsBound is true.
     */
    public void stopDownload(String apkUrl) {
        Logx.d(TAG, "stopDownload: " + apkUrl);
        // stop request
        Message msg = Message.obtain(null, 5);
        msg.replyTo = mMessenger;
        msg.obj = apkUrl;
        try {
            if (mServiceMessenger != null) mServiceMessenger.send(msg);
        } catch (RemoteException e) {
            Logx.d(TAG, "stopDownload: ", e);
        }
        // unregister client
        Message msgUnregister = Message.obtain(null, 3);
        msgUnregister.replyTo = mMessenger;
        msgUnregister.obj = apkUrl;
        try {
            if (mServiceMessenger != null) mServiceMessenger.send(msgUnregister);
        } catch (RemoteException e) {
            Logx.d(TAG, "unregisterMsg: ", e);
        }
        if (mIsBound) {
            unBindDownloadService();
        }
    }

    /**
     * Clearing mConnection lets the next bindDownloadService create a connection for a new URL.
     * Exceptions from unbindService, such as IllegalArgumentException for a connection that is not
     * bound, are printed and ignored.
     */
    private void unBindDownloadService() {
        try {
            if (null != mConnection) {
                unbindService(mConnection);
                mConnection = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An existing connection is reused, so after connecting it downloads its own URL, not apkUrl.
     * mIsBound is set as soon as bindService returns without throwing, before onServiceConnected.
     * The reply messenger is built after the bind call; onServiceConnected is delivered later on
     * the main thread, so startDownload sees it already set.
     */
    private void bindDownloadService(String apkUrl) {
        Intent intent = new Intent(getApplicationContext(), DownloadService.class);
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
            mMessenger = new Messenger(new AboutActivity.IncomingHandler(apkUrl));
        }

    }

    /**
     * Registers the reply messenger (code 2) for this URL so the service can send progress back.
     * It relies on mServiceMessenger, which onServiceConnected sets before this is reached through
     * startDownload.
     */
    private void registerMessenger(String apkUrl) {
        if (mIsBound && apkUrl != null) {
            // register client
            Message msg = Message.obtain(null, 2);
            msg.replyTo = mMessenger;
            msg.obj = apkUrl;
            try {
                mServiceMessenger.send(msg);
            } catch (RemoteException e) {
                Logx.d(TAG, "registerMsg: ", e);
            }
        }
    }

    /**
     * Registration comes first so progress replies have a recipient, then the start request (code
     * 4) is sent. Nothing is sent for a null URL or when not bound.
     */
    private void startDownload(String apkUrl) {
        if (mIsBound && apkUrl != null) {
            registerMessenger(apkUrl);
            // start download
            Message msg = Message.obtain(null, 4);
            msg.replyTo = mMessenger;
            msg.obj = apkUrl;
            try {
                mServiceMessenger.send(msg);
            } catch (RemoteException e) {
                Logx.d(TAG, "downloadMsg: ", e);
            }
            Logx.d(TAG, "startDownload: " + apkUrl);
        }
    }

    /**
     * Keeps the URL to download until the binder arrives asynchronously, then starts the download
     * with it.
     */
    private class DownloadServiceConnection implements ServiceConnection {

        private String apkUrl;

        public DownloadServiceConnection(String apkUrl) {
            this.apkUrl = apkUrl;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mServiceMessenger = new Messenger(service);
            // ---download with url.
            startDownload(apkUrl);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing mConnection lets a later bind create a new connection. mServiceMessenger
            // keeps its old value.
            mConnection = null;
            if (mIsBound) {
                mIsBound = false;
            }
        }

    }

    /**
     * Clears the from-settings flag so a later instance's onBackPressed does not return to
     * settings unless the flag is set again. It also unbinds any open connection.
     */
    @Override
    protected void onDestroy() {
        Logx.d(TAG, "onDestroy");
        PreferenceHelper.setFromSettingStatus(getApplicationContext(), false);
        unBindDownloadService();
        super.onDestroy();
    }

    /**
     * The base class hook; here it simply closes the dialog.
     */
    @Override
    public void hideOtherView() {
        finish();

    }

    /**
     * Shows the error text and the check button, and rebinds the button to start a new check,
     * replacing any download-or-install listener it had.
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
        mInfoLayout.getCheckUpdateButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkNewVersion();
            }
        });
    }

    private void showDownloadLayout() {
        mInfoLayout.setVisibility(View.GONE);
        mTitleIcon.setVisibility(View.GONE);
        mDownloadLayout.setVisibility(View.VISIBLE);
    }

    private void showInfoLayout() {
        mInfoLayout.setVisibility(View.VISIBLE);
        mTitleIcon.setVisibility(View.VISIBLE);
        mDownloadLayout.setVisibility(View.GONE);
    }

    /**
     * Created on the main thread with the no-argument Handler constructor, so it runs on the main
     * looper and may touch views. The captured URL is the one stopped when progress completes.
     */
    class IncomingHandler extends Handler {

        private String apkUrl;

        public IncomingHandler(String url) {
            super();
            this.apkUrl = url;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: // download percent
                    try {
                        int percent = (Integer) msg.obj;
                        mDownloadLayout.showDownloadPercent(percent);
                        // At 100 percent the download is stopped and unbound. Only if the dialog
                        // is resumed does it send FINISH_LAUNCHER for forced updates and open the
                        // installer. The APK path comes from UpgradeManager's current info, not
                        // from mUpgradeInfo.
                        if (percent >= 100) {
                            Logx.d(TAG, "mDownloadProgress= " + percent);
                            stopDownload(apkUrl);
                            if (UpgradeManager.aboutActivityIsActive) {
                                // 由于屏蔽按键，强制升级的观看屏幕也需要结束此页面。
                                if (isForceUpdate()) {
                                    Intent intent = new Intent(
                                            "com.renmetor.launcher.action.FINISH_LAUNCHER");
                                    mContext.sendBroadcast(intent);
                                }
                                VersionJson info = UpgradeManager.getInstance(AboutActivity.this).getUpgradeInfo();
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                Uri uri = Uri.fromFile(new File(new FileDownloadUtil(AboutActivity.this).getApkPath(info.getUrl())));
                                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            // Below 100, a progress message that finds the down layout visible
                            // hides it and, for non-forced updates, brings back and focuses the
                            // cancel button. Later messages only update the percent.
                            if (mDownloadLayout.getDownLayout().isShown()) {
                                mDownloadLayout.hideDownloadLayout();
                                if (isForceUpdate()) {
                                } else if (mDownloadLayout.getCancelDownloadButton().isShown()) {
                                } else {
                                    mDownloadLayout.getCancelDownloadButton().setVisibility(View.VISIBLE);
                                    mDownloadLayout.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            mDownloadLayout.getCancelDownloadButton().requestFocus();
                                        }
                                    });
                                }
                            }
                        }
                    } catch (Exception e) {
                        // A null or non-Integer obj fails the cast or the unboxing and is only
                        // logged.
                        Logx.d(TAG, "null percent msg", e);
                    }

                    break;
                // On error, the retry area is shown and for forced updates the cancel text is
                // relabelled as exit. The cancel button is hidden, focus is posted to retry, and
                // the connection is unbound so a retry binds afresh.
                case 2: // download error
                    mDownloadLayout.showDownloadError();
                    mDownloadLayout.showDownloadLayout();
                    if (isForceUpdate()) {
                        mDownloadLayout.getCancelDownloadTextView().setText(getString(R.string.action_exit));
                    }
                    if (mDownloadLayout.getCancelDownloadButton().isShown()) {
                        mDownloadLayout.hideCancelButton();
                    }
                    post(new Runnable() {
                        @Override
                        public void run() {
                            mDownloadLayout.getDownloadRetryTextView().requestFocus();
                        }
                    });
                    if (mIsBound) {
                        unBindDownloadService();
                    }
                default:
                    super.handleMessage(msg);
                    break;
            }
        }

    }

    /**
     * Handles three broadcasts. A check error and a network error both show the error UI with
     * different toasts; a finished check reloads the info and decides what the button does.
     */
    class UpgradeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            if (action.equals("com.renmetor.launcher.action.UPGRADE_CHECK_ERROR")) {
                ToastUtil.makeText(mContext, R.string.upgrade_unknown_error, Toast.LENGTH_SHORT).show();
                showErrorUI();
            } else if (action.equals("com.renmetor.launcher.action.UPGRADE_CHECK_FINISH")) {
                int checkResult = intent.getIntExtra("check_result", 0);
                mUpgradeInfo = mUpgradeManager.getUpgradeInfo();
                if (null == mUpgradeInfo) {
                    Logx.d(TAG, "error onreceive: null == info");
                }
                // Action is needed when check_result is negative and the info's update value is
                // anything other than "0". A missing extra defaults to 0, so it falls to the else
                // branch. During a forced entry with a download already running, the view is left
                // unchanged.
                if (checkResult < 0 && mUpgradeInfo != null && !"0".equals(mUpgradeInfo.getUpdate())) {
                    Logx.d(TAG, "has new version and need upgrade");
                    // ---has a new version and need to update.
                    if (1 == mIsFromForce && FileDownloadManager.getInstance().isDownloading(mUpgradeInfo.getUrl())) {
                    } else {
                        mDownloadLayout.setVisibility(View.GONE);
                        // ---show new version update description in
                        // UpgradeInfoView
                        mInfoLayout.showNewVersion(mUpgradeInfo);
                        mInfoLayout.showCheckButton();
                        mInfoLayout.post(new Runnable() {

                            @Override
                            public void run() {
                                mInfoLayout.getCheckUpdateButton().requestFocus();
                            }
                        });
                        mInfoLayout.getCheckUpdateButton().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!ConnectivityUtil.isConnected(getApplicationContext())) {
                                    // ---no net connection and show toast.
                                    ToastUtil.makeText(mContext, R.string.upgrade_net_error, Toast.LENGTH_SHORT).show();
                                } else {
                                    downloadOrInstall();
                                }
                            }
                        });
                    }
                } else {
                    // Nothing to install: the check button becomes Back and closes the dialog.
                    mInfoLayout.getCheckUpdateButton().setText(R.string.back);
                    mInfoLayout.showCheckButton();
                    mInfoLayout.post(new Runnable() {

                        @Override
                        public void run() {
                            mInfoLayout.getCheckUpdateButton().requestFocus();
                        }
                    });
                    mInfoLayout.getCheckUpdateButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                }
            } else if (action.equals("com.renmetor.launcher.action.net.connect.error")) {
                ToastUtil.makeText(mContext, R.string.upgrade_net_error, Toast.LENGTH_SHORT).show();
                showErrorUI();
            }
        }
    }

    /**
     * Finishes on FINISH_LAUNCHER, which this dialog itself sends in forced flows, so it closes
     * together with any other receivers of that broadcast.
     */
    class FinishLReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.renmetor.launcher.action.FINISH_LAUNCHER")) {
                AboutActivity.this.finish();
            }
        }

    }

    /**
     * When opened from settings, it returns there first; in every case the dialog then finishes.
     */
    @Override
    public void onBackPressed(){
        if(PreferenceHelper.getFromSettingStatus(this)) {
            ICCUtil.backToSettings(this);
        }
        finish();
    }

}
