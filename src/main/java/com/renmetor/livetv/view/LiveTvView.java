/*
 * Runs the live TV screen. It inflates a video layer and several overlay panels, sends each key
 * and touch to whichever overlay is current, and plays channels through a TVPlayerController. A
 * channel change goes through playChannel. It waits 500 ms so that quick repeated requests
 * collapse into one, sets the channel manager's current index, and then posts a stop step and a
 * play step. Depending on BaiduPlayerConfigure.useBaiduPlayer, the play step either runs on a
 * timer or waits for the player's completion or error callback. Player callbacks come back to this
 * view: a start shows corner icons and records history, buffering can offer a lower stream rate,
 * and errors retry or skip ahead through switchChannel. Fields such as mPlayLast, mErrorChannel,
 * mStreamRate and the pending Runnable fields are shared by these paths, and everything registered
 * in onAttachedToWindow is unregistered in onDetachedFromWindow.
 */
package com.renmetor.livetv.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.badoo.mobile.util.WeakHandler;
import com.renmetor.launcher.R;
import com.renmetor.launcher.T2LauncherActivity;
import com.renmetor.launcher.VolleyUtil;
import com.renmetor.launcher.baidu.BaiduPlayerConfigure;
import com.renmetor.launcher.desktop.DesktopManager;
import com.renmetor.launcher.desktop.VideoDesktop;
import com.renmetor.launcher.desktop.live.ProgramForecastUtil;
import com.renmetor.launcher.desktop.live.channels.AndGeneralChannel;
import com.renmetor.launcher.receiver.ConnectivityReceiverHub;
import com.renmetor.launcher.util.GuideShowUtil;
import com.renmetor.launcher.util.PreferenceHelper;
import com.renmetor.launcher.util.ProductUtil;
import com.renmetor.launcher.widget.ChannelSwitchView;
import com.renmetor.launcher.widget.HomeIndicatorLayout;
import com.renmetor.launcher.widget.LiveTvGuideView;
import com.renmetor.launcher.widget.TitleView;
import com.renmetor.lib.alibs.BitmapUtil;
import com.renmetor.lib.alibs.LetvTimer;
import com.renmetor.lib.alibs.TimeReportUtil;
import com.renmetor.lib.alibs.letv.HideFuntionUtil;
import com.renmetor.lib.alibs.letv.ReportLogUtil;
import com.renmetor.lib.alibs.receiver.IBroadcastReceiver;
import com.renmetor.lib.alibs.systemservice.ConnectivityUtil;
import com.renmetor.lib.alibs.systemservice.WifiUtil;
import com.renmetor.lib.alibs.systemservice.WindowUtil;
import com.renmetor.lib.common.PerfUtil;
import com.renmetor.lib.entity.ActionReportInfo;
import com.renmetor.lib.entity.PlayReportInfo;
import com.renmetor.lib.jlibs.NielsenMonitor;
import com.altetro.alibs.debug.Logx;
import com.altetro.jlibs.log.ActivityLog;
import com.altetro.jlibs.log.ActivityQueue;
import com.altetro.live.ChannelsConst;
import com.altetro.live.FavoriteManager;
import com.altetro.live.HistoryManager;
import com.altetro.live.IChannelsListener;
import com.altetro.live.OftenWatchManager;
import com.altetro.live.category.CategoryManager;
import com.altetro.live.data.ChannelData;
import com.altetro.live.data.CustomChannel;
import com.altetro.live.data.GeneralChannel;
import com.altetro.live.data.ProgramData;
import com.altetro.live.data.StreamData;

import java.lang.ref.WeakReference;

/**
 * One view implements the channel-manager, connectivity and player callbacks, so all these events
 * act on the same fields. The constructor registers only one of the two player listener styles,
 * chosen from BaiduPlayerConfigure.useBaiduPlayer.
 */
public class LiveTvView extends FrameLayout implements
		Handler.Callback,
		IBroadcastReceiver,
		AChannelsManager.OnProgramListChangedListener,
		BaiduPlayer.BaiduPlayerListener,
		QspVideoPlayer.StateChangeListener,
		IChannelsListener {
	private static final String TAG = LiveTvView.class.getSimpleName();

	/**
	 * Stays true until a ChannelRunnable actually opens the channel list for the first play. If
	 * the opening conditions fail, the next switch checks again.
	 */
	private boolean isfirstPlay = true;

	/**
	 * Names the overlay that owns input. getCurrentLayer maps VIDEO_LAYER and any value without
	 * its own view (LAYER_INFO, LAYER_MENU, LAYER_VERIFY, LAYER_RECOMMEND, LAYER_TITLE) to this
	 * view, so keys for those layers go through this view's own onKeyDown switch.
	 */
	public enum LayerType {
		VIDEO_LAYER,
		LAYER_LIST,
		LAYER_INFO, // 切台回车或者转播时弹出的菜单“正在播放”
		LAYER_MENU,
		LAYER_SETTING,
		LAYER_PROGRAM,
		LAYER_VERIFY,
		LAYER_RECOMMEND, // 推荐view
		LAYER_REMOTE,
		LAYER_TITLE,
		LAYER_FAVORITE,
		LAYER_CUSTOM
	}

	public T2LauncherActivity mAct;
	protected TVPlayerController mVideoLayer;
	protected ChannelMenu channelMenu;
	protected AChannelsManager mCm;
	private AudioManager mAudioManager;

	protected MenuLayout mChannelMenuLayout;

	private boolean mHasShowLiveTVGuide;
	private ProgramGalleryView mProgramGalleryView;
	private ChannelInfoLayout mChannelInfoLayout;

	private RemoteControllerView mRemoteControllerView;

	private TextView mProgramTitle;

	public VideoDesktop mSDV;

	/**
	 * Index of the channel where the current run of automatic error skips started, or -1 when
	 * there is none. switchChannel compares it with the current index to notice that skipping has
	 * come back to the same channel. Manual switches reset it to -1.
	 */
	protected int mErrorChannel = -1;

	/**
	 * Index that was current before the last switch to a different channel. logChannel passes it
	 * to the action report. It stays -1 until the first such switch.
	 */
	private int mLookBack = -1;

	/**
	 * Written only inside switchLayer. The LAYER_LIST and LAYER_SETTING toggles set it back to
	 * VIDEO_LAYER when they close their panel.
	 */
	protected LiveTvView.LayerType mCurrentLayer = LayerType.VIDEO_LAYER;

	private ImageView mScreenShot;

	/**
	 * Screen width in pixels. onSingleTapUp uses it to split taps into a left half and a right
	 * half.
	 */
	private int windowWidth;
	protected int mCurrentPos;

	private CategoryManager categoryManager;

	private GestureDetector mGestureDetector;

	protected ProgramForecastUtil mForecastUtil;
	private GuideShowUtil mGuideShowUtil;

	// 播放器上报
	private ReportLogUtil mReportLogUtil;
	private WeakHandler mReporPlayHandler = new WeakHandler();

	private View mNetworkError;

	/**
	 * Switch method passed to the action report. The channel keys set 1, a channel-list pick sets
	 * 5, and resume and automatic advance set 3. DPAD channel changes leave whatever value was
	 * there before.
	 */
	public int mLastChannelSwitchMethod = 3;
	private TextView mTimeReport;

	private FavoriteManagerLayout mFavoriteManageLayout;
	private CustomManagerLayout mCustomManageLayout;

	private WeakReference<BitmapDrawable> mReference;
	/**
	 * Stop and play steps built by the ChannelRunnable in playChannel. They are kept in fields so
	 * that a newer switch or stop() can cancel them.
	 */
	private Runnable mStopRunnable;
	protected ProgramData mPlaybackProgramData;
	/**
	 * When not null after scheduling, a play step is still waiting. onCompletion() or onError()
	 * then posts it once and clears the field. onPlayHandler also clears it when playback starts.
	 */
	private Runnable mPlayRunnable;
	private TitleView mTitleView;

	/**
	 * When true, DPAD up and down change channel, and a request for the channel already playing
	 * still restarts it while the remote layer is current. When false, DPAD down opens the program
	 * layer and DPAD up is not consumed.
	 */
	private boolean mShowPlayControlLayer;
	/**
	 * When true, hide shows the screenshot overlay without taking a new screenshot.
	 */
	private boolean mMstar801;
	/**
	 * When true, onPlayHandler resets the settings menu's display mode each time playback starts.
	 */
	private boolean mResetDefaultDisplay;
	private ChannelSwitchView mChannelSwitchPrompt;

	/**
	 * Captured in the play step and passed to the "init" play report in logChannel, together with
	 * mCurrentPlayUrl.
	 */
	private long mStartPlayTimeMillis;
	private String mCurrentPlayUrl;
	private Runnable mConnerIconRun = null;
	/**
	 * Tick counter for the corner-icon cycle in showConnerIcon. It goes back to 0 whenever
	 * playback starts or the icons are hidden.
	 */
	private int mTimeCounter = 0;
	/**
	 * Integer arithmetic gives WATERMAK_4MIN = 240000 / 40000 = 6, THEATERMARK_30SEC = 30000 /
	 * 30000 + 6 = 7 and PROGRAMINFO_30SEC = 1 + 7 = 8. These are tick counts, not milliseconds.
	 */
	private final int WATERMAK_4MIN = 1000 * 60 * 4 / 40000;
	private final int THEATERMARK_30SEC = 1000 * 30 / 30000 + WATERMAK_4MIN;
	private final int PROGRAMINFO_30SEC = 1000 * 30 / 30000 + THEATERMARK_30SEC;

	private final String WATERMARK = "watermark";
	private final String THEATERMARK = "theartermark";
	private final String PROGRAMINFO = "programinfomark";

	private LiveTvGuideView mSwitchDesktopGuide;
	/**
	 * Set in the constructor. It is true only when guide 4 had already been shown before this view
	 * was created.
	 */
	private boolean mHasFinishVerified = false;

	/**
	 * 水印图片
	 */
	private ImageView mWaterMark;// 水印图标

	/**
	 * 认证码码率
	 */
	private String mStreamRate = "1300";

	private FavoriteManager mFm;
	/**
	 * mPlayState decides how the play step starts a stream. STATE_PLAYBACK starts at an offset
	 * computed from mPlaybackProgramData and mCurrentPos, while STATE_LIVE starts the live stream.
	 */
	public final int STATE_LIVE = 0;// 直播
	public final int STATE_PLAYBACK = 1;// 回看
	protected int mPlayState = STATE_LIVE;
	/**
	 * The history and often-watch tasks are built once in initData and kept in fields, so
	 * postDelayed and removeCallbacks always work on the same object.
	 */
	private Runnable addHistoryRunnable;
	private Runnable addOftenWatchRunnable;
	private Runnable adjustRunnable;
	private Runnable mChannelRunnable;
	private Runnable changeStreamRunnable;
	private Runnable mSwitchChannel;
	/**
	 * False until the first ChannelRunnable runs. Until then, resume paths play the manager's
	 * saved last channel instead of its current index.
	 */
	private boolean mPlayLast = false;

	/**
	 * Runs on the main looper with this view as its callback. Its only message, what 3, toggles
	 * the channel list, so a pending 3 posted while the list is open closes it.
	 */
	private WeakHandler mHandler = new WeakHandler(Looper.getMainLooper(), this);

	private RateTipDialog mRateDialog;
	/**
	 * Called when the user accepts a lower rate in the rate dialog. It stores the rate on the
	 * current channel and then replays through setStreamRate, which ignores a rate equal to
	 * mStreamRate.
	 */
	private RateTipDialog.RateDownCallback mRateDownCallback = new RateTipDialog.RateDownCallback() {
		@Override
		public void onRateDown(String nextRate) {
			mCm.getCurrentChannel().setStreamRate(nextRate);
			setStreamRate(nextRate);
		}
	};

	/**
	 * Receives the channel list's callbacks. Hover and dismiss are deliberately ignored.
	 */
	private ChannelMenu.OnChannelChangedListener mOnChannelChangedListener = new ChannelMenu.OnChannelChangedListener() {
		@Override
		public void onChannelHovered(String channelEname) {
		}

		@Override
		public void onChannelSelected(String channelEname) {
			// A manual pick starts a fresh error chain, so an earlier skip run cannot raise the
			// "error feedback" prompt for this channel.
			mErrorChannel = -1;
			int index = mCm.indexOfAvailChannelList(channelEname);
			// playChannel only posts the switch for 500 ms later, so switchLayer below hides the
			// list before the new channel starts.
			mLastChannelSwitchMethod = 5;
			playChannel(index);
			// Only a pick of the manager's default channel is also stored with setLast.
			if (channelEname.equals(mCm.getDefaultChannel().getEname())) {
				mCm.setLast(channelEname);
			}
			switchLayer(LayerType.VIDEO_LAYER);
		}

		@Override
		public void onChannelDismiss() {
		}

		@Override
		public void onShowCollectionMangeView() {
			switchLayer(LayerType.LAYER_FAVORITE);
		}

		@Override
		public void onShowCustomMangeView() {
			switchLayer(LayerType.LAYER_CUSTOM);
		}
	};

	/**
	 * ACTION_TIME_CHANGED restarts the time-report timer so it follows the new clock. The custom
	 * decode-mode action re-registers the player listener and replays the stream.
	 */
	private BroadcastReceiver mTimeUpdateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Logx.d(TAG, "TimeUpdate receiver: " + intent);

			if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction())) {
				TimeReportUtil.startTimer(mContext);
			} else if ("com.renmetor.launcher.decode_mode".equals(intent.getAction())) {
				changeDecodeMode();
			}
		}
	};

	/**
	 * Registered in onAttachedToWindow for an action equal to this class's package name, which is
	 * also the "action" extra that switchLayer(LAYER_MENU) puts in its broadcast. resultcode 1
	 * opens the channel list, 2 opens the settings menu, and any other value is ignored.
	 */
	private BroadcastReceiver mPlayMenuReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				int resultCode = intent.getIntExtra("resultcode", 0);
				switch (resultCode) {
				case 1:
					switchLayer(LayerType.LAYER_LIST);
					break;
				case 2:
					switchLayer(LayerType.LAYER_SETTING);
					break;

				default:
					break;
				}
			}
		}
	};

	public LiveTvView(Context context) {
		this(context, null);
	}

	public LiveTvView(final Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private Context mContext;

	/**
	 * Every overlay is looked up here, before any method that uses them runs. initData comes last,
	 * after channelMenu is bound, because its favorite listener refreshes channelMenu.
	 */
	public LiveTvView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		this.mContext = context;
		LayoutInflater.from(context).inflate(R.layout.view_live_tv, this);
		mVideoLayer = (TVPlayerController) findViewById(R.id.desktop_video_layer);
		mVideoLayer.setLiveTvView(this);
		// Values 1 and 3 get BaiduPlayerListener callbacks (onPrepared, onError and so on). Any
		// other value gets the MediaPlayer-style StateChangeListener callbacks. changeDecodeMode
		// repeats the same choice.
		if (BaiduPlayerConfigure.useBaiduPlayer == 1
				|| BaiduPlayerConfigure.useBaiduPlayer == 3) {
			mVideoLayer.addBaiduPlayerListener(this);
		} else {
			mVideoLayer.addStateChangeListener(this);
		}
		mScreenShot = (ImageView) findViewById(R.id.hide_animation_screen_shot);

		channelMenu = (ChannelMenu) findViewById(R.id.channel_menu_layout);
		mChannelInfoLayout = (ChannelInfoLayout) findViewById(R.id.channel_info_layout);
		mRemoteControllerView = (RemoteControllerView) findViewById(R.id.remote_controller_layout);
		mProgramGalleryView = (ProgramGalleryView) findViewById(R.id.program_gallery);
		mSwitchDesktopGuide = (LiveTvGuideView) findViewById(R.id.switch_desktop_guide);

		mProgramGalleryView.setParentView(this);
		mRemoteControllerView.setParentView(this);

		channelMenu.setOnChannelChangedListener(mOnChannelChangedListener);
		channelMenu.bindControlView(this);

		mCm = AChannelsManager.getInstance();
		categoryManager = CategoryManager.getInstance();
		mAudioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);

		mChannelMenuLayout = (MenuLayout) findViewById(R.id.channel_radio_layout);
		mChannelMenuLayout.bindControlView(this);

		mWaterMark = (ImageView) findViewById(R.id.water_mark);
		mProgramTitle = (TextView) findViewById(R.id.program_title);

		mNetworkError = findViewById(R.id.desktop_video_layer_network_error);
		mChannelSwitchPrompt = (ChannelSwitchView) findViewById(R.id.channel_switch_prompt_view);

		mGestureDetector = new GestureDetector(getContext(),
				mSimpleOnGestureListener);

        TextView forecastText = (TextView) findViewById(R.id.desktop_video_layer_forecast);
        // mForecastUtil stays null when the forecast TextView is missing from the layout. That is
        // why every use of it below checks for null.
        if (forecastText != null) {
            forecastText.setShadowLayer(10, 0, 2, Color.BLACK);
            mForecastUtil = ProgramForecastUtil.getInstance(context.getApplicationContext(),mCm,forecastText);
        }

		mGuideShowUtil = GuideShowUtil.getInstance(mContext);
		mReportLogUtil = ReportLogUtil.getInstance(context);
		mReportLogUtil.setReportHandler(mReporPlayHandler);

		mTimeReport = (TextView) findViewById(R.id.time_report);
        mTimeReport.setShadowLayer(10, 0, 2, Color.BLACK);

		mFavoriteManageLayout = (FavoriteManagerLayout) findViewById(R.id.favorite_manager_layout);
		mFavoriteManageLayout.setCollectionViewListener(mCollectionListener);
		mCustomManageLayout = (CustomManagerLayout) findViewById(R.id.custom_manager_layout);
		mCustomManageLayout.setCustomViewListener(mCustomListener);

		ProductUtil.showPip(context);
		mShowPlayControlLayer = ProductUtil
				.showRemoteControllerViewnotChannelInfoView(context);
		mMstar801 = ProductUtil.isMstar801(context);
		mResetDefaultDisplay = ProductUtil.resetDefaultDisplay(context);

		// Guide 4 is marked as shown the first time. mHasFinishVerified becomes true only when the
		// guide was already shown before.
		if (mGuideShowUtil.shouldShowGuide(4)) {
			mGuideShowUtil.setHasShowGuide(4);
		} else {
			mHasFinishVerified = true;
		}
		DisplayMetrics dm = WindowUtil.getMetrics(getContext());
		windowWidth = dm.widthPixels;

		// switchLayer toggles LAYER_LIST and LAYER_SETTING, so a click on the video closes
		// whichever of the two panels is open. With neither open, the click does nothing.
		mVideoLayer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (channelMenu.isShown()) {
					switchLayer(LayerType.LAYER_LIST);
				} else if (mChannelMenuLayout.isShown()) {
					switchLayer(LayerType.LAYER_SETTING);
				}
			}
		});
		
		mRateDialog = new RateTipDialog(mContext);
		mRateDialog.addRateDownCallback(mRateDownCallback);
		
		mDiscountIconImageView = (ImageView) findViewById(R.id.discount_icon_image_view);
		
		initData();
	}

	/**
	 * For channel request and load events, decides whether playback may start now and runs
	 * onAllChannelsInitialized on the UI thread. Other events are only logged.
	 */
	@Override
	public void onEnd(ChannelsConst.Event event, Object detail) {
		Logx.d(TAG, "onEnd(" + event + ", " + detail + ")");
		Logx.d(TAG, "isShown: " + isShown() + " isTvDesktop: " + isTvDesktop()
				+ " isAppDesktop: " + isAppDesktop() + " isVideoOn:"
				+ ProductUtil.isVideoOn(getContext()));
		// Example trace: on the app desktop (index 3) with video on, shown and connected, the
		// result is true. On the search desktop (index 1) with video off, it is false even when
		// connected.
		boolean isAlive = false;
		isAlive |= ((isAppDesktop() || isSearchDesktop()) && ProductUtil.isVideoOn(getContext()));
		isAlive |= isTvDesktop();
		isAlive &= isShown();
		isAlive &= ConnectivityUtil.isConnected(getContext());
        final boolean finalProcessAbility = isAlive;
		switch (event) {
		case REQUEST_CHANNELS:
		case LOAD_CHANNELS:

			// The flag is computed now, at event time, but the channel work runs later through
			// post, on the UI thread.
			post(new Runnable() {
                @Override
                public void run() {
                    onAllChannelsInitialized(finalProcessAbility);
                }
            });
			break;
		default:
			break;
		}
	}

	/**
	 * Connectivity callback from ConnectivityReceiverHub.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Logx.d(TAG, "onReceive(context, " + intent + ")");
		Logx.d(TAG, "Tv view is shown: " + isShown());
		if (ConnectivityUtil.isConnected(context)) {
			setNetworkErrorVisibility(GONE);
			// Replays only when at least two channels are available and the view is visible. With
			// a single channel, only the loading prompt below is shown.
			if (mCm != null && mCm.getAvailChannelList().size() > 1
					&& isShown()) {
				int index;
				if (!mPlayLast) {
					index = mCm.indexOfAvailChannelList(mCm.getLast());
				} else {
					index = mCm.getIndex();
				}
				playChannel(index);
			}
			// If the player is not yet playing, shows the loading prompt. playChannel only posts
			// its switch for 500 ms later, so this prompt covers that gap.
			loadChannelList();
		} else {
			// Losing the network releases the player and returns to the video layer before the
			// error background is shown.
			stop(true);
			setNetworkErrorVisibility(VISIBLE);
			mChannelSwitchPrompt.setVisibility(GONE);
			if (mVideoLayer != null) {
				mVideoLayer.hidePrompt();
			}
		}
	}

	/**
	 * Subscribes to favorite changes and builds the two delayed tasks that doAddHistory and
	 * doAddOftenWatch post.
	 */
	private void initData() {
		mFm = FavoriteManager.getInstance();
		mFm.subscribe(new FavoriteManager.FavoriteListener() {

			@Override
			public void onRemoved(String key) {
				onFavoriteRemoved(key);
			}

			@Override
			public void onAdded(String key) {
				onFavoriteAdded(key);
			}
		});

		// Reads the current channel when it runs, 3 s after posting. A switch inside that window
		// records the newer channel, and a null current channel records nothing.
		addHistoryRunnable = new Runnable() {

			@Override
			public void run() {
				if (mCm.getCurrentChannel() != null) {
					HistoryManager.getInstance().add(
							mCm.getCurrentChannel().getEname());
					ActivityLog aLog = new ActivityLog("Add History Channel: "
							+ mCm.getCurrentChannel().getEname());
					ActivityQueue.getInstance().addLog(aLog);
				}
			}
		};

		addOftenWatchRunnable = new Runnable() {

			@Override
			public void run() {
				if (mCm.getCurrentChannel() != null) {
					OftenWatchManager.getInstance().add(
							mCm.getCurrentChannel().getEname());
				}
			}
		};

	}

	/**
	 * Registrations here must stay paired with the unregistrations in onDetachedFromWindow.
	 * Registering a receiver twice without detaching in between would add it twice.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mCm.subscribe(this);
		mCm.addProgramListObserver(this);
		ConnectivityReceiverHub.getInstance().addReceiver(this);

		IntentFilter playMenuFilter = new IntentFilter(getClass()
				.getPackage().getName());
		getContext().registerReceiver(mPlayMenuReceiver, playMenuFilter);

		IntentFilter timeUpdateFilter = new IntentFilter(
				Intent.ACTION_TIME_CHANGED);
		timeUpdateFilter.addAction("com.renmetor.launcher.decode_mode");
		getContext().registerReceiver(mTimeUpdateReceiver, timeUpdateFilter);

		IntentFilter dialogDismiss = new IntentFilter(
				"com.letv.launcher.dialog.dismiss");
		getContext().registerReceiver(mDialogDismissReceiver, dialogDismiss);

		// Restores the stream rate that setStreamRate saved, so later findStream calls in
		// playChannel use it.
		mStreamRate = LastStreamRate.getInstance(getContext()).getRate();

		IntentFilter loginFilter = new IntentFilter();
		loginFilter
				.addAction("com.letv.action.login_event");
		loginFilter
				.addAction("com.letv.action.logout_event");
		mContext.registerReceiver(mLoginReceiver, loginFilter);

		IntentFilter timeReportFilter = new IntentFilter();
		timeReportFilter.addAction("com.renmetor.launcher.TIME_REPORT");
		mContext.registerReceiver(mTimeReportReceiver, timeReportFilter);
		TimeReportUtil.startTimer(mContext);
		// Looked up from the root view, so this must run after attachment. switchLayer uses
		// mTitleView in LAYER_LIST, LAYER_SETTING and LAYER_TITLE.
		mTitleView = (TitleView) getRootView().findViewById(
				R.id.desktop_title_layer);
	}

	/**
	 * Undoes every registration made in onAttachedToWindow, including stopping the time-report
	 * timer.
	 */
	@Override
	protected void onDetachedFromWindow() {
		ConnectivityReceiverHub.getInstance().removeReceiver(this);
		getContext().unregisterReceiver(mPlayMenuReceiver);
		getContext().unregisterReceiver(mTimeUpdateReceiver);
		getContext().unregisterReceiver(mDialogDismissReceiver);

		mCm.unSubscribe(this);
		mCm.removeProgramListObserver(this);
		super.onDetachedFromWindow();
		mContext.unregisterReceiver(mLoginReceiver);
		mContext.unregisterReceiver(mTimeReportReceiver);
		TimeReportUtil.stopTimer(mContext);
	}

	public void stop() {
		// Every pending switch, stop, play, auto-advance and stream change is cancelled first, so
		// a delayed play cannot restart after the stop. mSwitchChannel and changeStreamRunnable
		// are on mHandler, the others on this view.
		removeCallbacks(mChannelRunnable);
		removeCallbacks(mStopRunnable);
		removeCallbacks(mPlayRunnable);
		if (mSwitchChannel != null) {
			mHandler.removeCallbacks(mSwitchChannel);
		}
		removeCallbacks(adjustRunnable);
		if (changeStreamRunnable != null) {
			mHandler.removeCallbacks(changeStreamRunnable);
		}
		if(mRateDialog != null) {
			mRateDialog.cancelShowOrDismiss();
		}
		stop(true);
	}

	/**
	 * isRelease is passed to the player's StopArgs. The view always returns to the video layer
	 * afterwards, closing any open overlay.
	 */
	public void stop(boolean isRelease) {
		Logx.d(TAG, "tv stopped.");

		QspVideoPlayer.Parameters.StopArgs args = new QspVideoPlayer.Parameters.StopArgs(isRelease);
		if (mVideoLayer != null) {
			mVideoLayer.stop(args);
		}
		switchLayer(LayerType.VIDEO_LAYER);
	}

	/**
	 * Resets the switch method to 3 and closes overlays. When connected, it plays only if the
	 * channel manager is ready. Otherwise it shows either a "connecting" prompt, when Wi-Fi is
	 * still connecting, or the error background.
	 */
	public void resume() {
		Logx.d(TAG, "tv resumed.");
		mLastChannelSwitchMethod = 3;
		switchLayer(LayerType.VIDEO_LAYER);

		if (ConnectivityUtil.isConnected(getContext())) {
			if (mCm.isReady()) {
				onInitialized();
			}
		} else {
			if (WifiUtil.isConnecting(getContext())) {
				Logx.d(TAG, "Live Tv View: resume NetworkConnecting...");
				setNetworkErrorVisibility(GONE);
				mVideoLayer.showPrompt(PromptView.PromptType.LOADING,
						R.string.network_connecting);
			} else {
				// 恢复网络异常
				setNetworkErrorVisibility(VISIBLE);
				mVideoLayer.hidePrompt();
			}
		}
	}

	/**
	 * The error bitmap is held only through a WeakReference and rebuilt when it has been
	 * collected. The background is set on every call, including when the view is being hidden.
	 */
	private void setNetworkErrorVisibility(int visibility) {
		if (mReference == null || mReference.get() == null) {
			mReference = new WeakReference<BitmapDrawable>(
					BitmapUtil.narrowBitmap(getContext(),
							R.drawable.desktop_network_error));
		}
		mNetworkError.setBackgroundDrawable(mReference.get());
		mNetworkError.setVisibility(visibility);
	}

	/**
	 * Resets mErrorChannel so a manual step is never counted as part of an automatic error chain.
	 * channelDown follows the same steps in the other direction.
	 */
	private void channelUp() {
		setChannelChangingState(true);
		switchLayer(LayerType.VIDEO_LAYER);
		mErrorChannel = -1;
		adjustChannel(true);
	}

	private void channelDown() {
		setChannelChangingState(true);
		switchLayer(LayerType.VIDEO_LAYER);
		mErrorChannel = -1;
		adjustChannel(false);
	}

	/**
	 * Back on the live stream in touch mode is also passed to the ranking list of mSDV, when that
	 * view is set and shown. The event still goes on to super afterwards.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
        Logx.d(TAG, "dispatchKeyEvent(" + event + ")");
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				if (mPlayState == STATE_LIVE && mSDV != null && mSDV.isShown()) {
					if (isInTouchMode()) {
						mSDV.getRankingListView().onKeyBack();
					}
				}
			}
		}

		// Any key cancels a pending message 3, so the channel list opened on first play or after
		// the guide does not close on its own once the user has pressed a key.
		mHandler.removeMessages(3);
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Returns true unless the key is unknown, or DPAD up with mShowPlayControlLayer false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = true;
		// While an overlay owns input, only global keys (INFO, BACK, MENU, channel up/down,
		// digits) stay here. DPAD and Enter go to the overlay's own onKeyDown.
		if (getCurrentLayer() != this && !isGlobalKeyEvent(keyCode)) {
			consumed = getCurrentLayer().onKeyDown(keyCode, event);
		} else {
			if(mSwitchDesktopGuide != null && mSwitchDesktopGuide.isShown()) {
				mSwitchDesktopGuide.hide();
			}
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (event.getRepeatCount() == 0) {
					switchLayer(LayerType.VIDEO_LAYER);
				}
				break;
			case KeyEvent.KEYCODE_0:
			case KeyEvent.KEYCODE_1:
			case KeyEvent.KEYCODE_2:
			case KeyEvent.KEYCODE_3:
			case KeyEvent.KEYCODE_4:
			case KeyEvent.KEYCODE_5:
			case KeyEvent.KEYCODE_6:
			case KeyEvent.KEYCODE_7:
			case KeyEvent.KEYCODE_8:
			case KeyEvent.KEYCODE_9:
				// Digit 5 pressed once while connected calls inputChannel(this, 5). Repeats from a
				// held key and presses while offline are ignored.
				if (event.getRepeatCount() == 0 && ConnectivityUtil.isConnected(getContext())) {
					mChannelInfoLayout.inputChannel(this,
							keyCode - KeyEvent.KEYCODE_0);
				}

				break;
			case KeyEvent.KEYCODE_DPAD_UP:
				if (event.getRepeatCount() == 0) {
					if (mShowPlayControlLayer) {
						mErrorChannel = -1;
						adjustChannel(true);
					} else {
						consumed = false;
					}
				}
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				if (event.getRepeatCount() == 0) {
					if (mShowPlayControlLayer) {
						mErrorChannel = -1;
						adjustChannel(false);
					} else {
						switchLayer(LayerType.LAYER_PROGRAM);
					}
				}
				break;
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
				if (event.getRepeatCount() == 0) {
					switchLayer(LayerType.LAYER_LIST);
				}
				break;
			case KeyEvent.KEYCODE_MENU:
				if (event.getRepeatCount() == 0) {
					switchLayer(LayerType.LAYER_SETTING);
				}
				break;
			case KeyEvent.KEYCODE_INFO:
				if (event.getRepeatCount() == 0) {
					switchLayer(LayerType.LAYER_INFO);
				}
				break;

			// Channel keys skip the repeat-count check, so each repeat of a held key requests
			// another adjacent channel. Each request cancels the previous one's 500 ms
			// ChannelRunnable.
			case KeyEvent.KEYCODE_CHANNEL_UP:
				mLastChannelSwitchMethod = 1;
				channelUp();
				break;
			case KeyEvent.KEYCODE_CHANNEL_DOWN:
				mLastChannelSwitchMethod = 1;
				channelDown();
				break;
			default:
				consumed = false;
				break;
			}
		}
		return consumed;
	}

	/**
	 * Only the remote-controller overlay handles key-up events. In every other layer, key-up
	 * returns false.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (mCurrentLayer == LayerType.LAYER_REMOTE) {
			return mRemoteControllerView.onKeyUp(keyCode, event);
		} else {
			return false;
		}
	}

	/**
	 * The keys listed here are always handled by LiveTvView.onKeyDown, even while an overlay owns
	 * input.
	 */
	private boolean isGlobalKeyEvent(int keyCode) {

		boolean isGlobal = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_INFO:
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_MENU:
		case KeyEvent.KEYCODE_CHANNEL_UP:
		case KeyEvent.KEYCODE_CHANNEL_DOWN:
		case KeyEvent.KEYCODE_0:
		case KeyEvent.KEYCODE_1:
		case KeyEvent.KEYCODE_2:
		case KeyEvent.KEYCODE_3:
		case KeyEvent.KEYCODE_4:
		case KeyEvent.KEYCODE_5:
		case KeyEvent.KEYCODE_6:
		case KeyEvent.KEYCODE_7:
		case KeyEvent.KEYCODE_8:
		case KeyEvent.KEYCODE_9:
			isGlobal = true;
			break;

		default:
			break;
		}

		return isGlobal;
	}

	/**
	 * Desktop indices are compared directly: 2 here, 3 for isAppDesktop and 1 for isSearchDesktop.
	 */
	private boolean isTvDesktop() {
		DesktopManager desktopManager = DesktopManager.get(mContext);
		return desktopManager.getCurrentDesktopIndex() == 2;
	}

	private boolean isAppDesktop() {
		DesktopManager desktopManager = DesktopManager.get(mContext);
		return desktopManager.getCurrentDesktopIndex() == 3;
	}

	private boolean isSearchDesktop() {
		DesktopManager desktopManager = DesktopManager.get(mContext);
		return desktopManager.getCurrentDesktopIndex() == 1;
	}

	/**
	 * Shows the panel for a layer and hides the others.
	 */
	public void switchLayer(LayerType layer) {
		Logx.d(TAG, "switchLayer:" + layer + " isTvDesktop:" + isTvDesktop());
		// Does nothing until all seven overlay views exist. releaseView sets mRemoteControllerView
		// to null, so after a release every call returns here.
		if (channelMenu != null && mChannelInfoLayout != null
				&& mRemoteControllerView != null && mChannelMenuLayout != null
				&& mProgramGalleryView != null && mFavoriteManageLayout != null
				&& mCustomManageLayout != null) {
			// Outside the TV desktop, only VIDEO_LAYER and LAYER_VERIFY are accepted. For example,
			// MENU pressed on the app desktop returns here without changing mCurrentLayer.
			if (layer == LayerType.LAYER_VERIFY || isTvDesktop() || layer == LayerType.VIDEO_LAYER) {
				mCurrentLayer = layer;
			} else {
				return;
			}
			switch (layer) {
			case VIDEO_LAYER:
				channelMenu.hide();
				mChannelInfoLayout.hide();
				mRemoteControllerView.hide();
				mChannelMenuLayout.hide();
				mProgramGalleryView.hide();
				mFavoriteManageLayout.hide();
				mCustomManageLayout.hide();
				setChannelStateForMenu(true);
				break;
			// Hides the local panels and asks for a play menu through a broadcast.
			// mPlayMenuReceiver handles the reply.
			case LAYER_MENU: {
				setChannelStateForMenu(false);
				channelMenu.hide();
				mChannelInfoLayout.hide();
				mRemoteControllerView.hide();
				mChannelMenuLayout.hide();
				mProgramGalleryView.hide();
				Intent intent = new Intent(
						"com.renmetor.action.playmenu");
				intent.putExtra("from", 1);
				intent.putExtra("settingstate", true);
				intent.putExtra("settingname",
						mContext.getString(R.string.play_setting));
				intent.putExtra("action", getClass().getPackage().getName());
				getContext().sendBroadcast(intent);
				break;
			}
			// Toggles the list. Opening it also hides the title bar and forecast. Closing it puts
			// mCurrentLayer back to VIDEO_LAYER, so the next Enter reopens it.
			case LAYER_LIST:
				mChannelInfoLayout.hide();
				mRemoteControllerView.hide();
				mChannelMenuLayout.hide();
				mProgramGalleryView.hide();

				Logx.d(TAG, channelMenu.isShown() + " = channelMenu.isShown()");
				if (channelMenu.isShown()) {
					channelMenu.hide();
					mCurrentLayer = LayerType.VIDEO_LAYER;
					setChannelStateForMenu(true);
				} else {
					mTitleView.hide();
                    if(mForecastUtil != null)
                        mForecastUtil.hideForecast();
					channelMenu.show();
					setChannelStateForMenu(false);
				}
				break;
			// Toggles the info panel but leaves mCurrentLayer as LAYER_INFO. getCurrentLayer maps
			// that to this view, so keys are still handled here.
			case LAYER_INFO:
				channelMenu.hide();
				mChannelMenuLayout.hide();
				mProgramGalleryView.hide();
				mRemoteControllerView.hide();

				if (mChannelInfoLayout.isShown()) {
					mChannelInfoLayout.hide();
				} else {
					mChannelInfoLayout.show();
				}
				break;

			// Title states: shown and focused → hide it. Shown but not focused → keep it shown and
			// give it focus. Hidden → show it temporarily.
			case LAYER_TITLE:
				channelMenu.hide();
				mChannelMenuLayout.hide();
				mChannelInfoLayout.hide();
				mRemoteControllerView.hide();
				mProgramGalleryView.hide();
				if (mTitleView.isShown()) {
					if (mTitleView.hasFocus()) {
						mTitleView.hide();
					} else {
						mTitleView.shouldShowTemporaryWithFocus(true);
						mTitleView.requestFocus();
					}
					setChannelStateForMenu(true);
				} else {
					mTitleView.shouldShowTemporaryWithFocus(true);
					setChannelStateForMenu(false);
				}
				break;
			// Works like LAYER_LIST but for the settings menu. It also hides the favorite and
			// custom managers.
			case LAYER_SETTING:
				channelMenu.hide();
				mChannelInfoLayout.hide();
				mFavoriteManageLayout.hide();
				mCustomManageLayout.hide();
				mRemoteControllerView.hide();
				mProgramGalleryView.hide();

				if (mChannelMenuLayout.isShown()) {
					mChannelMenuLayout.hide();
					mCurrentLayer = LayerType.VIDEO_LAYER;
					setChannelStateForMenu(true);
				} else {
					mTitleView.hide();
					mChannelMenuLayout.show();
					setChannelStateForMenu(false);
				}
				break;
			case LAYER_VERIFY:
				setChannelStateForMenu(false);
				break;
			case LAYER_REMOTE:
				channelMenu.hide();
				mChannelMenuLayout.hide();
				mProgramGalleryView.hide();
				mChannelInfoLayout.hide();

				mRemoteControllerView.show();
				setChannelStateForMenu(false);
				break;
			// Shows a manager panel in place of the channel list and releases the forecast view.
			// The manager's onHide listener reopens the list. LAYER_CUSTOM works the same way.
			case LAYER_FAVORITE:
				channelMenu.hide();
				mFavoriteManageLayout.show();
				setChannelStateForMenu(false);
				if (mForecastUtil != null) {
					mForecastUtil.releaseView();
				}
				break;
			case LAYER_CUSTOM:
				channelMenu.hide();
				mCustomManageLayout.show();
				setChannelStateForMenu(false);
				if (mForecastUtil != null) {
					mForecastUtil.releaseView();
				}
				break;
			}
		}
	}

	public boolean hasFinishVerified() {
		return mHasFinishVerified;
	}

	public boolean hasShowLiveGuide() {
		return mHasShowLiveTVGuide;
	}

	/**
	 * Returns the view that receives keys and touches for the current layer, falling back to this
	 * view.
	 */
	public View getCurrentLayer() {
		View viewGroup = this;
		switch (mCurrentLayer) {
		case VIDEO_LAYER:
			break;
		case LAYER_LIST:
			viewGroup = channelMenu;
			break;
		case LAYER_PROGRAM:
			viewGroup = mProgramGalleryView;
			break;
		case LAYER_SETTING:
			viewGroup = mChannelMenuLayout;
			break;
		case LAYER_REMOTE:
			viewGroup = mRemoteControllerView;
			break;
		case LAYER_FAVORITE:
			viewGroup = mFavoriteManageLayout;
			break;
		case LAYER_CUSTOM:
			viewGroup = mCustomManageLayout;
			break;
		}
		return viewGroup;
	}

	private BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	};

	/**
	 * The time overlay is shown only while the player is playing. Each broadcast shows it and
	 * schedules it to hide after 30 s.
	 */
	private BroadcastReceiver mTimeReportReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Logx.d("TimeReportUtil", "onReceive");
			if (mVideoLayer == null || !mVideoLayer.isPlaying()) {
				return;
			}
			mTimeReport.setVisibility(View.VISIBLE);
			mTimeReport.setText(TimeReportUtil.getTimeString());
			mTimeReport.postDelayed(new Runnable() {
				@Override
				public void run() {
					mTimeReport.setVisibility(View.GONE);
				}
			}, 1000 * 30);
		}
	};

	private void loadChannelList() {
		Logx.d(TAG, "loadChannelList()");
		if (mVideoLayer != null && !mVideoLayer.isPlaying()) {
			// 直播返回加载
			mVideoLayer.showPrompt(PromptView.PromptType.LOADING,
					R.string.request_channels);
		}
	}

	public boolean isPlaying() {
		if (mVideoLayer != null) {
			return mVideoLayer.isPlaying();
		} else {
			return false;
		}
	}

	public void setPlaybackProgramData(ProgramData data) {
		mPlaybackProgramData = data;
	}

	private String playUrl;
    private ImageView mDiscountIconImageView;
    
	/**
	 * Switches to targetIndex, or restarts the current channel when asked. Nothing happens while
	 * offline or after releaseView has set mVideoLayer to null.
	 */
	public void playChannel(final int targetIndex,
			final boolean isStreamChanged, boolean isDelete) {
		Logx.i(TAG, "playChannel(" + targetIndex + ", " + isStreamChanged + ", " + isDelete + ")");
		Logx.i(PerfUtil.TAG, "playChannel(" + targetIndex + ", " + isStreamChanged + ", " + isDelete + ")");
		if (ConnectivityUtil.isConnected(getContext()) && mVideoLayer != null) {
		    int currentIndex = mCm.getIndex();
            Logx.d(TAG, "current index: " + currentIndex);
			// && binds tighter than ||, so the last term is "play-control layer enabled and remote
			// layer current". A request for the index already playing with no stream change only
			// closes overlays.
			if (isStreamChanged || isDelete || targetIndex != currentIndex
					|| !mVideoLayer.isPlaying()
					|| mShowPlayControlLayer
					&& mCurrentLayer == LayerType.LAYER_REMOTE) {
				// Records the previous index for the action report, only when the channel actually
				// changes.
				if (targetIndex != currentIndex) {
					mLookBack = currentIndex;
				}
				if(mRateDialog != null) {
					mRateDialog.cancelShowOrDismiss();
				}
				final ChannelData currentChannel = mCm.getCurrentChannel();
				final ChannelData targetChannel = mCm.getChannel(targetIndex);
				if (targetChannel == null) {
				    Logx.w(TAG, "channel " + targetChannel + " is null");
				    return;
				}
				// Looks up the stream matching mStreamRate. If the channel or stream is null, it
				// returns with nothing scheduled and the current playback untouched.
				final StreamData targetStream = targetChannel.findStream(mStreamRate);
				if (targetStream == null) {
				    return;
				}
				// mCurrentStream is kept across a plain restart of the same channel, set on a
				// stream change and cleared on a channel change. getCurrentStream falls back to
				// mStreamRate when it is null.
				if (isStreamChanged) {
					mCurrentStream = targetStream;
				} else if (targetIndex != currentIndex) {
					mCurrentStream = null;
				}
				// playUrl is the only place the URL is set. changeDecodeMode, OnStop, onCompletion
				// and onError all replay this value.
				if(targetStream.hasTV()) {
				playUrl = targetStream.tv;
				if (ConnectivityUtil.isConnected(getContext())) {
					removeCallbacks(mChannelRunnable);
					removeCallbacks(adjustRunnable);
					mHandler.removeCallbacks(changeStreamRunnable);
					// Every request cancels the previous pending switch, auto-advance and stream
					// change, then waits 500 ms. Five quick channel-up presses therefore start
					// only the last target.
					postDelayed(mChannelRunnable = new Runnable() {
						private final String TAG = "ChannelRunnable";
                        @Override
                        public void run() {
                            Logx.d(TAG, "run()");
                            if (mVideoLayer == null)
                            	return;
                    
                            // From here on, resume paths use the manager's current index instead
                            // of its saved last channel.
                            mPlayLast = true;
                            mChannelInfoLayout.hide();
                            // The manager's index changes only now, 500 ms after the request.
                            // getIndex still returns the old channel while the switch is pending.
                            mCm.setCurrent(targetIndex);
                            Logx.d(TAG, "lastName=" + currentChannel.title+";nowName="+targetChannel.title);
                            // A stream change keeps the same channel, so only the loading prompt
                            // or source name is updated. A channel change shows the info panel,
                            // forecast, program watermark and the new title.
                            if (isStreamChanged) {
                            	updatePrompt(currentChannel);
                            	
                            } else {
                                // 更新节目单，或者title
                                switchLayer(LayerType.LAYER_INFO);
                                if(mForecastUtil != null) {
                                mForecastUtil.startForecastTimer();
                                }
                                mVideoLayer.updateProgramWater();
                                mChannelSwitchPrompt.showTitle(targetChannel.title);
                                mVideoLayer.hidePrompt();
                            }
                            // Any stop or play step from an earlier switch is cancelled first, so
                            // two switches cannot interleave their stop and play calls.
                            removeCallbacks(mStopRunnable);
                            removeCallbacks(mPlayRunnable);
                            mHandler.removeCallbacks(mSwitchChannel);
                            // Always releases the player. The second StopArgs value depends on
                            // whether the target channel is CDE.
                            mStopRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    if (mVideoLayer != null) {
                                        QspVideoPlayer.Parameters.StopArgs args = 
                                            new QspVideoPlayer.Parameters.StopArgs(true, !targetChannel.isCDE());
                                    	mVideoLayer.stop(args);
                                    }
                                }
                            };

                            Logx.d(TAG, "--useBaiduPlayer--" +
                                    BaiduPlayerConfigure.useBaiduPlayer+";mPlayRunnable="+mPlayRunnable);
							// Reset for each switch, so the single retry allowed in OnStop and
							// onError applies again for the new channel.
							mHasError=false;
							if (targetChannel.hasProgramList()) {
							    targetChannel.requestProgramList(null, true);
							}
                            // Starts the stream. When the previous channel is not a CustomChannel
                            // and the network is up, it then reports the play.
                            mPlayRunnable = new Runnable() {
                    				private final String TAG = "PlayRunnable";

                                    @Override
                                    public void run() {
                                        Logx.d(TAG, "run()");
                                        if (mVideoLayer == null) {
                                            return;
                                        }
                                        if(isStreamChanged) {
                                            updatePrompt(currentChannel);
                                        } else {
                                        	mChannelSwitchPrompt.showTitle(targetChannel.title);
                                        	mVideoLayer.hidePrompt();
                                        }
                                        // Playback offset in seconds is (begin + mCurrentPos −
                                        // now) / 1000, with mCurrentPos in milliseconds. Example:
                                        // a program that began 3,600,000 ms ago with mCurrentPos
                                        // 600,000 gives −3000.
                                        if(mPlayState == STATE_PLAYBACK) {
                                            long relativeTime = (mPlaybackProgramData.getBeginTimeMs() + 
                                               mCurrentPos - System.currentTimeMillis()) / 1000;
                                            Logx.d(TAG, "relativeTime is " + relativeTime);
                                            mVideoLayer.play(targetChannel, mStreamRate, relativeTime);
                                        } else {
    									mVideoLayer.play(targetChannel,
    											mStreamRate);
                                        }
    									mCurrentPlayUrl = playUrl;
    									mStartPlayTimeMillis = System
    											.currentTimeMillis();
    									// currentChannel is the channel captured when playChannel
    									// was called, before setCurrent moved the index.
    									if (ConnectivityUtil
    											.isConnected(getContext())
    											&& !(currentChannel instanceof CustomChannel)) {
										    logChannel(currentChannel, targetIndex, isStreamChanged);
                                        }
                                    }
							};
							// Values 0 and 2 use a timer: stop after 10 ms (at once for a stream
							// change), then play after 50 ms. Other values post the stop and play
							// right away only if the player is idle.
							if(BaiduPlayerConfigure.useBaiduPlayer == 0||
									BaiduPlayerConfigure.useBaiduPlayer == 2){
							if (!isStreamChanged) {
								postDelayed(mStopRunnable, 10);
								postDelayed(mPlayRunnable, 50);
							} else {
								post(mStopRunnable);
								postDelayed(mPlayRunnable, 50);
							}
							}else{
								// If the player is not idle, mPlayRunnable stays set and waits for
								// onCompletion() or onError() to post it. Clearing the field after
								// posting keeps those callbacks from posting it a second time.
								post(mStopRunnable);
								if(mVideoLayer.getBaiduPlayerStatus()==BaiduPlayer.PLAYER_STATUS.PLAYER_IDLE)
								{
									postDelayed(mPlayRunnable, 50);
									mPlayRunnable=null;
								}
							}
                           
							// 首次开机显示左侧菜单
							if (isfirstPlay) {
								if ((PreferenceHelper
										.getDesktopFinalIndex(getContext()) == 2)
										& (mSwitchDesktopGuide != null)
										&& !mSwitchDesktopGuide.isShown()) {
									switchLayer(LayerType.LAYER_LIST);
									mHandler.sendEmptyMessageDelayed(3, 10000);
									isfirstPlay = false;
								}
							}
                        }
					}, 500);
				}
				}else{
					Logx.w(TAG, "target stream has not tv.");
				}
			} else {
			    // same channel requested, and it has been playing.
				switchLayer(LayerType.VIDEO_LAYER);
			}
		}
	}

	/**
	 * CDE channels show a loading prompt. Other channels show the name of the settings menu's
	 * current source and clear the prompt.
	 */
	private void updatePrompt(final ChannelData currentChannel) {
		if (currentChannel.isCDE()) {
			mVideoLayer.showPrompt(PromptView.PromptType.LOADING, R.string.loading_percent_1);
		} else {
			mChannelSwitchPrompt.showTitle(mChannelMenuLayout.getCurrentSourceName());
			mVideoLayer.hidePrompt();
		}
	}

	/**
	 * Records the real played index and sends three reports in order: the "init" play log with URL
	 * and start time, the "play" log, then an action log with the switch method, previous index
	 * and target index.
	 */
	private void logChannel(final ChannelData currentChannel, final int targetIndex,
			final boolean isStreamChanged) {
	    NielsenMonitor.monitorLivePlay(currentChannel.getId(), currentChannel.getEname());
		mCm.setRealPlayedChannelIndex(targetIndex);
		PlayReportInfo log = mReportLogUtil.createPlayReportInfo(
				"init", isStreamChanged, mCurrentPlayUrl,
				mStartPlayTimeMillis);
		mReportLogUtil.reportPlayLog(log);

		PlayReportInfo info = mReportLogUtil
				.createPlayReportInfo("play");
		mReportLogUtil.reportPlayLog(info);
		mReportLogUtil.startPlay();

		ActionReportInfo actionLog = mReportLogUtil
				.createActionReportInfo("16",
						mLastChannelSwitchMethod, mLookBack, targetIndex);
		mReportLogUtil.reportActionLog(actionLog);
	}

	private StreamData mCurrentStream;

	/**
	 * Returns the stream picked by the last stream change on this channel. Otherwise it looks up
	 * the current channel's stream for mStreamRate.
	 */
	public StreamData getCurrentStream() {
		return mCurrentStream != null ? mCurrentStream : mCm.getCurrentChannel().findStream(
				mStreamRate);
	}

	public void playChannel(int channelIndex) {
		playChannel(channelIndex, false, false);
	}

	/**
	 * Releases the player and hides the time, corner-icon and subtitle overlays. It differs from
	 * stop(true) in that the current layer is left unchanged.
	 */
	private void stopChannel() {
		Logx.d(TAG, "stopChannel()");
		QspVideoPlayer.Parameters.StopArgs args = new QspVideoPlayer.Parameters.StopArgs(true);
		mVideoLayer.stop(args);
		mTimeReport.setVisibility(View.GONE);
		hideConnerIcon();
        hideSubtitlePic();
	}

	/**
	 * Example: with next true, the target is mCm.getNextIndex(). Automatic callers pass
	 * isOnKeyDown false and record method 3. Key callers keep the method value they set before
	 * calling.
	 */
	protected void adjustChannel(boolean next, boolean isOnKeyDown) {
		int targetIndex;
		if (next) {
			targetIndex = mCm.getNextIndex();
		} else {
			targetIndex = mCm.getPrevIndex();
		}
		Logx.d(TAG, "Play next channel: " + targetIndex);

		if (!isOnKeyDown) {
			mLastChannelSwitchMethod = 3;
		}
		AChannelsManager.canWrite = true;
		playChannel(targetIndex);
	}
	
	protected void adjustChannel(boolean next) {
		adjustChannel(next, true);
	}

	/**
	 * Example: next true raises STREAM_MUSIC by one step and shows the system volume UI. False
	 * lowers it by one step.
	 */
	protected void adjustVolume(boolean next) {
		int volumeDirection = next ? AudioManager.ADJUST_RAISE
				: AudioManager.ADJUST_LOWER;
		mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
				volumeDirection, AudioManager.FLAG_SHOW_UI);
	}	

	/**
	 * Expects playUrl to have been set by an earlier playChannel, since it trims it. The replay
	 * runs only when video is enabled, and it clears mHasError so a retry is available again.
	 */
	public void changeDecodeMode() {
		if (BaiduPlayerConfigure.useBaiduPlayer == 1
				|| BaiduPlayerConfigure.useBaiduPlayer == 3) {
			mVideoLayer.addBaiduPlayerListener(this);
		} else {
			mVideoLayer.addStateChangeListener(this);
		}
		if (ProductUtil.isVideoOn(getContext())) {
			mChannelSwitchPrompt.setVisibility(GONE);
			mHasError = false;
			mVideoLayer.playOnCompletion(-1,
					playUrl.trim());
			mVideoLayer.showPrompt(PromptView.PromptType.SPEED,
					R.string.loading_percent_1);
		}

	}

	/**
	 * Before the first switch, plays the saved last channel. Afterwards, plays a pending jump
	 * channel when one is set, otherwise the current index.
	 */
	public void onInitialized() {
		int index;
		if (!mPlayLast) {
			index = mCm.indexOfAvailChannelList(mCm.getLast());
		} else {
			if (TextUtils.isEmpty(mCm.getJumpChannel())) {
				index = mCm.getIndex();
			} else {
				index = mCm.getJumpChannelIndex();
			}
		}
		playChannel(index);

	}

	/**
	 * Refreshes the list only while category code "2" is selected. onFavoriteAdded applies the
	 * same rule.
	 */
	private void onFavoriteRemoved(String key) {
		if (key != null && "2".equals(categoryManager.getCurrentCode())) {
			channelMenu.refreshChannelList("2");
		}
	}

	private void onFavoriteAdded(Object key) {
		if (key != null && "2".equals(categoryManager.getCurrentCode())) {
			channelMenu.refreshChannelList("2");
		}
	}

	/**
	 * Updates the program watermark and, when processAbility allows, starts playback if the player
	 * is not alive.
	 */
	private void onAllChannelsInitialized(boolean processAbility) {
		if (mVideoLayer != null) {
			mVideoLayer.updateProgramWater();
			if (processAbility) {
				mVideoLayer.hidePrompt();
				 
				if (!mVideoLayer.isAlive()) {
					int index;
					if (!mPlayLast) {
						index = mCm.indexOfAvailChannelList(mCm.getLast());
					} else {
						index = mCm.getIndex();
					}
					playChannel(index);
				} else {
					// on going
					if (!mPlayLast) {
						int index = mCm.indexOfAvailChannelList(mCm.getLast());
						// The player is already running. It is switched only before the first play
						// here, when the saved channel is found and differs from the
						// current channel.
						if (index > -1
								&& !mCm.getLast().equals(mCm.getEname())) {
							playChannel(index);
						}
					}
				}
			}

			// Refreshes the list only when the current channel's category is the category being
			// shown.
			final String category = CategoryManager.getInstance()
					.getCategory(mCm.getCurrentChannel());
			if (category.equals(categoryManager.getCurrentCode())) {
				channelMenu.refreshChannelList(categoryManager.getCurrentCode());
			}
		}
	}

	public TVPlayerController getVideoPlayerController() {
		return mVideoLayer;
	}

	/**
	 * resHide is an animation resource id. A value of 0 or less hides and stops at once. A
	 * positive value cancels the pending history entry, overlays a screenshot while the animation
	 * runs, and stops only when the animation ends.
	 */
	public void hide(int resHide) {
		Logx.d(TAG, "hide()");
		switchLayer(LayerType.VIDEO_LAYER);
		if (resHide > 0) {
			cancelAddHistory();
			if (!mMstar801) {
				Bitmap bitmap = HideFuntionUtil.screenshot(getWidth(),
						getHeight(), 20000,
						29999);
				mScreenShot.setImageBitmap(bitmap);
			}
			mScreenShot.setVisibility(VISIBLE);

			Animation hideAnimation = AnimationUtils
					.loadAnimation(getContext(), resHide);
			hideAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					Logx.d(TAG, "hide()-onAnimationEnd()");
					mScreenShot.setImageBitmap(null);
					mScreenShot.setVisibility(GONE);
					setVisibility(View.GONE);
					stop();
				}
			});

			startAnimation(hideAnimation);
		} else {
			setVisibility(View.GONE);
			stop();
		}
	}

	/**
	 * Calls resume before the view becomes visible, so the first play is already scheduled when
	 * the show animation starts.
	 */
	public void show(int resShow) {
		Logx.d(TAG, "show()");
		resume();
		if (resShow > 0) {
			mScreenShot.setImageBitmap(null);
			mScreenShot.setVisibility(GONE);
			Animation showAnimation = AnimationUtils.loadAnimation(
					getContext(), resShow);
			startAnimation(showAnimation);
		}
		setVisibility(View.VISIBLE);
	}

	/**
	 * On the video layer, every touch goes to the gesture detector and is consumed, so child views
	 * receive nothing. When an overlay is current, touches reach child views as usual and cancel a
	 * pending message 3.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (getCurrentLayer() == this) {
			mGestureDetector.onTouchEvent(event);
			return true;
		} else {
			mHandler.removeMessages(3);
			return super.dispatchTouchEvent(event);
		}
	}

	private GestureDetector.SimpleOnGestureListener mSimpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			if (getCurrentLayer() == LiveTvView.this) {
				// Example: with windowWidth 1920, a tap at x ≤ 960 toggles the channel list and a
				// tap further right toggles the settings menu.
				if (e.getX() <= windowWidth / 2) {
					switchLayer(LayerType.LAYER_LIST);
				} else {
					switchLayer(LayerType.LAYER_SETTING);
				}
			}
			return false;
		}

		// A fling counts only when its main axis moves more than 120 px at over 100 px/s, and is
		// ignored while the desktop is switching. It always returns true.
		@Override
		public boolean onFling(MotionEvent me1, MotionEvent me2, float vX,
				float vY) {
			if (!DesktopManager.get(mContext).isSwitching()) {
				if (me1 != null && me2 != null) {
					if (Math.abs(me1.getX() - me2.getX()) > Math.abs(me1
							.getY() - me2.getY())) {
						// A left-to-right swipe is accepted but does nothing. A right-to-left
						// swipe switches to the desktop on the right.
						if (me1.getX() - me2.getX() < -120
								&& Math.abs(vX) > 100) {
						} else if (me1.getX() - me2.getX() > 120
								&& Math.abs(vX) > 100) {
							toRightDesktop();
						}
					} else {
						// Finger moving up (start y greater than end y) goes to the next channel.
						// Moving down goes to the previous one.
						if (me1.getY() - me2.getY() > 120
								&& Math.abs(vY) > 100) {
							channelUp();
						} else if (me1.getY() - me2.getY() < -120
								&& Math.abs(vY) > 100) {
							channelDown();
						}
					}
				}
			}
			return true;
		}

		private void toRightDesktop() {
			DesktopManager.get(mContext).switchToRightDesktop();
		}
	};

	private LetvTimer mLetvTimer;

	/**
	 * 判断是否应该显示引导页
	 */
	public void showLiveTvGuide() {
		// The system setting defaults to 1 when absent. With 1, guide 1 is shown once. With any
		// other value, the title and indicator are shown at most once and the guide is skipped.
		int is_show_guide = Settings.System.getInt(
				mContext.getContentResolver(), "letv_system_guide", 1);
		if (is_show_guide == 1) {
			if (!mHasShowLiveTVGuide) {
				if (mGuideShowUtil.shouldShowGuide(1)) {
					mGuideShowUtil.setHasShowGuide(1);
					mSwitchDesktopGuide.show();
					mSwitchDesktopGuide
							.setHideListener(new LiveTvGuideView.HideListener() {
								@Override
								public void onHide() {
									removeView(mSwitchDesktopGuide);
									mSwitchDesktopGuide = null;
									showTitleAndIndicator();
									mHasShowLiveTVGuide = true;
									switchLayer(LayerType.LAYER_LIST);
									mHandler.sendEmptyMessageDelayed(3, 10000);
								}
							});

				} else {
					mHasShowLiveTVGuide = true;
				}
			}
		} else {
			if (!mHasShowLiveTVGuide) {
				showTitleAndIndicator();
			}
			mHasShowLiveTVGuide = true;
		}

	}

	/**
	 * Both views are looked up from the root view, so this only works while this view is attached
	 * to the desktop layout.
	 */
	public void showTitleAndIndicator() {
		HomeIndicatorLayout indicator = (HomeIndicatorLayout) getRootView()
				.findViewById(R.id.desktop_home_indicator_fl);

		indicator.show();
		indicator.updateHomeIndicator();
		TitleView title = ((TitleView) getRootView().findViewById(
				R.id.desktop_title_layer));
		title.shouldShowTemporary(true);
	}

	/**
	 * Restarts the corner-icon cycle from tick 0. Any earlier cycle is removed first, so only one
	 * chain of 30 s reposts exists at a time.
	 */
	public void showConnerIcon() {
		if (mConnerIconRun != null) {
			removeCallbacks(mConnerIconRun);
		}
		mTimeCounter = 0;
		mConnerIconRun = new Runnable() {

			@Override
			public void run() {
				// Trace: ticks at 0, 30, …, 180 s (counter 0–6) show the watermark. At 210 s the
				// counter is 7 (theater step). At 240 s it is 8, program info is shown and the
				// counter resets, so the cycle repeats every 270 s.
				if (mTimeCounter <= WATERMAK_4MIN) {
					switchRightBottomIcon(WATERMARK);
					mTimeCounter++;
				} else if (mTimeCounter == THEATERMARK_30SEC) {
					switchRightBottomIcon(THEATERMARK);
					mTimeCounter++;
				} else if (mTimeCounter == PROGRAMINFO_30SEC) {
					switchRightBottomIcon(PROGRAMINFO);
					mTimeCounter = 0;
				}

				postDelayed(mConnerIconRun, 30000);
			}
		};
		post(mConnerIconRun);
	}
	
    /**
     * Only AndGeneralChannel has a subtitle picture. If it is not loaded yet, the channel loads it
     * and the callback shows it. Any other channel type hides the image.
     */
    public void showSubtitlePic() {
        Logx.d("HQGW", "showSubtitlePic()");
        ChannelData channelData = mCm.getCurrentChannel();
        if (channelData instanceof AndGeneralChannel) {
            AndGeneralChannel channel = (AndGeneralChannel) channelData;
            if (channel.subtitlePic != null) {
                updateSubtitlePic(channel.subtitlePic);
            } else {
                channel.updateSubtitlePic(new Runnable() {
                    
                    @Override
                    public void run() {
                        updateSubtitlePic(channel.subtitlePic);
                    }
                });
            }
        } else {
            hideSubtitlePic();
        }
    }
    
    /**
     * The image is shown only when scaling returns a bitmap. Otherwise the previous visibility is
     * kept.
     */
    private void updateSubtitlePic(Bitmap subtitlePic) {
        Logx.d("HQGW", "updateSubtitlePic(" + subtitlePic + ")");
        DisplayMetrics dm = WindowUtil.getMetrics(getContext());
        Bitmap destPic = BitmapUtil.scaleBitmap2(subtitlePic, dm);
        if (destPic != null) {
            mDiscountIconImageView.setImageBitmap(destPic);
            mDiscountIconImageView.setVisibility(VISIBLE);
        }
    }
	
	/**
	 * The watermark case starts an asynchronous logo load and then falls through to hide the
	 * title. The logo becomes visible when the response arrives.
	 */
	private void switchRightBottomIcon(String type) {
		ChannelData channelData = mCm.getCurrentChannel();
		ProgramData program = channelData.getCurrentProgram();
		if (type.equals(WATERMARK) && !TextUtils.isEmpty(channelData.watermark)) {
			requestChannelLogo(channelData.watermark);
		} else if (type.equals(THEATERMARK)) {
			// TODO 影院
			return;
		} else if (type.equals(PROGRAMINFO) && program != null) {
			mWaterMark.setVisibility(GONE);
			mProgramTitle.setVisibility(VISIBLE);
			mProgramTitle.setText(program.title);
			mProgramTitle.setSelected(true);
			return;
		}
		// Also reached when the watermark URL is empty or the program is null. For a
		// GeneralChannel, the watermark is hidden even when it is not shown yet.
		if (mProgramTitle.isShown()) {
			mProgramTitle.setVisibility(GONE);
		}
		if (mWaterMark.isShown() || channelData instanceof GeneralChannel) {
			mWaterMark.setVisibility(GONE);
		}
	}

	/**
	 * Volley is given 0 for maximum width and height, which means no size limit. Errors are only
	 * logged, so the previous watermark state is left as it was.
	 */
	private void requestChannelLogo(final String LogoUrl) {
	    Logx.d(TAG, "requestChannelLogo(" + LogoUrl + ")");
		final DisplayMetrics dm = WindowUtil.getMetrics(getContext());
		ImageRequest request = new ImageRequest(LogoUrl,
				new Response.Listener<Bitmap>() {
					@Override
					public void onResponse(Bitmap response) {
					    Logx.d(TAG, "requestChannelLogo onResponse(" + response + ")");
						// On density-1.0 screens, the logo is scaled by 0.67. Example: 300×90
						// becomes about 201×60.
						if (dm.density == 1.0
								&& response != null) {
							Matrix matrix = new Matrix();
							matrix.postScale(0.67f, 0.67f);
							response = Bitmap.createBitmap(response, 0, 0,
									response.getWidth(), response.getHeight(),
									matrix, true);
						}
						mWaterMark.setImageBitmap(response);
						mWaterMark.setVisibility(VISIBLE);
					}
				}, 0, 0, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Logx.e(TAG, error.toString());
					}
				});
		VolleyUtil.getInstance().getLiveRQ().add(request);
	}

	/**
	 * Stops the corner-icon cycle and hides both the logo and the program title. releaseView and
	 * switchChannel both call it.
	 */
	public void hideConnerIcon() {
		if (mConnerIconRun != null) {
			removeCallbacks(mConnerIconRun);
		}
		mTimeCounter = 0;
		mWaterMark.setVisibility(GONE);
		mProgramTitle.setVisibility(GONE);
	}
	
    public void hideSubtitlePic() {
        Logx.d("HQGW", "hideSubtitlePic()");
        mDiscountIconImageView.setVisibility(GONE);
    }

	public void resetDefaultDisplay() {
		Logx.d(TAG,"S50 S40 resetDefaultDisplay, DECODE_FIRST_FRAME_DONE");
		mChannelMenuLayout.resetDisplayMode();
	}



	/**
	 * Empty rates and rates equal to mStreamRate are ignored. A CustomChannel keeps the old
	 * mStreamRate, but the current index is still replayed as a stream change, and the value
	 * stored is always mStreamRate.
	 */
	public void setStreamRate(String streamRate) {
		Logx.d(TAG, "setStreamRate(" + streamRate + ")");
		Logx.d(TAG, "mStreamRate: " + mStreamRate);

		if (!TextUtils.isEmpty(streamRate) && !streamRate.equals(mStreamRate)) {
		    ChannelData channelData = mCm.getCurrentChannel();
		    if (!(channelData instanceof CustomChannel)) {
		        mStreamRate = streamRate;
		    }

			if (ConnectivityUtil.isConnected(getContext())) {
				playChannel(mCm.getIndex(), true, false);
			}
			
			LastStreamRate.getInstance(getContext()).setRate(mStreamRate);
		}
	}

	/**
	 * Message 3 toggles the channel list. Returning false lets the default Handler processing run
	 * as well.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		Logx.d(TAG, "handleMessage: " + msg.what);
		switch (msg.what) {
		case 3:
			switchLayer(LayerType.LAYER_LIST);
			break;
		}
		return false;
	}

	@Override
	public void onPlay(MediaPlayer mp, int what, int extra) {
		Logx.d(TAG, "onPlay");
		Logx.d(PerfUtil.TAG, "onPlay(" + mp + ", " + what + ", " + extra + ")");
		onPlayHandler();
	}

	/**
	 * Shared start handler for both listener styles. Clearing mPlayRunnable stops a later
	 * onCompletion() or onError() from posting the old play step.
	 */
	public void onPlayHandler() {
		Logx.d(TAG,"onPlayHandler");
		mPlayRunnable=null;
		mChannelSwitchPrompt.setVisibility(GONE);
		mVideoLayer.hidePrompt();
		mTimeCounter = 0;
		showConnerIcon();
		showSubtitlePic();
		if (mResetDefaultDisplay) {
			resetDefaultDisplay();
		}
		// History and often-watch entries are posted 3 s after playback starts. cancelAddHistory,
		// called by hide, cancels only the history entry.
		doAddHistory();
		doAddOftenWatch();
		postDelayed(new Runnable() {
			@Override
			public void run() {
			}
		}, 3000);
		setChannelChangingState(false);
	}

	/**
	 * Shows the buffering prompt and may offer a lower rate. OnBufferingEnd cancels the offer and
	 * clears the prompt.
	 */
	@Override
	public void OnBufferingStart(MediaPlayer mp, int what, int extra) {
		Logx.d(TAG, "OnBufferingStart");
		mChannelSwitchPrompt.setVisibility(GONE);
		mVideoLayer.showPrompt(PromptView.PromptType.SPEED,
				R.string.loading_percent_1);
		jumpDown();
	}
	
	/**
	 * 1080p and 4K channels never get the lower-rate offer. For others, the dialog gets the
	 * current rate and is shown after a delay, and buffering end or a new switch cancels it.
	 */
	public void jumpDown() {
		if(!mCm.isCurrentPlay1080pChannel() && !mCm.isCurrentPlay4kChannel()) {
			mRateDialog.setCurrentRate(mStreamRate);
			mRateDialog.showDelay();
		}
	}

	@Override
	public void OnBufferingEnd(MediaPlayer mp, int what, int extra) {
		Logx.d(TAG, "OnBufferingEnd");
		mRateDialog.cancelShowOrDismiss();
		mVideoLayer.hidePrompt();
	}

	private boolean mHasError;
	
	/**
	 * Value 0 switches channel on an error only when a MediaPlayer is passed. Value 3 always
	 * switches. Other values than 0, 2 and 3 do nothing here.
	 */
	@Override
	public void OnStop(MediaPlayer mp, int what, int extra) {
		Logx.d(TAG, "OnStop useBaiduPlayer="+BaiduPlayerConfigure.useBaiduPlayer+";mPlayRunnable="+mPlayRunnable+";mHasError="+mHasError);
		if(BaiduPlayerConfigure.useBaiduPlayer==0)
		{
			// 播放错误时回调
			if (mp != null) {
				switchChannel();
			}
		}
		else if(BaiduPlayerConfigure.useBaiduPlayer==2){

			// Value 2 allows one replay per switch through playOnCompletion(3, url), after also
			// registering the other listener style. The second stop in the same switch goes to
			// switchChannel.
			mPlayRunnable = null;
			if(!mHasError){
				mHasError=true;
				mVideoLayer.addBaiduPlayerListener(this);
				mVideoLayer.playOnCompletion(3,
						playUrl.trim());
			}else{
				switchChannel();
			}
		}
		else if(BaiduPlayerConfigure.useBaiduPlayer==3){
			switchChannel();
		}
	}
	
	/**
	 * Posts switchChannel on mHandler, not on this view, so stop() does not cancel it.
	 */
	public void switchChannelHandler(int delay) {
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				switchChannel();
				
			}
		}, delay);
	}
	
	
	// 加载异常时跳台机制
	public void switchChannel() {
	    // A custom channel that can change stream gets its stream changed after 4 s instead of a
	    // channel skip. A new call within those 4 s restarts the wait.
	    if (mCm.getCurrentChannel() instanceof CustomChannel) {
			if (mChannelMenuLayout.canChangeStream()) {
				Logx.d(TAG, "return switchChannel");
				if (changeStreamRunnable != null) {
					mHandler.removeCallbacks(changeStreamRunnable);
				}
				mHandler.postDelayed(changeStreamRunnable = new Runnable() {
					@Override
					public void run() {
						mChannelMenuLayout.autoChangeStream();
					}
				}, 4 * 1000);
				return;
			} else {
				Logx.i(TAG, "isn't switchable.");
			}
		}
		// Clears every overlay tied to the failed stream before deciding on the next step.
		mChannelSwitchPrompt.setVisibility(GONE);
		mVideoLayer.hidePrompt();
		hideConnerIcon();
        hideSubtitlePic();
		if(mForecastUtil != null)
			mForecastUtil.hideForecast();
		mVideoLayer.hideProgramWaterView();
		if (ConnectivityUtil.isConnected(getContext())) {
			setNetworkErrorVisibility(GONE);
		} else {
			setNetworkErrorVisibility(VISIBLE);
			mVideoLayer.hidePrompt();
			mErrorChannel = -1;
		}
		// Example: errors start at index 2, so mErrorChannel becomes 2 and skipping goes 3, 4, 0,
		// 1. When 2 fails again, the feedback prompt appears, the chain resets, and mErrorChannel
		// is set to 2 again.
		if (mErrorChannel != -1 && mErrorChannel == mCm.getIndex()) {
			mVideoLayer.showPrompt(PromptView.PromptType.ERROR, R.string.play_error_feedback);
			mErrorChannel = -1;
		}
		if (mErrorChannel == -1) {
			mErrorChannel = mCm.getIndex();
		}
		// Custom channels wait 6000 ms before advancing, and other channels 1500 ms.
		int adjustTime = 1500;
		ChannelData currentChannel = mCm.getCurrentChannel();
		if(currentChannel != null) {
			if(currentChannel instanceof CustomChannel) {
				adjustTime = 6000;
			}
		}

		stopChannel();
		// Automatic advance and its error prompt happen only when Logx.PRINTABLE is false.
		// Otherwise the player just stays stopped on the failed channel.
		if (!Logx.PRINTABLE) {
			mVideoLayer.showPrompt(PromptView.PromptType.ERROR,
					R.string.play_error_adjust_channel);
			if (adjustRunnable != null) {
				removeCallbacks(adjustRunnable);
			}
			postDelayed(adjustRunnable = new Runnable() {
				@Override
				public void run() {
					adjustChannel(true, false);
				}
			}, adjustTime);
		}
		mChannelMenuLayout.closeDialog();
	}

	@Override
	public void onBufferingChange(MediaPlayer mp, final int percent) {
		Logx.d(TAG, "onBufferingChange");
		mVideoLayer.updateLoadingSpeed(percent);
	}

	@Override
	public void onRestart(MediaPlayer mp, int what, int extra) {
		Logx.d(TAG, "onRestart");
		mVideoLayer.setVideoPlayerVisibilisy(GONE);
	}

	/**
	 * Values 0 and 2 replay the same URL through playOnCompletion(-1, url) when a MediaPlayer is
	 * passed. Other values ignore the event.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
	    Logx.d(TAG, "onCompletion mPlayRunnable="+mPlayRunnable+";mp="+mp+";useBaiduPlayer="+BaiduPlayerConfigure.useBaiduPlayer);
		if(mp!=null)
		{
			if(BaiduPlayerConfigure.useBaiduPlayer == 0
					|| BaiduPlayerConfigure.useBaiduPlayer == 2){
		mChannelSwitchPrompt.setVisibility(GONE);
			mVideoLayer.showPrompt(PromptView.PromptType.SPEED,
					R.string.loading_percent_1);
			mVideoLayer.playOnCompletion(-1, playUrl.trim());
		}
	}
	}

	public void setChannelStateForOpening(int desktopIndex) {
		String hand_detect = "0";
		Logx.d(TAG, "===hand detect 1===" + hand_detect);
		if (!hand_detect.equals("0")) {
			return;
		}
		if (desktopIndex == 2) {
			setChannelChangingState(false);
		}
	}

	public void setChannelStateForMenu(boolean show) {
		if (isTvDesktop()) {
			String hand_detect = "0";
			Logx.d(TAG, "===hand detect 2===" + hand_detect);
			if (!hand_detect.equals("0")) {
				return;
			}
		}
	}

	public void setChannelStateForOpening(boolean isCurrentDesktop) {
		if (isTvDesktop() && isCurrentDesktop) {
			setChannelChangingState(false);
		}
	}

	private void setChannelChangingState(boolean isChanging) {
	}

	/**
	 * Posted on this view, so removeCallbacks in cancelAddHistory, called from hide, can cancel
	 * it.
	 */
	protected void doAddHistory() {
		postDelayed(addHistoryRunnable, 3 * 1000);
	}

	protected void doAddOftenWatch() {
		postDelayed(addOftenWatchRunnable, 3 * 1000);
	}

	protected void cancelAddHistory() {
		removeCallbacks(addHistoryRunnable);
	}

	public void hideForecast() {
		if (mForecastUtil != null) {
			mForecastUtil.hideForecast();
		}
	}

	/**
	 * After this, mVideoLayer, mForecastUtil and mRemoteControllerView are null. playChannel, stop
	 * and isPlaying check for that, but onPlayHandler, switchChannel and the buffering callbacks
	 * use mVideoLayer directly, so they must not run afterwards.
	 */
	public void releaseView() {
		if (mConnerIconRun != null) {
			removeCallbacks(mConnerIconRun);
			mConnerIconRun = null;
		}

		if (mLetvTimer != null) {
			mLetvTimer.cancel();
			mLetvTimer = null;
		}

		if (mForecastUtil != null) {
			mForecastUtil.releaseView();
			mForecastUtil = null;
		}

		if (mSwitchDesktopGuide != null) {
			mSwitchDesktopGuide.hide();
			mSwitchDesktopGuide.releaseView();
			mSwitchDesktopGuide = null;
		}

		if (mVideoLayer != null) {
			mVideoLayer.releaseView(this);
			mVideoLayer.removeBaiduPlayerListener(this);
			mVideoLayer.removeStateChangeListener(this);
			mVideoLayer.removeAllViews();
			mVideoLayer = null;
		}

		if (mRemoteControllerView != null) {
			mRemoteControllerView.removeAllViews();
			mRemoteControllerView = null;
		}

		hideConnerIcon();
		hideSubtitlePic();
		removeAllViews();
	}

	/**
	 * True while any of the four panels the user can open is visible: the channel list, the
	 * settings menu, the favorite manager or the custom manager.
	 */
	public boolean isShow() {
		return channelMenu.isShown() || mChannelMenuLayout.isShown()
				|| mFavoriteManageLayout.isShown() || mCustomManageLayout.isShown();
	}

	/**
	 * Player start in the BaiduPlayerListener style. It shares onPlayHandler with onPlay.
	 */
	@Override
	public void onPrepared() {
		Logx.d(TAG, " --baiduplayer onPrepared ");
		onPlayHandler();
	}

	/**
	 * In the waiting path of playChannel, a completion means the previous stream has finished
	 * stopping, so the waiting play step is posted once.
	 */
	@Override
	public void onCompletion() {
	Logx.d(TAG, " --baiduplayer onCompletion mPlayRunnable="+mPlayRunnable);
		if (mPlayRunnable != null) {
			Logx.d(TAG,"onCompletion post");
			post(mPlayRunnable);
			mPlayRunnable = null;
		}
	}

	/**
	 * A waiting play step is posted first, whatever the mode. Otherwise value 1 delays the switch,
	 * value 3 retries once per switch through playOnCompletion(2, url) before switching, and value
	 * 2 switches at once.
	 */
	@Override
	public void onError() {
		Logx.e(TAG,"onError()");
		Logx.d(TAG, " --baiduplayer onError mPlayRunnable = " + mPlayRunnable + ";mHasError = "+mHasError);
		if (mPlayRunnable == null) {
			if (BaiduPlayerConfigure.useBaiduPlayer == 1) {
				mHandler.removeCallbacks(mSwitchChannel);
				mSwitchChannel = new Runnable() {
					@Override
					public void run() {
						switchChannel();
					}
				};
				mHandler.postDelayed(mSwitchChannel, 3000);// switch to the next channel after 3s
			} else if (BaiduPlayerConfigure.useBaiduPlayer == 3) {
				if (!mHasError) {
					mHasError=true;
					mVideoLayer.playOnCompletion(
							2,
							playUrl.trim());
				} else {
					switchChannelHandler(0);
				}
			} else if (BaiduPlayerConfigure.useBaiduPlayer == 2) {
				switchChannelHandler(0);
			}
		} else {
		    post(mPlayRunnable);
		    mPlayRunnable = null;
		}
	}

	@Override
	public void onBufferStart() {
		Logx.d(TAG, " --baiduplayer onBufferStart");
		mVideoLayer.showPrompt(PromptView.PromptType.SPEED,
				R.string.loading_percent_1);
		jumpDown();
	}

	@Override
	public void onBufferEnd() {
		Logx.d(TAG, " --baiduplayer onBufferEnd");
		mRateDialog.cancelShowOrDismiss();
		mVideoLayer.hidePrompt();
	}

	@Override
	public void onSeekComplete() {
		Logx.d(TAG, " baiduplayer onSeekComplete");
	}

	public void setPlayState(int type) {
	    mPlayState = type;
	}
	
	public int getPlayState() {
	    return mPlayState;
	}
	
    private BroadcastReceiver mDialogDismissReceiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isTvDesktop()) {
                setChannelStateForMenu(true);
            }
        }
    };
	
	/**
	 * When the favorite manager closes and the list is hidden, the list is reopened through the
	 * LAYER_LIST toggle.
	 */
	private FavoriteManagerLayout.OnCollectionViewListener mCollectionListener = new FavoriteManagerLayout.OnCollectionViewListener() {

		@Override
		public void onInvisible() {
			channelMenu.setShowFavoriteView(false);
		}

		@Override
		public void onHide() {
			if (!channelMenu.isShown()) {
				switchLayer(LayerType.LAYER_LIST);
			}
		}
	};
	/**
	 * Also refreshes category "5" when it is the selected category, after reopening the list.
	 */
	private CustomManagerLayout.OnCustomViewListener mCustomListener = new CustomManagerLayout.OnCustomViewListener() {

		@Override
		public void onInvisible() {
			channelMenu.setShowCustomView(false);
		}

		@Override
		public void onHide() {
			if (!channelMenu.isShown()) {
				switchLayer(LayerType.LAYER_LIST);
				if ("5".equals(categoryManager.getCurrentCode())) {
					channelMenu.refreshChannelList("5");
				}
			}
		}
	};
}
