/*
 * Runs a TV home screen with four desktops (signal input, search/video, live TV and apps) and
 * moves between them by index through DesktopManager, which holds the current and next index.
 * Launch and new intents, D-pad left/right keys, hover gestures and the channel-switch broadcast
 * mostly route through toDesktop. That method removes the hover listener of the desktop being
 * left, runs the per-desktop switch method, reports the switch and attaches the hover listener for
 * the new desktop. While a switch animation runs, the static sKeepFreeze flag makes key events and
 * new intents be dropped until onAnimationEnd. Receivers are registered in onStart or onResume and
 * unregistered in the matching onStop or onPause, and UpgradeReceiver uses mResumedCounts and
 * mCheckUpgrade to choose between the forced and the optional upgrade dialogs.
 */
package com.renmetor.launcher;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.badoo.mobile.util.WeakHandler;
import com.facebook.drawee.view.SimpleDraweeView;
import com.letv.infrastructure.version.VersionJson;
import com.renmetor.launcher.app.ICCUtil;
import com.renmetor.launcher.desktop.AppDesktop;
import com.renmetor.launcher.desktop.DesktopManager;
import com.renmetor.launcher.desktop.VideoDesktop;
import com.renmetor.launcher.desktop.app.T2LauncherDao;
import com.renmetor.launcher.desktop.vod.DetailPopupWindow;
import com.renmetor.launcher.desktop.vod.ResultGridView;
import com.renmetor.launcher.upgrade.FileDownloadManager;
import com.renmetor.launcher.upgrade.FileDownloadUtil;
import com.renmetor.launcher.upgrade.UpgradeManager;
import com.renmetor.launcher.util.Constants;
import com.renmetor.launcher.util.GuideShowUtil;
import com.renmetor.launcher.util.MoveController;
import com.renmetor.launcher.util.PreferenceHelper;
import com.renmetor.launcher.util.ProductUtil;
import com.renmetor.launcher.util.ReportStatisticalUtils;
import com.renmetor.launcher.util.StringManager;
import com.renmetor.launcher.util.UmengUtil;
import com.renmetor.launcher.widget.DefinedDialog;
import com.renmetor.launcher.widget.FocusView;
import com.renmetor.launcher.widget.GestureView;
import com.renmetor.launcher.widget.HomeIndicatorLayout;
import com.renmetor.launcher.widget.TitleView;
import com.renmetor.launcher.widget.UpgradePromptDialog;
import com.renmetor.lib.alibs.BitmapUtil;
import com.renmetor.lib.alibs.SoundEffectUtil;
import com.renmetor.lib.alibs.letv.KeyEventCheckUtil;
import com.renmetor.lib.alibs.letv.ReportLogUtil;
import com.renmetor.lib.alibs.systemservice.ConnectivityUtil;
import com.renmetor.lib.alibs.systemservice.QspPackageUtil;
import com.renmetor.lib.alibs.widget.ToastUtil;
import com.renmetor.lib.vod.RankingListManager;
import com.renmetor.livetv.view.AChannelsManager;
import com.renmetor.livetv.view.LiveTvView;
import com.renmetor.livetv.view.ReplayView;
import com.umeng.analytics.MobclickAgent;
import com.altetro.alibs.aaf.PackageUtil;
import com.altetro.alibs.debug.Logx;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements Handler.Callback for delayed messages from mHandler and Animation.AnimationListener
 * for the switch animations it starts. It also implements T2LauncherDao.Callbacks, so the app
 * loader can push app list changes into the apps desktop.
 */
public class T2LauncherActivity extends BaseActivity implements Handler.Callback,
        Animation.AnimationListener, T2LauncherDao.Callbacks {

    private static final String TAG = "T2LauncherActivity";

    // Desktop indexes
    private static final int HOME_INPUT_INDEX = 0;
    /**
     * The indexes follow the left-to-right order of the desktops, so D-pad and gesture navigation
     * move by subtracting or adding one.
     */
    private static final int HOME_SEARCH_INDEX = 1;
    private static final int HOME_LIVE_INDEX = 2;
    private static final int HOME_APPS_INDEX = 3;

    /**
     * True from onStop until the next onStart. UpgradeReceiver drops every broadcast while it is
     * set, and onNewIntent only logs it.
     */
    private boolean mStopped = false;

    /**
     * Views displayed in the desktops
     */
    private TitleView mTitle;
    private VideoDesktop mVideoDesktop;
    private AppDesktop mAppDesktop;
    private LiveTvView mLiveDesktop;
    private FocusView mFocusView;

    /**
     * The page indicator
     */
    private HomeIndicatorLayout mIndicatorLayout;

    // Used to send/receive asynchronous messages (ex. delay control)
    private WeakHandler mHandler = new WeakHandler(this);

    public int mInitLinkShell = 1;

    // Time of the last back key press
    private long startBackTime;

    // The launcher DAO
    private T2LauncherDao mLauncherDao;
    /**
     * Shared holder of the current and next desktop index. Most branches in this class read
     * getCurrentDesktopIndex, and the switch methods write it.
     */
    private DesktopManager mDesktopManager;

    // Used to check the network connection
    private NetworkCheckReceiver mNetworkCheckReceiver;
    /**
     * Created once and registered on every onResume, then unregistered on every onPause, so it
     * only receives upgrade broadcasts while the activity is resumed.
     */
    private UpgradeReceiver mUpgradeReceiver = new UpgradeReceiver();

    /**
     * Paired in the same way as mUpgradeReceiver: registered in onResume and unregistered in
     * onPause.
     */
    private FinishReceiver mFinishReceiver = new FinishReceiver();

    // Used to handle the hand detection
    private GestureView mGestureView;
    private boolean mHandDetectStarted = true;

    // Drawable cache
    private WeakReference<BitmapDrawable> mReference;

    // Constant messages
    private final String VIDEO_DESKTOP_ON = "com.letv.action.destop_video_on";
    private final String VIDEO_DESKTOP_OFF = "com.letv.action.destop_video_off";
    private final String ACTION_AOUT_SORT_BY_CLICK_REPEAT = "com.letv.action.auto_sort_by_click_repeat";
    /**
     * Posted 500 ms after an animated switch from the signal desktop to the search desktop, so the
     * indicator appears once the transition is under way.
     */
    private final int MESSAGE_DELAY_SHOW_INDICATOR = 1;
    /**
     * Posted 2000 ms after each onPause. When it is handled, it clears the ranking list data
     * unless the video desktop is visible at that moment.
     */
    private final int MESSAGE_CLEAR_DATA = 2;

    /**
     * mPaused is true between onPause and onResume. While it is set, setLoadOnResume turns a load
     * request into mOnResumeNeedsLoad, so that onResume runs the loader once.
     */
    private boolean mPaused;
    private boolean mOnResumeNeedsLoad;
    /**
     * Set once in initData from ProductUtil.isMstar801. When it is true, switching to the signal
     * desktop also stops live playback.
     */
    private boolean mStopPlayer;

    private volatile boolean heartbeatRunning = true; // communication thread flag

    /**
     * 0 means no network notice has been sent for the current internet state. NetworkCheckReceiver
     * sets it to 1 after sending and back to 0 when the state changes; because it is static, the
     * value outlives this instance.
     */
    private static int sBroadcastSend = 0;

    /**
     * Incremented on each onResume. The upgrade-check-finish path shows the optional prompt only
     * while this count is at most 1; the first-boot timer lowers it and the connectivity receiver
     * resets it.
     */
    private int mResumedCounts;
    /**
     * Set once UpgradeReceiver receives non-null upgrade info. After that, connectivity changes no
     * longer start another upgrade check.
     */
    private boolean mCheckUpgrade;
    /**
     * Starts at -1, so the first internet-state report always counts as a change and refreshes the
     * network icon in the title.
     */
    private static int sNetwokState = -1;

    /**
     * Assigned this instance in initData.
     */
    public static Activity mActivity = null;
    private UpgradePromptDialog mUpgradePromptDialog;
    private SimpleDraweeView mSplashView;

    /**
     * True while a desktop switch animation runs: it is set in onAnimationStart and
     * onAnimationRepeat and cleared in onAnimationEnd. While it is set, dispatchKeyEvent swallows
     * keys and onNewIntent returns early; because it is static, it is shared by every instance.
     */
    private static boolean sKeepFreeze = false;

    /**
     * Registered in onStart and unregistered in onStop. It reacts to the video desktop being
     * turned on or off, and to a request to switch the live channel.
     */
    BroadcastReceiver mWallPaperReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logx.d(TAG, "Receive wallpaper changed broadcast: " + intent.getAction());
            if (VIDEO_DESKTOP_ON.equals(intent.getAction())) {
                // Turning the video desktop on makes the app and search backgrounds transparent,
                // so the live view can show behind whichever of them is on screen.
                setHomeBackground(true);
                if (mAppDesktop.isShown() || mVideoDesktop.isShown()) {
                    mLiveDesktop.show(View.VISIBLE);
                }
            } else if (VIDEO_DESKTOP_OFF.equals(intent.getAction())) {
                setHomeBackground(false);
                if (mAppDesktop.isShown() || mVideoDesktop.isShown()) {
                    mLiveDesktop.hide(0);
                }
            } else if ("com.letv.action.destop_video_switch_channel".equals(intent.getAction())) {
                // The detail popup is closed and the live desktop is brought forward with
                // animation before the channel changes, so the new channel plays on the visible
                // desktop.
                DetailPopupWindow.closeWindow();
                toDesktop(HOME_LIVE_INDEX, true);
                // A missing extra falls back to channel 0.
                int switch_channel = intent.getIntExtra("switch_channel", 0);
                // If the live view is replaying, it returns to live before playChannel is called.
                if (mLiveDesktop instanceof ReplayView) {
                    ((ReplayView) mLiveDesktop).backToLive();
                }
                mLiveDesktop.playChannel(switch_channel);
            }
        }
    };

    /**
     * Unknown message codes are ignored, and false is returned for every message.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MESSAGE_DELAY_SHOW_INDICATOR:
                mIndicatorLayout.show();
                break;
            case MESSAGE_CLEAR_DATA:
                // Drops any further clear requests still queued, such as one from a second quick
                // pause, so each burst of pauses clears the data only once.
                mHandler.removeMessages(MESSAGE_CLEAR_DATA);
                if (mVideoDesktop != null) {
                    // The data is cleared only when the video desktop is not visible, so a search
                    // page that is on screen keeps its ranking data.
                    if (mVideoDesktop.getVisibility() != View.VISIBLE) {
                        RankingListManager.getInstance(this).clearData();
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void hideOtherView() {
    }

    @Override
    public void onCreate(Bundle savedInstantState) {
        super.onCreate(savedInstantState);
        // Keeps the soft keyboard hidden when the window opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // initView must run first, because initData and the initLauncher call inside it use the
        // views found there.
        initView();
        initData();
    }

    private void initData() {
        Logx.d(TAG, "umengChannel: " + UmengUtil.getDeliverChannel(this));

        Logx.d(TAG, "mInitLinkShell=" + mInitLinkShell);

        // On first boot this shows the splash and delays the upgrade check by 10 s; on later boots
        // it starts the check immediately.
        addFirstGuide();

        mLauncherDao = T2LauncherDao.getInstance(this);
        // The DAO is a shared instance, and setting the callback routes its bind and load
        // callbacks to this activity.
        mLauncherDao.setCallback(this);

        ReportLogUtil.getInstance(this).reportAppStartupLog(this, this.getPackageName());

        mDesktopManager = DesktopManager.get(this);

        // The live view gets references to the video desktop and to this activity before
        // initLauncher makes the first desktop switch, which already calls into the live view.
        mLiveDesktop.mSDV = mVideoDesktop;
        mLiveDesktop.mAct = this;
        mActivity = this;

        // Read before initLauncher, because the first switch may go to the signal desktop, which
        // checks mStopPlayer.
        mStopPlayer = ProductUtil.isMstar801(this);
        // Needs mLauncherDao and mDesktopManager, both set above, because it reads desktop indexes
        // and starts the loader.
        initLauncher(getIntent());

        // Starts the online-time heartbeat thread, which keeps running until onDestroy clears
        // heartbeatRunning.
        checkActivityStatus(this);
        UpgradeManager.getInstance(this).setUpdateBadge(true);
        ICCUtil.startIpQuery(this);

        // When StringManager.isTv is false, the video desktop is hidden after the first switch,
        // overriding any visibility set by initLauncher.
        if (!StringManager.isTv(this)) {
            mVideoDesktop.setVisibility(View.GONE);
        }
    }

    private void initView() {
        setContentView(R.layout.activity_t2_launcher);
        // Translucent navigation lets the desktops draw under the navigation bar area.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        mTitle = (TitleView) findViewById(R.id.title);
        mFocusView = (FocusView) findViewById(R.id.focus_view);

        mIndicatorLayout = (HomeIndicatorLayout) findViewById(R.id.home_indicator);
        mGestureView = (GestureView) findViewById(R.id.gesture_view);
        // Gesture callbacks drive desktop switching and app page scrolling through
        // mGestureListener.
        mGestureView.setGestureListener(mGestureListener);

        mVideoDesktop = (VideoDesktop) findViewById(R.id.video_desktop);

        mLiveDesktop = (LiveTvView) findViewById(R.id.livetv_desktop);
        mAppDesktop = (AppDesktop) findViewById(R.id.apps_desktop);
        mSplashView = (SimpleDraweeView) findViewById(R.id.splash_rl);

        Uri uri = Uri.parse("res://com.renmetor.launcher/" + R.drawable.splash);
        mSplashView.setImageURI(uri);
    }

    private void registerWallPaperReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(VIDEO_DESKTOP_ON);
        filter.addAction(VIDEO_DESKTOP_OFF);
        filter.addAction("com.letv.action.destop_video_switch_channel");
        // Paired with unregisterReceiver in onStop; both run once per start and stop cycle.
        registerReceiver(mWallPaperReceiver, filter);
    }

    /**
     * Registered in onStart and unregistered in onStop. Stopping detection hides the gesture
     * overlay and turns off the live view's channel state for opening, starting detection turns
     * that state back on, and the float-view action only hides the overlay.
     */
    private BroadcastReceiver mHandDetectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals("com.letv.stop.hand.detect")) {
                    mGestureView.hide();
                    mLiveDesktop.setChannelStateForOpening(false);
                } else if (action.equals("com.letv.start.hand.detect")) {
                    mLiveDesktop.setChannelStateForOpening(true);
                } else if (action.equals(
                        Constants.ACTION_OPENNI_FLOAT_VIEW_SHOW)) {
                    mGestureView.hide();
                }
            }
        }
    };

    private void registerHandDetect() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.letv.start.hand.detect");
        filter.addAction("com.letv.stop.hand.detect");
        filter.addAction(Constants.ACTION_OPENNI_FLOAT_VIEW_SHOW);
        registerReceiver(mHandDetectReceiver, filter);
    }

    /**
     * Rebinds the app pages whenever the auto-sort broadcast arrives. It is the only action in the
     * filter, so any non-null action means a re-sort.
     */
    private BroadcastReceiver mAppsAutoSortReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                mAppDesktop.appPageViewRebindApps();
            }
        }
    };

    private void registerAutoSortReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_AOUT_SORT_BY_CLICK_REPEAT);
        registerReceiver(mAppsAutoSortReceiver, filter);
    }

    /**
     * Shows the starting desktop: the one requested by the intent, otherwise the stored one.
     * After a configuration change the last desktop is restored (the live desktop instead of
     * the signal desktop).
     */
    private void initLauncher(Intent intent) {
        // The default start is the stored final desktop index.
        int startDesktopIndex = PreferenceHelper.getDesktopFinalIndex(this);

        int lastDesktopIndex = mDesktopManager.getCurrentDesktopIndex();

        SharedPreferences spf = getSharedPreferences("configuration", Context.MODE_PRIVATE);
        // The flag is cleared as soon as it is read, so only one launch per configuration change
        // restores the previous desktop.
        boolean isConfigurationChange = spf.getBoolean("configuration_change", false);
        Logx.d(TAG, "Start desktop info: /" + lastDesktopIndex
                + " - " + startDesktopIndex
                + " - " + isConfigurationChange // Configuration changed
        );

        if (isConfigurationChange) {
            spf.edit().putBoolean("configuration_change", false).apply();
            startDesktopIndex = lastDesktopIndex;

            // The signal desktop is not restored: for example, a last index of 0 becomes 2, while
            // a last index of 3 stays 3.
            if (startDesktopIndex == HOME_INPUT_INDEX) {
                startDesktopIndex = HOME_LIVE_INDEX;
            }
        }

        // Starting desktop info from other caller
        int toIndex = -1;
        // Stays -1 when there is no intent or no extra, which falls back to the start desktop
        // chosen above.
        if (intent != null) {
            toIndex = intent.getIntExtra("toDesktopIndex", -1);
        }

        boolean withAnim = (intent != null && intent.getBooleanExtra("extraWithAnim", false));

        // The three-argument toDesktop does not record the next index, so it is set here first.
        if (toIndex == HOME_SEARCH_INDEX) {
            String searchKey = intent.getStringExtra("searchKey");
            mDesktopManager.setNextDesktopIndex(HOME_SEARCH_INDEX);

            toDesktop(HOME_SEARCH_INDEX, searchKey, withAnim);
        } else if (toIndex == HOME_LIVE_INDEX) {
            // The live and apps desktops are entered through their own methods directly, skipping
            // the hover, report and indicator updates done in toDesktop.
            toLiveTvDesktop(withAnim);
        } else if (toIndex == HOME_APPS_INDEX) {
            toAppDesktop(withAnim);
        } else {
            toDesktop(startDesktopIndex, false);
        }
        // The app loader starts only after the first desktop has been chosen and shown.
        mLauncherDao.startLoader(true);

        // This checks startDesktopIndex, not toIndex. An intent that opens the live desktop gets
        // its guide from toLiveTvDesktop instead.
        if (startDesktopIndex == HOME_LIVE_INDEX) {
            mLiveDesktop.showLiveTvGuide();
        }
    }

    /**
     * Called through the DAO callbacks. While the activity is paused, the load is deferred to
     * onResume and true is returned; otherwise false is returned and nothing is queued.
     */
    @Override
    public boolean setLoadOnResume() {
        if (mPaused) {
            mOnResumeNeedsLoad = true;
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logx.d(TAG, "onResume()");
        // Counts resumes for the upgrade dialog rule in UpgradeReceiver.
        mResumedCounts++;
        MobclickAgent.onPageStart("T2LauncherActivity"); // 统计页面
        MobclickAgent.onResume(this); // 统计时长

        mPaused = false;
        // A load deferred by setLoadOnResume during the pause runs here, once.
        if (mOnResumeNeedsLoad) {
            mOnResumeNeedsLoad = false;
            mLauncherDao.startLoader(true);
        }

        // Resume LiveTvView
        if (!mLiveDesktop.isPlaying()) {
            // Live playback is resumed only if it is not already playing. It always resumes on the
            // live desktop, but on the search or apps desktop only when the video desktop setting
            // puts live video behind them.
            switch (mDesktopManager.getCurrentDesktopIndex()) {
                case HOME_SEARCH_INDEX:
                case HOME_APPS_INDEX: {
                    if (isVideoDeskTop()) {
                        mLiveDesktop.resume();
                    }
                    break;
                }

                case HOME_LIVE_INDEX: {
                    mLiveDesktop.resume();
                    break;
                }
            }
        }

        // After a resume, the search desktop shows the title and indicator unless a result or
        // ranking list is open, in which case both are hidden. The apps desktop shows them only in
        // normal move mode and outside a folder.
        switch (mDesktopManager.getCurrentDesktopIndex()) {
            case HOME_SEARCH_INDEX: {
                if (!mVideoDesktop.isShowingResult() && !mVideoDesktop.isShowingRank()) {
                    mTitle.shouldShowTemporary(false);
                    mIndicatorLayout.show();
                } else {
                    mIndicatorLayout.hide();
                    mTitle.hide();
                }
                break;
            }

            case HOME_APPS_INDEX: {
                if (MoveController.getMoveController().getMode() == MoveController.Mode.MODE_NORMAL) {
                    if (!MoveController.getMoveController().isInFolder()) {
                        mTitle.shouldShowTemporary(false);
                        mIndicatorLayout.show();
                    }
                }
                break;
            }
            default:
                break;
        }

        // Resume hand detecting
        if (mHandDetectStarted) {
            // Reattaches the hover listener for the current desktop; addOnHoverListen also hides
            // the gesture overlay.
            addOnHoverListen();
        }

        QspPackageUtil.clearLastVisitedAppRecord();

        // A fresh receiver is created on each resume; the one from the previous cycle was
        // unregistered in onPause.
        mNetworkCheckReceiver = new NetworkCheckReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.letv.net.misc.internet");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetworkCheckReceiver, filter);

        // Covers forced upgrade, check finished and download error, all three handled by
        // UpgradeReceiver.
        IntentFilter upgradeFilter = new IntentFilter(
                "com.renmetor.launcher.action.FORCE_UPGRADE");
        upgradeFilter.addAction(
                "com.renmetor.launcher.action.UPGRADE_CHECK_FINISH");
        upgradeFilter.addAction(
                "com.renmetor.launcher.action.UPGRADE_DOWNLOAD_ERROR");
        registerReceiver(mUpgradeReceiver, upgradeFilter);

        IntentFilter finishFilter = new IntentFilter(
                "com.renmetor.launcher.action.FINISH_LAUNCHER");
        registerReceiver(mFinishReceiver, finishFilter);

        // Shows the download prompt again on return when UpgradeManager still flags one as
        // pending.
        if (UpgradeManager.shouldShowFloatPrompt) {
            ICCUtil.showDownload(this, true);
        }
    }

    @Override
    protected void onPause() {
        Logx.d(TAG, "onPause() AppUtil.isStartVideoPlayerActivity="
                + QspPackageUtil.isStartVideoPlayerActivity);
        MobclickAgent.onPageEnd("T2LauncherActivity");
        MobclickAgent.onPause(this);
        mPaused = true;
        // Stop the LiveTvView
        if (ICCUtil.isAppForLivetvStop() || QspPackageUtil.isStartVideoPlayerActivity) {
            // Live playback stops on pause only when ICCUtil reports that the next app needs it
            // stopped, or when a video player activity was started. Otherwise it keeps playing
            // until onStop.
            Logx.d(TAG, "should send stop request!");
            mLiveDesktop.stop(true);
        }

        // Closes the search keyboard so it does not stay up when the launcher loses focus.
        mVideoDesktop.hideIME();

        // Undoes the three registrations made in onResume.
        if (mNetworkCheckReceiver != null) {
            unregisterReceiver(mNetworkCheckReceiver);
        }

        if (mUpgradeReceiver != null) {
            unregisterReceiver(mUpgradeReceiver);
        }

        if (mFinishReceiver != null) {
            unregisterReceiver(mFinishReceiver);
        }

        // After 2000 ms, handleMessage clears the ranking data unless the video desktop is visible
        // at that moment.
        mHandler.sendEmptyMessageDelayed(MESSAGE_CLEAR_DATA, 2000);

        super.onPause();
    }

    /**
     * Passing true lets live video show behind the app and video desktops; passing false puts the
     * wallpaper back.
     */
    private void setHomeBackground(boolean transparent) {
        if (transparent) {
            mAppDesktop.setAppPageViewBgNull();
            mAppDesktop.setBackgroundResource(R.drawable.transparent_background);
            mVideoDesktop.setBackgroundResource(R.drawable.transparent_background);
        } else {
            // The wallpaper bitmap is held weakly and rebuilt only after it has been collected, so
            // repeated switches reuse one drawable while memory allows.
            if (mReference == null || mReference.get() == null) {
                mReference = new WeakReference<BitmapDrawable>(
                        BitmapUtil.narrowBitmap(this, R.drawable.wallpaper));
            }
            mAppDesktop.setBackground();
            mVideoDesktop.setBackgroundDrawable(mReference.get());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logx.d(TAG, "onStart()");
        // Cleared here and set in onStop; UpgradeReceiver and onNewIntent read it.
        mStopped = false;
        // Makes the current desktop's view visible. On search and apps, the live view is hidden
        // first and shown again with show(-1) only when the video desktop is on; on live, the apps
        // view is hidden.
        switch (mDesktopManager.getCurrentDesktopIndex()) {
            case HOME_SEARCH_INDEX: {
                mVideoDesktop.setVisibility(View.VISIBLE);
                mLiveDesktop.setVisibility(View.GONE);

                if (isVideoDeskTop()) {
                    mLiveDesktop.show(-1);
                }
                break;
            }

            case HOME_LIVE_INDEX: {
                mAppDesktop.setVisibility(View.GONE);
                mLiveDesktop.show(-1);
                break;
            }

            case HOME_APPS_INDEX: {
                mAppDesktop.setVisibility(View.VISIBLE);
                mLiveDesktop.setVisibility(View.GONE);

                if (isVideoDeskTop()) {
                    mLiveDesktop.show(-1);
                }
                break;
            }
            default:
                break;
        }

        // The background follows the video desktop setting, which may have changed while the
        // activity was stopped.
        setHomeBackground(isVideoDeskTop());

        // These three receivers are unregistered in onStop.
        registerWallPaperReceiver();
        registerHandDetect();
        registerAutoSortReceiver();

        // Paired with setCurrentDesktopVisibility(false) in onStop.
        mDesktopManager.setCurrentDesktopVisibility(true);
    }

    /**
     * Undoes the registrations made in onStart.
     */
    @Override
    protected void onStop() {
        Logx.d(TAG, "onStop()");
        mStopped = true;

        ICCUtil.showDownload(this, UpgradeManager.shouldShowFloatPrompt);

        if (mWallPaperReceiver != null) {
            unregisterReceiver(mWallPaperReceiver);
        }

        if (mHandDetectReceiver != null) {
            unregisterReceiver(mHandDetectReceiver);
        }

        if (mAppsAutoSortReceiver != null) {
            unregisterReceiver(mAppsAutoSortReceiver);
        }

        // Index 0, the signal desktop, is skipped; only the other three desktops are marked not
        // visible.
        int index = mDesktopManager.getCurrentDesktopIndex();
        if (index == HOME_APPS_INDEX || index == HOME_LIVE_INDEX || index == HOME_SEARCH_INDEX) {
            mDesktopManager.setCurrentDesktopVisibility(false);
        }

        // Live playback always stops here, whatever onPause decided.
        mLiveDesktop.stop();

        super.onStop();
    }

    // Stop communication thread through the flag
    @Override
    protected void onDestroy() {
        // The content view is swapped for an empty layout before the desktop views are released
        // and nulled. Clearing heartbeatRunning lets the heartbeat thread exit after its current sleep.
        setContentView(R.layout.activity_none_view);
        Logx.d(TAG, "onDestroy()");
        heartbeatRunning = false;

        // mAppDesktop is nulled below, which is why the DAO bind callbacks check it for null.
        mAppDesktop.setVisibility(View.GONE);
        mAppDesktop.removeAllViews();
        mAppDesktop = null;
        if (mVideoDesktop != null) {
            mVideoDesktop.releaseView();
            mVideoDesktop = null;
        }

        mGestureView.removeAllViews();
        mGestureView.setVisibility(View.GONE);
        mGestureView = null;

        mIndicatorLayout.removeAllViews();
        mIndicatorLayout.setVisibility(View.GONE);
        mIndicatorLayout = null;

        mTitle.removeAllViews();
        mTitle.setVisibility(View.GONE);
        mTitle = null;

        mFocusView.setVisibility(View.GONE);
        mFocusView = null;
        mLiveDesktop.releaseView();
        mLiveDesktop = null;

        PreferenceHelper.setBootDesktopFlag(this, 0);

        DetailPopupWindow.closeWindow();

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logx.d(TAG, "onNewIntent(): Launcher activity state: " + mStopped);

        // Returns before any state is touched, so an intent that arrives during an animation is
        // dropped, not queued.
        if (sKeepFreeze) {
            // Ignore this action while a desktop switching animation is running
            Logx.d(TAG, "Ignore onNewIntent() action!!!");
            return;
        }

        // The fallback when the intent names no desktop: the index recorded by the most recent
        // setNextDesktopIndex.
        int nextDesktopIndex = mDesktopManager.getNextDesktopIndex();
        boolean isShown = mDesktopManager.isCurrentDesktopShowed();

        int toIndex = -1;
        if (intent != null) {
            toIndex = intent.getIntExtra("toDesktopIndex", -1);
        }

        // The port is used only when the intent falls back to the next desktop index, where it
        // selects the signal input.
        String port = intent.getStringExtra("extraPort");
        boolean withAnim = intent.getBooleanExtra("extraWithAnim", false);

        Logx.d(TAG, "Desktop info: " + nextDesktopIndex + "(" + isShown + ")"
                + " -> " + toIndex + "(" + port + "), withAnim=" + withAnim);

        /**
         * Remove the gesture layout when destine the launcher
         */
        if (mGestureView == null) {
            // mGestureView is nulled in onDestroy, so it is looked up again before hide is called.
            mGestureView = (GestureView) findViewById(R.id.gesture_view);
        }
        mGestureView.hide();

        // 跳转频道
        String channelEname = intent.getStringExtra("channelEname");
        // A channel name is handed to the channel manager before the switch, so the live desktop
        // can jump to that channel.
        if (!TextUtils.isEmpty(channelEname)) {
            AChannelsManager.getInstance().setJumpChannel(channelEname);
        }

        // Search and the fallback go through the three-argument toDesktop. Live and apps use the
        // two-argument form, which also records the next index.
        if (toIndex == HOME_SEARCH_INDEX) {
            String searchKey = intent.getStringExtra("searchKey");
            mDesktopManager.setNextDesktopIndex(HOME_SEARCH_INDEX);
            toDesktop(HOME_SEARCH_INDEX, searchKey, withAnim);
        } else if (toIndex == HOME_LIVE_INDEX) {
            toDesktop(HOME_LIVE_INDEX, withAnim);
        } else if (toIndex == HOME_APPS_INDEX) {
            toDesktop(HOME_APPS_INDEX, withAnim);
        } else {
            toDesktop(nextDesktopIndex, port, withAnim);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logx.d(TAG, "onKeyDown: " + event);
        // The activity handles the key when the app or video desktop is on screen, or when the
        // live desktop does not consume it. In every other case the live desktop has consumed the
        // key and true is returned.
        if (mAppDesktop.isShown() || mVideoDesktop.isShown() || !mLiveDesktop.onKeyDown(keyCode, event)) {
            // Every key that reaches the activity's own handling is passed to KeyEventCheckUtil
            // first.
            KeyEventCheckUtil.checkKeyEvent(this, keyCode, event);
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_MENU: {
                    // Hide the gesture indicator
                    if (mGestureView.isShown()) {
                        mGestureView.hide();
                    }
                    break;
                }

                case KeyEvent.KEYCODE_DPAD_LEFT: {
                    // Held keys (repeat count above 0) and keys pressed during a switch are
                    // ignored, so one press moves one desktop.
                    if (event.getRepeatCount() == 0 && !mDesktopManager.isSwitching()) {
                        // Left is blocked only when the app or video desktop is shown and the
                        // title has focus, because the title then takes the key.
                        if ((!(mVideoDesktop.isShown() || mAppDesktop.isShown())
                                || !mTitle.hasFocus())) {
                            // Only live (2) and apps (3) move left, to 1 and 2. From search (1),
                            // left does nothing, so the keys never reach the signal desktop.
                            if (mDesktopManager.getCurrentDesktopIndex() >= HOME_LIVE_INDEX) {
                                toDesktop(mDesktopManager.getCurrentDesktopIndex() - 1, true);
                            }
                        }
                    }
                    break;
                }

                case KeyEvent.KEYCODE_DPAD_RIGHT: {
                    if (event.getRepeatCount() == 0 && !mDesktopManager.isSwitching()) {
                        // Right is blocked only when the video desktop is shown and the title has
                        // focus. Otherwise search 1 goes to 2 and live 2 goes to 3, while apps 3
                        // asks for 4, which the default branch of toDesktop only logs.
                        if ((!mVideoDesktop.isShown() || !mTitle.hasFocus())) {
                            toDesktop(mDesktopManager.getCurrentDesktopIndex() + 1, true);
                        }
                    }
                    break;
                }

                default:
                    // Other keys fall to the base class and return its result, skipping the return
                    // true below.
                    return super.onKeyDown(keyCode, event);
            }

            return true;
        } else {
            return true;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Logx.d(TAG, "onKeyUp: " + event);
        // Parsed as (neither the app nor the video desktop shown and the live view consumes the
        // key) or super. The live desktop sees key-up only when it is in front, and super runs
        // whenever the live view did not consume the key.
        return (!mAppDesktop.isShown() && !mVideoDesktop.isShown())
                && mLiveDesktop.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
    }

    @Override
    public void bindAllApplications() {
        Logx.d(TAG, "bindAllApp");

        // mAppDesktop is null after onDestroy, so loader callbacks that arrive later are dropped.
        if (mAppDesktop != null) {
            mAppDesktop.bindAllApplications();
        }
    }

    @Override
    public void bindAppsChanged() {
        Logx.d(TAG, "bindAppsChanged");

        if (mAppDesktop != null) {
            mAppDesktop.bindAppsChanged();
        }
    }

    @Override
    public void bindPackagesUpdated() {
        if (mAppDesktop != null) {
            mAppDesktop.bindPackagesUpdated();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back-to-exit applies only to a back key-down on a plain screen: the live desktop not in
        // front, no folder open, normal move mode, no menu, and the video desktop either hidden or
        // able to handle back itself.
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && !mLiveDesktop.isShow() && !MoveController.getMoveController().isInFolder()
                && MoveController.getMoveController().getMode() == MoveController.Mode
                .MODE_NORMAL && !MoveController.getMoveController().isMenuViewShown()
                && (mVideoDesktop.getVisibility() != View.VISIBLE
                || mVideoDesktop.getVisibility() == View.VISIBLE && mVideoDesktop.canBack())) {

            // Play state 1: the live video is starting
            int playState = mLiveDesktop.getPlayState();
            // Also skipped while this app is the default launcher or the back-to-exit preference
            // is off.
            if (playState != 1 && !PackageUtil.isDefaultLauncher(getApplication())
                    && Preference.getInstance().getBackKey2Exit()) {
                // Press back twice within 2 seconds to exit
                if (System.currentTimeMillis() - startBackTime > 2000) {
                    // Two presses within 2000 ms exit. startBackTime starts at 0, so the first
                    // press always shows the toast. For example, presses at t and t+1500 ms finish
                    // the activity, while presses at t and t+2500 ms show the toast again and
                    // restart the window.
                    ToastUtil.makeText(getApplicationContext(),
                            R.string.press_again_to_exit, Toast.LENGTH_SHORT).show();
                    startBackTime = System.currentTimeMillis();
                } else {
                    // Playback is stopped and the live view released before finish, so no video
                    // keeps running during teardown.
                    mLiveDesktop.stop(true);
                    mLiveDesktop.releaseView();
                    finish();
                }
            }
        }
        // This runs after the back-to-exit check, so an animation does not block that check, but
        // every key is swallowed here while sKeepFreeze is set.
        if (sKeepFreeze) {
            // Ignore this action while a desktop switching animation is running
            Logx.d(TAG, "Ignore key event!!!");
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Reflects the video desktop setting; when it is true, live video plays behind the search and
     * apps desktops.
     */
    private boolean isVideoDeskTop() {
        return ProductUtil.isVideoOn(this);
    }

    /**
     * Go to signal desktop
     */
    private void toSignalDesktOp(String port, boolean withAnim) {
        Logx.d(TAG, "toSignalDesktOp(portName=" + port + ", withAnim=" + withAnim + ")");

        // The indicator belongs to the in-activity desktops, so it is hidden before the signal
        // source takes over.
        mIndicatorLayout.hide();

        // overridePendingTransition acts on an activity start or finish made just before it, so it
        // must follow this call.
        ICCUtil.gotoSignalDesktop(this, port);
        try {
            if (withAnim) {
                overridePendingTransition(R.anim.boot_in, R.anim.boot_out);
            } else {
                overridePendingTransition(0, 0);
            }

            // The current index moves to 0 once the transition is set.
            mDesktopManager.setCurrentDesktopIndex(HOME_INPUT_INDEX);

            if (withAnim) {
                SoundEffectUtil.playSoundEffect(this, SoundEffectUtil.HOME_SWITCH);
            }

        } catch (ActivityNotFoundException e) {
            Logx.e(TAG, "Not found signal source activity.");
        }

        // When mStopPlayer is set, live playback stops as the signal desktop takes over.
        if (mStopPlayer) {
            mLiveDesktop.stop(true);
        }
    }

    /**
     * Go to search desktop
     */
    private void toSearchDesktop(boolean withAnim, final String key) {
        Logx.d(TAG, "toSearchDesktop(withAnim=" + withAnim + ")");

        // Off TV builds this does nothing at all: no view changes and no index update.
        if (StringManager.isTv(this)) {
            mAppDesktop.setVisibility(View.GONE);

            int currentDesktopIndex = mDesktopManager.getCurrentDesktopIndex();

            // Coming back from the signal desktop uses an activity transition. With animation, the
            // indicator is delayed 500 ms; without it, the indicator is shown at once and guide 7
            // is offered.
            if (currentDesktopIndex == HOME_INPUT_INDEX) {

                if (withAnim) {
                    overridePendingTransition(R.anim.home_to_search_in,
                            R.anim.home_to_apps_out);
                    if (!mVideoDesktop.isShowingResult() && !mVideoDesktop.isShowingRank()) {
                        mHandler.sendEmptyMessageDelayed(MESSAGE_DELAY_SHOW_INDICATOR, 500);
                    }

                } else {
                    overridePendingTransition(0, 0);
                    mIndicatorLayout.show();
                    toastGuide(7);
                }

                // With the video desktop on, the live view is shown under the search desktop and
                // switched to its video layer.
                if (isVideoDeskTop()) {
                    mLiveDesktop.show(withAnim ? R.anim.home_to_search_in : 0);
                    mLiveDesktop.switchLayer(LiveTvView.LayerType.VIDEO_LAYER);
                }
            } else if (isVideoDeskTop()) {
                // From live or apps with the video desktop on, the search view animates in while
                // the live view stays, switched to its video layer.
                if (withAnim) {
                    Animation animation = AnimationUtils.loadAnimation(this,
                            R.anim.search_in);
                    animation.setAnimationListener(this);
                    mVideoDesktop.startAnimation(animation);

                    // The title shares the same Animation object only when it is hidden and no
                    // result is showing, so listener callbacks can come from either view.
                    if (!mVideoDesktop.isShowingResult() && !mTitle.isShown()) {
                        mTitle.startAnimation(animation);
                    }
                }
                mLiveDesktop.switchLayer(LiveTvView.LayerType.VIDEO_LAYER);
            } else {
                // With the video desktop off, the live view animates out and the search view
                // animates in.
                mLiveDesktop.hide(withAnim ? R.anim.boot_out : 0);

                if (withAnim) {
                    Animation animation = AnimationUtils.loadAnimation(this,
                            R.anim.boot_in);
                    animation.setAnimationListener(this);
                    mVideoDesktop.startAnimation(animation);
                    if (!mVideoDesktop.isShowingResult() && !mTitle.isShown()) {
                        mTitle.startAnimation(animation);
                    }
                }
            }

            // Update the current index
            mDesktopManager.setCurrentDesktopIndex(HOME_SEARCH_INDEX);

            // An open result or ranking list hides the title and indicator; otherwise the title is
            // shown.
            boolean ifShowIndicator = true;
            if (mVideoDesktop.isShowingResult() || mVideoDesktop.isShowingRank()) {
                mIndicatorLayout.hide();
                mTitle.hide();
                ifShowIndicator = false;
            } else {
                mTitle.shouldShowTemporary(false);
            }

            mVideoDesktop.setVisibility(View.VISIBLE);

            // The search key is applied after 400 ms normally, or after 200 ms when the indicator
            // is shown straight away without animation.
            int delayMills = 400;
            if (withAnim) {
                SoundEffectUtil.playSoundEffect(this, SoundEffectUtil.HOME_SWITCH);
            } else if (ifShowIndicator) {
                mIndicatorLayout.show();
                delayMills = 200;
            }

            // Null or blank keys are skipped; for example, a key of two spaces trims to length 0
            // and is not set.
            if (key != null && key.trim().length() > 0) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mVideoDesktop.setSearchEdit(key);
                    }
                }, delayMills);
            }

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("Enter", "Search");
            MobclickAgent.onEvent(getBaseContext(), "desktop", map);
        }
    }

    /**
     * Go to apps desktop
     */
    private void toAppDesktop(boolean withAnim) {
        Logx.d(TAG, "toOndemandDesktop(withAnim=" + withAnim + ")");
        // Hidden first, so only the apps view is shown after the switch.
        mVideoDesktop.setVisibility(View.GONE);
        Animation animation;
        int lastIndex = mDesktopManager.getCurrentDesktopIndex();
        // Only leaving the live desktop animates. With the video desktop on, apps, title and
        // indicator slide in over live video switched to its video layer; with it off, the live
        // view animates out and apps and title animate in.
        if (lastIndex == HOME_LIVE_INDEX) {
            if (isVideoDeskTop()) {
                if (withAnim) {
                    animation = AnimationUtils.loadAnimation(this,
                            R.anim.home_to_apps_in);
                    animation.setAnimationListener(this);
                    mAppDesktop.startAnimation(animation);

                    if (!mTitle.isShown()) {
                        mTitle.startAnimation(animation);
                    }
                    if (!mIndicatorLayout.isShown()) {
                        mIndicatorLayout.startAnimation(animation);
                    }
                }
                mLiveDesktop.switchLayer(LiveTvView.LayerType.VIDEO_LAYER);

            } else {
                mLiveDesktop.hide(withAnim ? R.anim.home_to_apps_out : 0);

                if (withAnim) {
                    animation = AnimationUtils.loadAnimation(this,
                            R.anim.home_to_search_in);
                    animation.setAnimationListener(this);
                    if (!mTitle.isShown()) {
                        mTitle.startAnimation(animation);
                    }
                    mAppDesktop.startAnimation(animation);
                }
            }
        } else if (lastIndex == HOME_INPUT_INDEX) {
            // Coming from the signal desktop, no transition animation is used.
            overridePendingTransition(0, 0);
        }

        // The index is updated before the view is shown, and the title and indicator are always
        // shown on the apps desktop here.
        mDesktopManager.setCurrentDesktopIndex(HOME_APPS_INDEX);
        mAppDesktop.setVisibility(View.VISIBLE);

        mTitle.shouldShowTemporary(false);
        mIndicatorLayout.show();

        // Update user-guide info
        if (withAnim) {
            SoundEffectUtil.playSoundEffect(this, SoundEffectUtil.HOME_SWITCH);
        } else {
            // Without animation, guide 6 is offered right away. With animation, onAnimationEnd
            // offers its own guide once the animation ends.
            toastGuide(6);
        }

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("Enter", "App");
        MobclickAgent.onEvent(getBaseContext(), "desktop", map);
    }

    /**
     * Go to live desktop
     */
    private void toLiveTvDesktop(boolean withAnim) {
        Logx.d(TAG, "toLiveTvDesktop(withAnim=" + withAnim + ")");

        // The live guide is requested before any view changes.
        mLiveDesktop.showLiveTvGuide();
        int lastIndex = mDesktopManager.getCurrentDesktopIndex();
        Animation animation;

        // From the signal desktop, the live view is shown at once, the other desktops are hidden,
        // and an activity transition is used.
        if (lastIndex == HOME_INPUT_INDEX) {
            mLiveDesktop.show(View.VISIBLE);
            mAppDesktop.setVisibility(View.GONE);
            mVideoDesktop.setVisibility(View.GONE);

            if (withAnim) {
                overridePendingTransition(R.anim.home_to_search_in,
                        R.anim.home_to_apps_out);
            } else {
                overridePendingTransition(0, 0);
            }

        } else {
            // With the video desktop on, the live view is already behind, so it is simply made
            // visible while the desktop being left animates out.
            if (isVideoDeskTop()) {
                mLiveDesktop.show(View.VISIBLE);

                if (lastIndex == HOME_APPS_INDEX) {
                    if (withAnim) {
                        animation = AnimationUtils.loadAnimation(this,
                                R.anim.boot_out);
                        animation.setAnimationListener(this);

                        mAppDesktop.startAnimation(animation);
                    }
                    mAppDesktop.setVisibility(View.GONE);
                } else if (lastIndex == HOME_SEARCH_INDEX) {
                    if (withAnim) {
                        animation = AnimationUtils.loadAnimation(this,
                                R.anim.home_to_apps_out);
                        animation.setAnimationListener(this);

                        mVideoDesktop.startAnimation(animation);
                    }
                }
            } else {
                // animId stays 0, meaning no animation, when withAnim is false or the previous
                // index is neither apps nor search.
                int animId = 0;
                if (lastIndex == HOME_APPS_INDEX) {
                    if (withAnim) {
                        animId = R.anim.boot_in;
                        animation = AnimationUtils.loadAnimation(this,
                                R.anim.boot_out);
                        animation.setAnimationListener(this);

                        mAppDesktop.startAnimation(animation);
                    }
                    mAppDesktop.setVisibility(View.GONE);
                } else if (lastIndex == HOME_SEARCH_INDEX) {
                    if (withAnim) {
                        animId = R.anim.home_to_search_in;
                        animation = AnimationUtils.loadAnimation(this,
                                R.anim.home_to_apps_out);
                        animation.setAnimationListener(this);

                        mVideoDesktop.startAnimation(animation);
                    }
                }
                mLiveDesktop.show(animId);
            }
        }

        // Update the live tv index
        mDesktopManager.setCurrentDesktopIndex(HOME_LIVE_INDEX);

        // The focus highlight and the apps view are hidden whichever path was taken above.
        mFocusView.setVisibility(View.GONE);
        mAppDesktop.setVisibility(View.GONE);

        // Play state 1: the live video is starting
        if (mLiveDesktop.hasShowLiveGuide()) {
            // The title appears only when the live guide has been shown and the play state is not
            // 1; otherwise it is hidden.
            int playState = mLiveDesktop.getPlayState();
            if (playState != 1) {
                mTitle.shouldShowTemporary(true);
            } else {
                mTitle.hide();
            }
        } else {
            mTitle.hide();
        }

        /**
         * 退出预览图
         */
        mLiveDesktop.hideForecast();

        // The video desktop is hidden on every path. The indicator shows here only without
        // animation, after the guide and outside play state 1; animated entry leaves it to
        // onAnimationEnd.
        mVideoDesktop.setVisibility(View.GONE);
        if (withAnim) {
            SoundEffectUtil.playSoundEffect(T2LauncherActivity.this, SoundEffectUtil.HOME_SWITCH);
        } else if (mLiveDesktop.hasShowLiveGuide()) {
            int playState = mLiveDesktop.getPlayState();
            if (playState != 1) {
                mIndicatorLayout.show();
            }
        }

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("Enter", "Live");
        MobclickAgent.onEvent(getBaseContext(), "desktop", map);
    }

    /**
     * Go to the destine desktop
     *
     * @param toIndex  The ready to start desktop
     * @param withAnim Enable the switching animation
     */
    private void toDesktop(int toIndex, boolean withAnim) {
        // Update the destine desktop
        mDesktopManager.setNextDesktopIndex(toIndex);

        // The two-argument form records the next index and passes no port or key.
        toDesktop(toIndex, null, withAnim);
    }

    /**
     * Go to the destine desktop
     *
     * @param toIndex    The ready to start desktop
     * @param portOrKey  Port for the signal desktop or search key for the search desktop
     * @param withAnim   Enable the switching animation
     */
    private void toDesktop(int toIndex, String portOrKey, boolean withAnim) {
        // Tracks guide 0, which decides whether entering the live desktop forces its verify layer.
        GuideShowUtil guideshowUtil = GuideShowUtil.getInstance(this);

        // Must run before the switch: it removes the hover listener of the desktop that is still
        // current, while addOnHoverListen at the end attaches one for the new current desktop.
        clearOnHoverListen();

        ReportLogUtil logUtil = ReportLogUtil.getInstance(this);
        // Every switch reports this message with the desktop number from ReportLogUtil; a switch
        // to apps also reports the current page.
        String msg = "msgtype=tvaction&action=desktopShow";
        Map<String, String> values = new HashMap<String, String>();
        switch (toIndex) {
            case HOME_INPUT_INDEX: {
                // Guide 0 is marked as shown when leaving for the signal desktop, so a later live
                // entry does not force the verify layer.
                toSignalDesktOp(portOrKey, withAnim);
                guideshowUtil.setHasShowGuide(0);

                values.put("desktop",
                        String.valueOf(logUtil.getLogNumberOfDesktopIndex(HOME_INPUT_INDEX)));
                break;
            }

            case HOME_LIVE_INDEX:

                // The first live entry while guide 0 is still due switches the live view to the
                // verify layer and marks the guide as shown.
                if (guideshowUtil.shouldShowGuide(0)) {
                    mLiveDesktop.switchLayer(LiveTvView.LayerType.LAYER_VERIFY);
                    guideshowUtil
                            .setHasShowGuide(0);
                }

                // The live guide is shown before the switch, but only after verification has
                // finished.
                if (!mLiveDesktop.hasShowLiveGuide() && mLiveDesktop.hasFinishVerified()) {
                    mLiveDesktop.showLiveTvGuide();
                }
                toLiveTvDesktop(withAnim);

                // If the guide still has not been shown, the live view shows the title and
                // indicator itself.
                if (!mLiveDesktop.hasShowLiveGuide()) {
                    mLiveDesktop.showTitleAndIndicator();
                }

                values.put("desktop",
                        String.valueOf(logUtil.getLogNumberOfDesktopIndex(HOME_LIVE_INDEX)));

                mFocusView.clearAnthorView();
                break;

            case HOME_SEARCH_INDEX:
                toSearchDesktop(withAnim, portOrKey);

                values.put("desktop",
                        String.valueOf(logUtil.getLogNumberOfDesktopIndex(HOME_SEARCH_INDEX)));
                break;

            case HOME_APPS_INDEX: {
                toAppDesktop(withAnim);

                values.put("desktop",
                        String.valueOf(logUtil.getLogNumberOfDesktopIndex(HOME_APPS_INDEX)));
                values.put("screen", String.valueOf(mAppDesktop.getCurrentPage()));
                break;
            }

            // Indexes out of range, such as 4 from pressing right on apps, are only logged; the
            // report and hover steps below still run.
            default:
                Logx.w(TAG, "Go to invalid desktop: " + toIndex);
                break;
        }

        // 主页面切换统计
        MobclickAgent.onEvent(this, "desktopShow");
        logUtil.reportMsg(msg, values);

        // The hover listener, the indicator and the live view's channel state are refreshed for
        // whichever index is now current.
        addOnHoverListen();
        mIndicatorLayout.updateHomeIndicator();
        mLiveDesktop.setChannelStateForOpening(toIndex);
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Freezes key and intent handling for the length of the animation, and hides the focus
        // highlight meanwhile.
        sKeepFreeze = true;
        mFocusView.startAnimation();
        mFocusView.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Unfreezes input, then sets the focus highlight for the desktop just reached: on search
        // it shows only when a result grid holds focus, on live it stays hidden, and on apps it
        // shows when the desktop asks for it.
        sKeepFreeze = false;
        mFocusView.finishAnimation();

        int index = mDesktopManager.getCurrentDesktopIndex();

        switch (index) {
            case HOME_SEARCH_INDEX:
                View view = mVideoDesktop.getCurrentFocusedView();
                if (view != null && view instanceof ResultGridView) {
                    mFocusView.setVisibility(View.VISIBLE);
                } else {
                    mFocusView.setVisibility(View.GONE);
                }
                break;
            case HOME_LIVE_INDEX:
                mFocusView.setVisibility(View.GONE);
                break;
            case HOME_APPS_INDEX:
                if (mAppDesktop.shouldShowFocus()) {
                    mFocusView.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }

        // The live view takes focus so the following keys reach its handlers.
        if (index == HOME_LIVE_INDEX) {
            mLiveDesktop.setFocusable(true);
            mLiveDesktop.setFocusableInTouchMode(true);
            mLiveDesktop.requestFocus();
        }

        // The indicator is updated only once the live guide has been shown, and a search desktop
        // with a result or ranking list open keeps it hidden.
        if (mLiveDesktop.hasShowLiveGuide()) {
            if (index == HOME_SEARCH_INDEX
                    && (mVideoDesktop.isShowingResult() || mVideoDesktop.isShowingRank())) {
                mIndicatorLayout.hide();
            } else {
                mIndicatorLayout.show();
            }
        }

        // The guide offered after the animation is 7 for search and 5 for apps; other desktops get
        // none.
        int toastIndex = -1;
        if (index == HOME_SEARCH_INDEX) {
            toastIndex = 7;
        } else if (index == HOME_APPS_INDEX) {
            toastIndex = 5;
        }

        Logx.d(TAG, "onAnimationEnd(Animation animation) with index " + index);

        if (-1 != toastIndex) {
            toastGuide(toastIndex);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // Keeps input frozen if an animation repeats.
        sKeepFreeze = true;
    }

    /**
     * 位置感应处理： 1.在对应页面添加动作处理的监听事件 2.换页操作完成后，清除动作处理的事件
     */
    private View.OnHoverListener mGestureHover = new View.OnHoverListener() {

        @Override
        public boolean onHover(View v, MotionEvent event) {
            // Hover is ignored while the gesture overlay is shown or hand detection is off.
            if (mGestureView.isShown() || !mHandDetectStarted) {
                return false;
            }
            boolean ret = false;
            // Enter and move events are consumed only at an edge position for the current desktop;
            // exit and other events pass through.
            int desktopIndex = mDesktopManager.getCurrentDesktopIndex();
            switch (event.getAction()) {
                case MotionEvent.ACTION_HOVER_ENTER:
                    if (mGestureView.isPositionEdge(event, desktopIndex)) {
                        ret = true;
                    }
                    break;
                case MotionEvent.ACTION_HOVER_MOVE:
                    if (mGestureView.isPositionEdge(event, desktopIndex)) {
                        ret = true;
                    }
                    break;
                case MotionEvent.ACTION_HOVER_EXIT:
                    break;
            }
            return ret;
        }
    };

    /**
     * A switch moves one desktop left (direction 0) or right (direction 1) and reports the source
     * and target numbers. Previous and next scroll the app pages, but only on the apps desktop.
     */
    private GestureView.GestureListener mGestureListener = new GestureView.GestureListener() {

        @Override
        public void switchDestop(int direction) {
            int desktopIndex = mDesktopManager.getCurrentDesktopIndex();
            // Tells the gesture source the switch is handled before the desktop changes.
            mGestureView.sendFinishSwitchBroadcast();
            ReportLogUtil logUtil = ReportLogUtil.getInstance(T2LauncherActivity.this);
            // Builds action=somaticDesktopSw&srcdesktop=n&desktop=m; for example, a right switch
            // from live reports the numbers for 2 and 3. With an unknown direction, the desktop
            // value stays empty and no switch happens.
            StringBuilder sb = new StringBuilder("action=somaticDesktopSw&srcdesktop=");
            sb.append(logUtil.getLogNumberOfDesktopIndex(desktopIndex));
            sb.append("&desktop=");
            switch (direction) {
                case 0: {
                    toDesktop(desktopIndex - 1, true);
                    sb.append(logUtil.getLogNumberOfDesktopIndex(desktopIndex - 1));
                    break;
                }
                case 1: {
                    toDesktop(desktopIndex + 1, true);
                    sb.append(logUtil.getLogNumberOfDesktopIndex(desktopIndex + 1));
                    break;
                }
                default:
                    break;
            }
            logUtil.reportMsg("tvaction", sb.toString());
        }

        @Override
        public void appDeskTopPrevious() {
            if (mDesktopManager.getCurrentDesktopIndex() == HOME_APPS_INDEX) {
                mAppDesktop.scrollToNextPage(false);
            }
        }

        @Override
        public void appDeskTopNext() {
            if (mDesktopManager.getCurrentDesktopIndex() == HOME_APPS_INDEX) {
                mAppDesktop.scrollToNextPage(true);
            }
        }
    };

    /**
     * 添加首页位置感应
     */
    private void addOnHoverListen() {
        // Hides the gesture overlay, then attaches mGestureHover to the current desktop. The
        // signal desktop gets none, and on apps both the desktop and the title receive it.
        mGestureView.hide();
        int desktopIndex = mDesktopManager.getCurrentDesktopIndex();
        switch (desktopIndex) {
            case HOME_INPUT_INDEX:

                break;
            case HOME_SEARCH_INDEX:
                mVideoDesktop.setOnHoverListener(mGestureHover);
                break;
            case HOME_LIVE_INDEX:
                mLiveDesktop.setOnHoverListener(mGestureHover);
                break;
            case HOME_APPS_INDEX:
                mAppDesktop.setOnHover(mGestureHover);
                mTitle.setOnHoverListener(mGestureHover);
                break;
            default:
                break;
        }
    }

    /**
     * 清除首页位置感应
     */
    private void clearOnHoverListen() {
        // Mirrors addOnHoverListen, and must run while the current index still names the desktop
        // being left.
        int desktopIndex = mDesktopManager.getCurrentDesktopIndex();
        switch (desktopIndex) {
            case HOME_INPUT_INDEX:

                break;
            case HOME_SEARCH_INDEX:
                mVideoDesktop.setOnHoverListener(null);
                break;
            case HOME_LIVE_INDEX:
                mLiveDesktop.setOnHoverListener(null);
                break;
            case HOME_APPS_INDEX:
                mAppDesktop.clearOnHover();
                mTitle.setOnHoverListener(null);
                break;
            default:
                break;

        }
    }

    private void toastGuide(int index) {
        Logx.d(TAG, "toast guide " + index);
        GuideShowUtil guideshowUtil = GuideShowUtil.getInstance(this);
        // The system setting defaults to 1 when it is absent. Any other value marks this guide as
        // shown and returns.
        int guideSh = Settings.System.getInt(this.getContentResolver(), "letv_system_guide", 1);
        if (guideSh != 1) {// 用户取消了新用户指南，则都不再显示了
            guideshowUtil.setHasShowGuide(index);
            return;
        }
        // Only guides 5, 6 and 7 are accepted; any other index is logged.
        if ((index == 5)
                || (index == 6)
                || (index == 7)) {
            if (guideshowUtil.shouldShowGuide(index)) {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                    }
                });
            }
        } else {
            Logx.d(TAG, "invalid index in toastGuide:" + index);
        }
    }

    /**
     * Read and written only by the heartbeat thread in checkActivityStatus.
     */
    private boolean mSkipOnLineTimeEnd;

    /**
     * Heartbeat thread for online-time statistics. It loops until onDestroy clears heartbeatRunning, so it
     * can outlive the activity by up to one sleep period. It holds the context passed in, here the
     * activity itself.
     */
    private void checkActivityStatus(final Context context) {
        new Thread() {
            @Override
            public void run() {
                // Each pass takes 3 * 60 * 1000 = 180000 ms. A pass that starts while this
                // activity is on top opens the "onLineTime" page and closes it after the sleep. A
                // pass that starts while it is not on top sets mSkipOnLineTimeEnd and skips the close.
                while (heartbeatRunning) {
                    if (ReportStatisticalUtils.isTopActivity(context)) {
                        MobclickAgent.onPageStart("onLineTime");
                    } else {
                        mSkipOnLineTimeEnd = true;
                    }

                    SystemClock.sleep(3 * 60 * 1000);
                    // mSkipOnLineTimeEnd is reset before skipping, so one pass in the background suppresses
                    // only one onPageEnd.
                    if (mSkipOnLineTimeEnd) {
                        mSkipOnLineTimeEnd = false;
                        continue;
                    }
                    MobclickAgent.onPageEnd("onLineTime");
                }
            }
        }.start();
    }

    /**
     * First launch is detected by the firststart preference, which is cleared immediately so the
     * splash path runs once.
     */
    public void addFirstGuide() {

        /** 新手指南addFirstGuide start */
        SharedPreferences first_boot_Perferences = getSharedPreferences(
                "first_boot_info", Context.MODE_PRIVATE);
        if (first_boot_Perferences.getBoolean("firststart", true)) {
            first_boot_Perferences.edit().putBoolean("firststart", false)
                    .apply();
            showSplash();
            // After 10000 ms the resume count drops by one and the upgrade check runs. For
            // example, one resume (count 1) drops to 0, so one more resume keeps it at 1, still
            // within the check-finish dialog rule.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mResumedCounts--;
                    ICCUtil.checkUpgrade(T2LauncherActivity.this);
                }
            }, 10 * 1000);
        } else {
            // Later launches check for an upgrade immediately.
            ICCUtil.checkUpgrade(this);
        }
    }

    /**
     * Fades out the splash image
     */
    private void showSplash() {
        // Fades the splash from fully opaque to transparent over 6000 ms, then hides it when the
        // fade ends.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(6000);
        mSplashView.setVisibility(View.VISIBLE);
        // setAnimation does not start the animation itself; it begins when the view next draws.
        mSplashView.setAnimation(alphaAnimation);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mSplashView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Check network broadcast receiver
     */
    public class NetworkCheckReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Internet-state broadcasts update the title icon when the state changes; a missing
            // state defaults to 0.
            if (action != null && action.equals("com.letv.net.misc.internet")) {
                int state = intent.getIntExtra("internet.state", 0);

                // Update the status icon
                if (state != sNetwokState) {
                    sNetwokState = state;
                    mTitle.setNetworkIcon(context);

                    // Reset status to send the broadcast
                    sBroadcastSend = 0;
                }

                // Update the live tv or apps pages
                if (sBroadcastSend == 0 && ConnectivityUtil.isConnected(context)) {
                    // Sends at most one notice per state, only while connected, and only on the
                    // live desktop or on apps with the video desktop on. State 0 sends the
                    // net-check action; any other state sends the net-recover action.
                    int desktopIndex = mDesktopManager.getCurrentDesktopIndex();
                    if (HOME_LIVE_INDEX == desktopIndex
                            || (HOME_APPS_INDEX == desktopIndex && isVideoDeskTop())) {
                        if (state == 0) {
                            context.sendBroadcast(new Intent("com.letv.action.netcheck"));
                        } else {
                            context.sendBroadcast(new Intent("com.letv.action.netrecover"));
                        }

                        sBroadcastSend = 1;
                    }
                }

            } else if (action != null && action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // Check update after connected
                if (ConnectivityUtil.isConnected(context)) {
                    // A new connection starts an upgrade check until some upgrade info has been
                    // received, and resets the resume count to 1 so the optional dialog can still
                    // show.
                    if (!mCheckUpgrade) {
                        mResumedCounts = 1;
                        ICCUtil.checkUpgrade(context);
                    }
                }
            }
        }
    }

    /**
     * If the APK file is missing and its download is still running, the force-upgrade screen
     * opens. Otherwise a non-cancelable dialog is built, unless a dialog is already showing.
     */
    private void doActionForceUpgrade(final VersionJson info) {
        String path = new FileDownloadUtil(this).getApkPath(info.getUrl());
        File file = new File(path);

        if (!file.exists()
                && FileDownloadManager.getInstance().isDownloading(info.getUrl())) {
            ICCUtil.gotoForceUpgrade(this);
        } else if (dialog == null || !dialog.isShowing()) {
            dialog = new DefinedDialog(this, R.style.letvSelectEffect);
            dialog.setCancelable(false);
            // When the APK is already downloaded, the positive button installs it and finishes the
            // launcher.
            if (file.exists()) {
                dialog.setMessage(""
                        + String.format(getString(com.renmetor.weather.R.string.app_name) + getString(R.string.dialog_hint_msg2), info.getVersion()));

                dialog.setPositiveButton(R.string.dialog_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ICCUtil.installApp(T2LauncherActivity.this, info.getUrl());

                        dialog.dismiss();
                        finish();
                    }
                });
            } else {
                // When the file is missing, the positive button hands the download to the
                // force-upgrade screen.
                dialog.setMessage(R.string.ignore_backgoundgo_msg);
                dialog.setPositiveButton(R.string.background, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        ICCUtil.gotoForceUpgrade(T2LauncherActivity.this);
                    }
                });
            }

            // The exit button finishes the activity; the dialog has no other way out because it is
            // not cancelable.
            dialog.setNegativeButton(R.string.exit, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    finish();
                }
            });

            dialog.show();
        }
    }


    /**
     * Shared by the forced and optional upgrade dialogs, so the isShowing checks allow only one of
     * them at a time.
     */
    DefinedDialog dialog = null;

    /**
     * Registered only between onResume and onPause. Broadcasts arriving while stopped, or with no
     * stored upgrade info, are ignored.
     */
    class UpgradeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && !mStopped) {
                final VersionJson info = UpgradeManager.getInstance(context).getUpgradeInfo();
                if (info != null) {
                    // Any received info stops further upgrade checks triggered by connectivity
                    // changes.
                    mCheckUpgrade = true;
                    if (action.equals("com.renmetor.launcher.action.FORCE_UPGRADE")) {
                        doActionForceUpgrade(info);
                    } else if (action.equals("com.renmetor.launcher.action.UPGRADE_CHECK_FINISH")) {
                        // check_result defaults to 0, which fails the status < 0 test below.
                        int status = intent.getIntExtra("check_result", 0);
                        Logx.d(TAG, "mStopped=" + mStopped + ";checkResult=" + status + ";info.getUpdate="+ info.getUpdate());
                        // The optional prompt runs only when the status is negative and getUpdate
                        // is neither "2" nor "0". A null getUpdate also passes, because equals is
                        // called on the literals.
                        if (mStopped == false && (!"2".equals(info.getUpdate())&& status < 0 && !("0".equals(info.getUpdate()))) ) {
                            String path = new FileDownloadUtil(T2LauncherActivity.this).getApkPath(info.getUrl());
                            File file = new File(path);
                            Logx.d(TAG, "----" + file.getPath()+"="+file.exists());
                            // If the APK is on disk, a cancelable install dialog is shown.
                            // Otherwise the prompt dialog is used, but only while mResumedCounts
                            // is at most 1.
                            if (file.exists()) {
                                if (dialog == null || !dialog.isShowing()) {
                                    dialog = new DefinedDialog(
                                            T2LauncherActivity.this, R.style.letvSelectEffect);
                                    dialog.setMessage(""
                                            + String.format(getString(com.renmetor.weather.R.string.app_name) + getString(R.string.dialog_hint_msg2), info.getVersion()));
                                    dialog.setCancelable(true);
                                    dialog.setPositiveButton(R.string.dialog_ok,
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    ICCUtil.installApp(T2LauncherActivity.this, info.getUrl());
                                                    dialog.dismiss();
                                                }
                                            });
                                    dialog.setNegativeButton(
                                            R.string.exit,
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    dialog.dismiss();
                                                }
                                            });
                                    dialog.show();
                                }
                            } else if (mResumedCounts <= 1) {
                                showUpgradeDialog(info);
                            }
                        }
                    } else if (action.equals("com.renmetor.launcher.action.UPGRADE_DOWNLOAD_ERROR")) {
                        // A download error shows the prompt dialog in reload mode.
                        showUpgradeDialog(null);
                    }
                }
            }
        }
    }

    class FinishReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Finishes the launcher on the finish action, the only action in its filter.
            if (action.equals("com.renmetor.launcher.action.FINISH_LAUNCHER")) {
                finish();
            }
        }

    }

    /**
     * Reuses one prompt dialog. Nothing is shown when UpgradeManager says not to, when the dialog
     * is already showing, or when the given version is already downloading; a null info switches
     * the dialog to reload mode.
     */
    public void showUpgradeDialog(VersionJson info) {
        if (mUpgradePromptDialog == null) {
            mUpgradePromptDialog = new UpgradePromptDialog(this);
        }

        if (UpgradeManager.getInstance(this).whetherShowUpgrade()) {
            if (!mUpgradePromptDialog.isShowing()) {
                if (info == null) {
                    mUpgradePromptDialog.setReload();
                } else {
                    if (FileDownloadManager.getInstance().isDownloading(info.getUrl())) {
                        return;
                    }
                    mUpgradePromptDialog.setUpgradeInfo(info);
                }
                mUpgradePromptDialog.setOnClickListener(mDialogClickListener);
                mUpgradePromptDialog.show();
            }
        } else {
            Logx.d(TAG, "Don't need shown");
        }
    }

    /**
     * Only button 2 saves a preference; a value outside 0 to 2 leaves the dialog open.
     */
    private UpgradePromptDialog.OnClickListener mDialogClickListener = new UpgradePromptDialog.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case 0: { // Download
                    ICCUtil.gotoDownload2(T2LauncherActivity.this);
                    dialog.dismiss();
                    break;
                }
                case 1: { // Cancel
                    dialog.dismiss();
                    break;
                }
                case 2: { // Ignore
                    dialog.dismiss();
                    UpgradeManager.getInstance(T2LauncherActivity.this).savePrefence();
                    break;
                }
            }
        }
    };
}
