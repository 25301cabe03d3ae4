/*
 * Plays a queue of video URLs full screen: an optional ad URL first, then each segment of the
 * current episode in order. When the last segment ends, FLVCDTask resolves the next episode from
 * the serialized beans. getIntentData and onSuccess fill the segment list, and QspVideoView
 * reports preparation, progress, buffering, seeks and errors back through the listener methods,
 * which drive the controller overlay, loading spinner, speed text and a 0-1000 seek bar. A
 * WeakHandler routes numbered messages into handleMessage for delayed work: hiding the controller,
 * refreshing the clock, showing the spinner, checking for stalls and closing the episode popup.
 * Keys, swipes and taps only move the seek bar, and afterSeek commits the position to the player.
 * A connectivity receiver restarts playback on reconnect and arms the stall check on disconnect.
 */
package com.renmetor.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.badoo.mobile.util.WeakHandler;
import com.renmetor.launcher.desktop.vod.DetailTeleplayLayout;
import com.renmetor.launcher.desktop.vod.EpisodeAdapter;
import com.renmetor.launcher.videoplayer.LetvControllerSeekBar;
import com.renmetor.launcher.videoplayer.QspPlayer;
import com.renmetor.launcher.videoplayer.QspVideoView;
import com.renmetor.launcher.widget.FocusView;
import com.renmetor.launcher.widget.QSPSwitcher;
import com.renmetor.launcher.widget.VolumeAdjustView;
import com.renmetor.lib.alibs.http.flvcd.FLVCDTask;
import com.renmetor.lib.alibs.http.flvcd.Response;
import com.renmetor.lib.alibs.systemservice.ConnectivityUtil;
import com.renmetor.lib.alibs.systemservice.QspPackageUtil;
import com.renmetor.lib.alibs.widget.ToastUtil;
import com.renmetor.livetv.view.MenuSwitcher;
import com.umeng.analytics.MobclickAgent;
import com.altetro.alibs.debug.Logx;
import com.altetro.video.search.VideoDetailJson;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

public class VideoPlayerActivity extends BaseActivity implements Handler.Callback,
        QspVideoView.VideoPlayerListener, QSPSwitcher.OnSettingChangedListener, FLVCDTask.RequestCallBack {
    private static final String TAG = "VideoPlayerActivity";
    private QspVideoView mPlayer;
    private RelativeLayout mTopInfo;

    private RelativeLayout mController;

    private LetvControllerSeekBar mProgress;

    private ImageView mFlag;

    private ProgressBar mLoading;

    /**
     * Set when the user pauses with a tap or the center key; while true, message 0 and the
     * slide-out animation leave the controller on screen.
     */
    private boolean isPaused = false;

    /**
     * True from showPause/showFF/showFR until hideFlag; showLoading skips the spinner while set,
     * and hideFlag's fade only hides the icon if no new flag was requested meanwhile.
     */
    private boolean isShowFlag = false;

    /**
     * Guards showController and hideController so their animations run once per transition; the
     * key handler also uses it to decide between seeking and just revealing the controller.
     */
    private boolean isControllerShown = false;

    private TextView mFileName;

    private TextView mDuration;

    /**
     * Set on a seek key's ACTION_DOWN so that the matching ACTION_UP commits the seek only when a
     * down was seen.
     */
    private boolean mKeyFlag = false;

    /**
     * True from the first setFF/setFR step until onSeekComplete; the center and enter keys do
     * nothing while it is set.
     */
    private boolean isSeeking = false;

    /**
     * Offset added to the player position when the thumb label is drawn in onPlaying.
     */
    private int mCurrentPos = 0;

    /**
     * Messages sent here are delivered to handleMessage, because this activity is the
     * Handler.Callback.
     */
    private WeakHandler mHandler = new WeakHandler(this);

    private String webSpeed;

    private TextView speedView;

    /**
     * currentByte and lastByte hold successive TrafficStats receive totals sampled by runable;
     * lastByte of 0 means no earlier sample exists.
     */
    private long currentByte;

    private long lastByte;

    /**
     * Latest buffered amount on the seek bar's 0-1000 scale, set by onBuffering and only logged by
     * the stall check.
     */
    private int precent = 0;

    private int mVideoDuration;

    private String mVideoName;

    protected Animation mAnimBottomOut;
    protected Animation mAnimBottomIn;
    protected Animation mAnimTopOut;
    protected Animation mAnimTopIn;

    protected Animation mAnimAlphaIn;
    protected Animation mAnimAlphaOut;

    private TextView mSystemClock;

    /**
     * Number of consecutive stall checks (message 5) that found the seek bar not ahead of
     * mLastProgress.
     */
    private int mTimes = 0;

    /**
     * True between onResume and onPause; the stall exit and the error toast only act while it is
     * set.
     */
    private boolean mActive = false;

    private ImageView mScreenShot;

    private GestureDetector mGestureDetector;

    /**
     * True while the seek bar is being dragged; onPlaying, onTouchEvent and single taps ignore
     * input until the drag ends.
     */
    private boolean isProgressTouch = false;

    /**
     * Cleared in onSuccess so the first onPlaying tick of a new episode shows the controller once.
     */
    private boolean isPlaying = false;

    private RelativeLayout mSettingLayout;

    private VolumeAdjustView mVolumeAdjust;
    private MenuSwitcher mDisMenuSwitcher;
    private SharedPreferences mPrefs;
    private TextView mClip;
    /**
     * Time of the previous long-video seek step, used to detect rapid repeats; afterSeek resets it
     * to 0.
     */
    private long mLastTime;
    /**
     * Time of the first back press; a second press within 2000 ms leaves the player.
     */
    private long mExitTime;
    private RelativeLayout mSelectLayout;

    private String[] mVideoList; // 视频列表
    private List mVideoBeans; // 所有选中的视频信息
    /**
     * Holds -1 while an ad URL is playing, so onCompletion's increment moves to segment 0.
     */
    private int mCurSegmentIndex = 0; // 当前播放的是哪一段视频
    private int mCurEpisodeIndex = 0; // 当前播放的是哪一集视频
    private boolean isPlayedAd = false; // 广告播放结束才播放剧集
    private PopupWindow mWindow;
    private ListView mVideoListView;
    private EpisodeAdapter mEpisodeAdapter;
    private String mAdUrl;
    private String mFormat;
    /**
     * List position last selected in the episode popup; reopening on the same episode re-arms the
     * focus frame from showEpisode.
     */
    private int mOldSelect;
    /**
     * Previous total from getTotalReceivedBytes, with 0 meaning no sample yet.
     */
    private int mPreSize;
    /**
     * Seek-bar progress at the last stall check that saw playback advance.
     */
    private int mLastProgress;
    /**
     * Category extra: "1" disables episode selection, and "1", "2" or "5" switch the episode list
     * to its teleplay layout.
     */
    private String mCategory;
    private View mEpisodeView;

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                if (!isPaused) {
                    hideController();
                }
                break;
            case 1:
                String time = getCurrentTime();
                mSystemClock.setText(time);
                // The clock text is HH:mm, so a value such as 14:00 or 14:30 fades the clock in,
                // and alarm later schedules message 2 to fade it out.
                if (time.endsWith("00") || time.endsWith("30")) {
                    alarm();
                }
                // Re-arms itself every 30 seconds, so the displayed minute lags by at most half a
                // minute.
                mHandler.sendEmptyMessageDelayed(1, 30000);
                break;
            case 2:
                hideClock();
                break;
            case 3:
                showToast(2131099860);
                exit();
                break;
            case 4:
                mLoading.setVisibility(View.VISIBLE);
                // Starts speed sampling only when the speed text is hidden, which means no runable
                // repost chain is already running.
                if (!speedView.isShown()) {
                    runable.run();
                }
                break;
            case 5:
                // Stall check: progress at or below the last recorded value counts one strike, and
                // any advance resets the count and records the new value. For example, progress
                // 400 seen twice, 10 s apart, with the player in STATE_STARTED while active, gives
                // mTimes 2, and the player exits.
                int progress=mProgress.getProgress();
                if(progress<=mLastProgress){
                    mTimes++;
                }else{
                    mTimes=0;
                    mLastProgress=mProgress.getProgress();
                }
                Logx.d(TAG, "mTimes="+mTimes+";mProgress="+mProgress.getProgress()+";precent="+precent+";mLastProgress="+mLastProgress+";mPlayer.getCurrentStatus()="+mPlayer.getCurrentStatus());
                if (mTimes >= 2 && mPlayer.getCurrentStatus()==QspPlayer.STATE_STARTED && mActive) {
                    showToast(2131099866);
                    mHandler.removeMessages(5);
                    exit();
                } else {
                    mHandler.sendEmptyMessageDelayed(5, 10000);
                }
                break;
            case 6:
                // Sent 10 seconds after the last selection or reopen in the episode popup, closing
                // it when the user stops navigating.
                dismisWindow();
            default:
                break;
        }

        return false;
    }

    /**
     * Estimates download speed from the device-wide received-byte counter. The delta is multiplied
     * by 4, and getSpeedString divides by 8, so the result is half the delta, matching the
     * 2-second repost interval. Example: 1,000,000 bytes in 2 s becomes 4,000,000, which formats
     * as "488 KB/s".
     */
    Runnable runable = new Runnable() {
        @Override
        public void run() {
            try {
                Logx.d(TAG, "run. now time is " + getCurrentTime());
                currentByte = TrafficStats.getTotalRxBytes();

                // The first sample only records a baseline; the speed text keeps its previous
                // value.
                if (lastByte != 0) {
                    webSpeed = getSpeedString((currentByte - lastByte) * (4));
                }

                if (mLoading.getVisibility() == View.VISIBLE) {
                    Logx.d(TAG, "run.loading is show.");
                    speedView.setText(webSpeed);
                    speedView.setVisibility(View.VISIBLE);

                    // Reposts itself every 2 seconds only while the spinner is visible; once the
                    // spinner hides, the chain ends and the text is cleared.
                    speedView.postDelayed(runable, 2000);
                } else {
                    Logx.d(TAG, "run.loading is not show.");
                    speedView.setVisibility(View.GONE);
                    speedView.setText("");
                }

                lastByte = currentByte;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private StringBuilder mFormatBuilder;

    private Formatter mFormatter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2130903078);

        speedView = (TextView) findViewById(R.id.speedView);
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

        mPlayer = (QspVideoView) findViewById(R.id.player_video);
        mPlayer.setVideoPlayerListener(this);

        mTopInfo = (RelativeLayout) findViewById(R.id.player_topinfo);
        mController = (RelativeLayout) findViewById(R.id.player_controller);
        mProgress = (LetvControllerSeekBar) findViewById(R.id.controller_progress);
        mFlag = (ImageView) findViewById(R.id.player_flag);
        mLoading = (ProgressBar) findViewById(R.id.player_loading);

        // 初始化TopInfo
        mFileName = (TextView) findViewById(R.id.topinfo_filename);
        mSystemClock = (TextView) findViewById(R.id.topinfo_clock);

        //初始化controller
        mDuration = (TextView) findViewById(R.id.controller_duration);
        // The thumb is a bitmap with the time text painted on it, so every position update builds
        // a new drawable.
        mProgress.setThumb(writeOnDrawable("00:00:00"));
        mScreenShot = (ImageView) findViewById(R.id.player_bg);
        mGestureDetector = new GestureDetector(this, mSimpleOnGestureListener);

        mSettingLayout = (RelativeLayout) findViewById(R.id.setting_layout);

        mVolumeAdjust = (VolumeAdjustView) findViewById(R.id.volume_adjust);
        mDisMenuSwitcher = (MenuSwitcher) findViewById(R.id.menuSwitcher_display);
        mSelectLayout = (RelativeLayout) findViewById(R.id.select_layout);
        mClip = (TextView) findViewById(R.id.controller_clip);

        mDisMenuSwitcher.setOnSettingChangedListener(this);

        // The display-mode preference lives in the "channel" preferences file, which
        // onSettingChanged writes back to.
        mPrefs = getSharedPreferences("channel", Context.MODE_PRIVATE);
        bindControlView();
        mSelectLayout.setOnFocusChangeListener(mFocusChangeListener);
        // The bar runs from 0 to 1000. While dragging, the thumb label is the progress fraction of
        // the duration: progress 250 of a 3,600,000 ms video gives 900,000 ms, shown as 00:15:00.
        mProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Releasing a drag commits the seek through afterSeek before touch handling is
                // re-enabled.
                afterSeek();
                isProgressTouch = false;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isProgressTouch = true;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && !isProgressTouch) {
                    mProgress
                            .setThumb(writeOnDrawable(stringForTime(mPlayer.getCurrentPosition())));
                }

                if (mProgress.isInTouchMode()) {
                    int time = (int) (mProgress.getProgress() / 1000.0 * mPlayer.getDuration());
                    mProgress.setThumb(writeOnDrawable(stringForTime(time)));
                }
            }
        });

        // Any touch on the bar pushes the controller auto-hide back to 3 seconds; returning false
        // lets the seek bar still process the touch.
        mProgress.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mHandler.removeMessages(0);
                mHandler.sendEmptyMessageDelayed(0, 3 * 1000);
                return false;
            }
        });
        mSelectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSetting();
                showEpisode();
            }
        });

        // initAnim must run before getIntentData, because initPlayUi calls showController, which
        // starts the loaded animations.
        initAnim();
        mHandler.sendEmptyMessage(1);
        getIntentData();
        // The first run records the byte-counter baseline that later samples subtract from.
        runable.run();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectionReceiver, intentFilter);
        // 添加选集功能
        if ("1".equals(mCategory) || null == mVideoBeans || mVideoBeans.size() == 0) {
            mSelectLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Logx.d(TAG, "onNewIntent");
        setIntent(intent);
        getIntentData();
        super.onNewIntent(intent);
    }

    /**
     * Reads the stored display mode as a string; a value that is not all digits is rewritten to
     * "0" and mode 0 is selected.
     */
    private void bindControlView() {
        int index = 0;
        String displayModeIndex = mPrefs.getString("pref_key_video_display_mode", "0");
        if (displayModeIndex.matches("\\d*")) {
            index = Integer.parseInt(displayModeIndex);
        } else {
            resetDisplayMode();
        }
        mDisMenuSwitcher.setValue(index);
    }

    private void resetDisplayMode() {
        mPrefs.edit().putString("pref_key_video_display_mode", "0").commit();
        mDisMenuSwitcher.setValue(0);
    }

    /**
     * Loads title, duration, segment URLs, episode index (default -1), episode beans, format,
     * category and ad URL from the intent; a missing videoList ends the activity one second later.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            mVideoName = intent.getStringExtra("file_name");
            mVideoDuration = intent.getIntExtra("duration", 0);
            mVideoList = intent.getStringArrayExtra("videoList");
            mCurEpisodeIndex = intent.getIntExtra("current_index", -1);
            mVideoBeans = (List) intent.getSerializableExtra("videoBeans");
            mFormat = intent.getStringExtra("format");
            mCategory = intent.getStringExtra("category");
            mAdUrl = intent.getStringExtra("ad_url");
            if (mVideoList == null) {
                exit();
                return;
            }
            // A non-empty ad URL plays before the first segment, and isPlayedAd stays false until
            // onCompletion sees the ad end.
            if (null != mAdUrl && !mAdUrl.isEmpty()) {
                mPlayer.mUrl = mAdUrl;
                isPlayedAd = false;
                mCurSegmentIndex = -1;
            } else {
                mPlayer.mUrl = mVideoList[0];
                isPlayedAd = true;
                mCurSegmentIndex = 0;
            }
            initPlayUi();
        }
    }

    /**
     * The popup, its adapter and list are built on the first call and reused afterwards; later
     * calls only reshow it and scroll to the current episode.
     */
    private void showEpisode() {
        if (null == mWindow) {
            mEpisodeView = LayoutInflater.from(getApplicationContext()).inflate(
                    2130903115, null);
            mWindow = new PopupWindow(mEpisodeView, (int) getResources().getDimension(
                    2131165586), ViewGroup.LayoutParams.MATCH_PARENT);
            mWindow.setFocusable(true);
            mWindow.setBackgroundDrawable(new BitmapDrawable());
            if (null == mEpisodeAdapter) {
                mEpisodeAdapter = new EpisodeAdapter(mVideoBeans, getApplicationContext());
                mEpisodeAdapter.setCurrent(mCurEpisodeIndex);
            }
            mVideoListView = (ListView) mEpisodeView.findViewById(R.id.episode_list);
            // Categories "1", "2" and "5" use the teleplay item style with a wider list.
            if (!TextUtils.isEmpty(mCategory)
                    && (mCategory.equals("1") || mCategory.equals("2") || mCategory.equals("5"))) {
                mEpisodeAdapter.setTeleplay(true);
                mVideoListView.getLayoutParams().width = (int) getResources().getDimension(
                        2131165589);
            } else {
                mEpisodeAdapter.setTeleplay(false);
            }
            mVideoListView.setAdapter(mEpisodeAdapter);
            // Scrolls so the current episode sits four times the given dimension below the top of
            // the list.
            mVideoListView.setSelectionFromTop(mCurEpisodeIndex,
                    ((int) getResources().getDimension(2131165581)) * 4);
            mVideoListView.requestFocus();
            mVideoListView.setOnItemClickListener(mItemClickListener);
            mVideoListView.setOnKeyListener(mKeyListener);
            mVideoListView.setOnItemSelectedListener(mItemSelectedListener);
            mWindow.showAtLocation(mPlayer.getRootView(), Gravity.LEFT, 0, 0);
            // On dismiss, the focus frame is hidden and the pending auto-close (message 6) is
            // cancelled.
            mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mEpisodeView.findViewById(R.id.unique_focus).setVisibility(View.GONE);
                    mHandler.removeMessages(6);
                }
            });
        } else {
            mWindow.showAtLocation(mPlayer.getRootView(), Gravity.LEFT, 0, 0);
            if (mVideoListView != null) {
                mVideoListView.setSelectionFromTop(mCurEpisodeIndex,
                        ((int) getResources().getDimension(2131165581)) * 4);
                // When the popup reopens on the episode last selected, the focus frame and
                // 10-second close are armed here, as onItemSelected would do.
                if (mOldSelect == mCurEpisodeIndex) {
                    mHandler.removeMessages(6);
                    mHandler.sendEmptyMessageDelayed(6, 10000);
                    showFocusView(mVideoListView.getSelectedView());
                }
            }
        }
    }

    /**
     * Each selection moves the focus frame to the row and restarts the 10-second auto-close.
     */
    private AdapterView.OnItemSelectedListener mItemSelectedListener=new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            showFocusView(view);
            mOldSelect = position;
            mHandler.removeMessages(6);
            mHandler.sendEmptyMessageDelayed(6, 10000);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * If the focus frame is not on screen yet, the update is posted to run after the popup's next
     * layout pass.
     */
    private void showFocusView(final View anthorView) {
        if (null != mEpisodeView) {
            final FocusView focusView = (FocusView) mEpisodeView.findViewById(R.id.unique_focus);
            if (focusView.isShown()) {
                focusView.setBackgroundResource(com.letv.R.drawable.focus_highlight);
                focusView.setEpisodeAnthorView(anthorView);
            } else {
                mEpisodeView.post(new Runnable() {
                    @Override
                    public void run() {
                        focusView.setBackgroundResource(com.letv.R.drawable.focus_highlight);
                        focusView.setEpisodeAnthorView(anthorView);
                    }
                });
            }
        }
    }

    /**
     * A different episode is loaded only when the player is not in error; clicking the current
     * episode just closes the popup.
     */
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (!mPlayer.isError && position != mCurEpisodeIndex) {
                mPlayer.release();
                mEpisodeAdapter.setCurrent(position);
                playNextVideo(position);
            }
            mWindow.dismiss();
        }
    };

    private void dismisWindow() {
        if (null != mWindow) {
            mWindow.dismiss();
            mHandler.removeMessages(6);
        }
    }

    /**
     * Menu or back closes the popup on key down; returning false lets the list and activity still
     * see the key.
     */
    private View.OnKeyListener mKeyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK)) {
                dismisWindow();
            }
            return false;
        }
    };

    /**
     * When the episode entry in the settings menu gains focus, the shared focus frame moves to it,
     * or is shown there once the menu is visible.
     */
    private View.OnFocusChangeListener mFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(final View v, boolean hasFocus) {
            final FocusView focusView = (FocusView) mSettingLayout.getRootView().findViewById(2131558580);
            if (v.getId() == R.id.select_layout && hasFocus) {
                if (focusView.isShown()) {
                    focusView.moveFocus(v);
                } else {
                    // wait until the setting menu is laid out before showing the focus frame
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mSettingLayout.isShown()) {
                                focusView.showSettingMenuFocus();
                                focusView.setAnthorView(v);
                            }
                        }
                    }, 500);
                }
            }
        }
    };

    private void initAnim() {
        mAnimBottomOut = AnimationUtils.loadAnimation(this, 2130968593);
        mAnimBottomIn = AnimationUtils.loadAnimation(this, 2130968591);

        mAnimTopIn = AnimationUtils.loadAnimation(this, 2130968630);
        mAnimTopOut = AnimationUtils.loadAnimation(this, 2130968632);

        mAnimAlphaIn = AnimationUtils.loadAnimation(this, 2130968587);
        mAnimAlphaOut = AnimationUtils.loadAnimation(this, 2130968588);
    }

    /**
     * Fades the clock in, then the listener schedules message 2 so hideClock fades it out 3
     * seconds after the fade-in ends.
     */
    private void alarm() {
        mSystemClock.setVisibility(View.VISIBLE);
        mSystemClock.startAnimation(mAnimAlphaIn);
        mAnimAlphaIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation){}
            @Override
            public void onAnimationRepeat(Animation animation){}
            @Override
            public void onAnimationEnd(Animation animation) {
                mHandler.sendEmptyMessageDelayed(2, 3 * 1000);
            }
        });
    }

    /**
     * Fades the clock out and sets it to GONE when the fade ends.
     */
    private void hideClock() {
        mSystemClock.clearAnimation();
        mSystemClock.startAnimation(mAnimAlphaOut);
        mAnimAlphaOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation){}
            @Override
            public void onAnimationRepeat(Animation animation){}
            @Override
            public void onAnimationEnd(Animation animation) {
                mSystemClock.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onResume() {
        mTimes = 0;
        mActive = true;
        showLoading();
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        Logx.d(TAG, "---onPause---");
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
            mHandler.removeMessages(0);
            showController(false);
        }
        mActive = false;
    }

    @Override
    protected void onDestroy() {
        Logx.d(TAG, "---onDestroy---");
        super.onDestroy();
        mPlayer.release();
        if (null != mWindow) {
            mHandler.removeMessages(10000);
            mWindow.dismiss();
            mWindow = null;
        }
        mHandler.removeMessages(5);
        mHandler.removeCallbacks(runable);
        if (connectionReceiver != null) {
            unregisterReceiver(connectionReceiver);
        }
    }

    @Override
    public void hideOtherView() {
        if (mSettingLayout.isShown()) {
            hideSetting();
        }
        mPlayer.release();
        mHandler.removeMessages(5);
        mHandler.removeCallbacks(runable);
        finish();
    }

    /**
     * Treats the input as bits and reports bytes per unit, dropping the decimal above 100.
     * Example: 80,000 is at least 8,192, so 80000 / 8192 gives 9.77, shown as "9.8 KB/s"; 4,000
     * stays in the last branch as "500 B/s".
     */
    public static String getSpeedString(long speed) {
        String r;
        if (speed >= 8 * (1024 * 1024 * 1024L)) {
            r = String.format("%.1f GB/s", speed / (float) (8 * (1024 * 1024 * 1024L)));
        } else if (speed >= (8 * (1024 * 1024))) {
            float value = speed / (float) (8 * (1024 * 1024));
            r = String.format(value > 100 ? "%.0f MB/s" : "%.1f MB/s", value);
        } else if (speed >= 8 * 1024) {
            float value = speed / (float) (8 * 1024);
            r = String.format(value > 100 ? "%.0f KB/s" : "%.1f KB/s", value);
        } else {
            r = String.format("%d B/s", speed / 8);
        }
        return r;
    }

    /**
     * Formats milliseconds as HH:mm:ss through the shared mFormatBuilder, cleared first; for
     * example, 3,725,000 ms gives 3725 s and "01:02:05".
     */
    private String stringForTime(int timeMs) {
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        mFormatBuilder.setLength(0);
        return mFormatter.format("%02d:%02d:%02d", hours, minutes, seconds).toString();
    }

    /**
     * Slides the controller and top info out with fill-after so they stay off screen; the views
     * become GONE only if the user has not paused by the time the animation ends.
     */
    private void hideController() {
        if (isControllerShown) {
            isControllerShown = false;
            mAnimBottomOut.setFillAfter(true);
            mController.clearAnimation();
            mController.startAnimation(mAnimBottomOut);
            mTopInfo.clearAnimation();
            mTopInfo.startAnimation(mAnimTopOut);
            mSystemClock.startAnimation(mAnimTopOut);
            mAnimTopOut.setFillAfter(true);
            mAnimBottomOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation){}
                @Override
                public void onAnimationRepeat(Animation animation){}
                @Override
                public void onAnimationEnd(Animation animation) {
                    if (!isPaused) {
                        mController.setVisibility(View.GONE);
                        mTopInfo.setVisibility(View.GONE);
                        mSystemClock.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Before sliding in, the bar is moved forward to position * 1000 / duration if it lags, for
     * example 90,000 of 600,000 ms gives 150. When hasToFade is set, the auto-hide is armed 3
     * seconds after the slide-in ends.
     */
    private void showController(final boolean hasToFade) {
        if (!isControllerShown) {
            if (mPlayer.getDuration() > 0) {
                int pecent = (int) ((double) mPlayer.getCurrentPosition() * 1000 / (double)mPlayer
                        .getDuration());
                Logx.d(TAG, "showController progress =" + mProgress.getProgress()
                        +";currentPosition="+ mPlayer.getCurrentPosition() +";pecent="+ pecent);
                if (mProgress.getProgress()<pecent) {
                    mProgress.setProgress(pecent);
                }
            }
            isControllerShown = true;
            mController.setVisibility(View.VISIBLE);
            mTopInfo.setVisibility(View.VISIBLE);
            mSystemClock.setVisibility(View.VISIBLE);
            mAnimBottomIn.setFillAfter(true);
            mController.clearAnimation();
            mController.startAnimation(mAnimBottomIn);
            mTopInfo.clearAnimation();
            mTopInfo.startAnimation(mAnimTopIn);
            mSystemClock.startAnimation(mAnimTopIn);
            mAnimTopIn.setFillAfter(true);

            mAnimBottomIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation){}
                @Override
                public void onAnimationRepeat(Animation animation){}
                @Override
                public void onAnimationEnd(Animation animation) {
                    if (hasToFade) {
                        mHandler.removeMessages(0);
                        mHandler.sendEmptyMessageDelayed(0, 3 * 1000);
                    }
                }
            });
        }
    }

    /**
     * showPause, showFF and showFR cancel any pending spinner message 4, set the flag icon and
     * fade it in.
     */
    private void showPause() {
        isShowFlag = true;
        mHandler.removeMessages(4);
        mFlag.setBackgroundResource(2130837797);
        showFlag();
    }

    private void showFF() {
        isShowFlag = true;
        mHandler.removeMessages(4);
        mFlag.setBackgroundResource(2130837800);
        showFlag();
    }

    private void showFR() {
        isShowFlag = true;
        mHandler.removeMessages(4);
        mFlag.setBackgroundResource(2130837799);
        showFlag();
    }

    /**
     * The spinner is dismissed so it never overlaps the flag icon.
     */
    private void showFlag() {
        if (mLoading.isShown()) {
            dismissLoading();
        }
        if (!mFlag.isShown()) {
            mFlag.setVisibility(View.VISIBLE);
            mFlag.startAnimation(mAnimAlphaIn);
        }
    }

    /**
     * Clearing isShowFlag first lets a flag requested during the fade keep the icon visible.
     */
    private void hideFlag() {
        isShowFlag = false;
        mFlag.startAnimation(mAnimAlphaOut);
        mAnimAlphaOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation){}
            @Override
            public void onAnimationRepeat(Animation animation){}
            @Override
            public void onAnimationEnd(Animation animation) {
                if (!isShowFlag) {
                    mFlag.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Moves the bar forward without seeking, with progress updates from the player stopped. Videos
     * over 1,000,000 ms step 10 per mille per key (1 by touch), and presses under 200 ms apart
     * past the 30-minute mark (1,800,000 ms) step 20 (2 by touch). Example: a 3,600,000 ms video
     * at 600 with rapid presses steps 20, or 72 s. Shorter videos step 10 seconds' worth: 600,000
     * ms gives 16 per mille. The result is capped at 1000.
     */
    private void setFF() {
        showFF();
        isSeeking = true;
        mPlayer.stopUpdateProgress();
        mHandler.removeMessages(0);
        int step = 0, duration = mPlayer.getDuration();
        if (duration > 1000000) {
            long currentTime = System.currentTimeMillis();
            int progress = 0;
            // The local value is the bar position only on the first step after afterSeek, when
            // mLastTime is 0; later steps compare the full bar time against 30 minutes. The first
            // step is never under 200 ms, so it uses the small step.
            if (mLastTime == 0) progress = mProgress.getProgress();
            if (mFlag.isInTouchMode()) {
                step =  (currentTime - mLastTime) < 200 ?
                            (((mProgress.getProgress()-progress) / 1000f) * duration < 1800000 ? 1 : 2)
                        : 1;
            } else {
                step = (currentTime - mLastTime) < 200 ?
                        (((mProgress.getProgress()-progress) / 1000f) * duration < 1800000 ? 10 : 20)
                        : 10;
            }
            mLastTime = currentTime;
        } else {
            step = (int)((10000.0f / mPlayer.getDuration()) * 1000);
        }

        int progress = mProgress.getProgress();
        if (progress + step < 1000) {
            progress += step;
        } else {
            progress = 1000;
        }
        mProgress.setProgress(progress);
        int curTime = (int) ((progress / 1000.0) * mPlayer.getDuration());
        mProgress.setThumb(writeOnDrawable(stringForTime(curTime)));
    }

    /**
     * Mirror of setFF with negative steps; a bar below 10 snaps to 0 instead of stepping.
     */
    private void setFR() {
        showFR();
        isSeeking = true;
        mPlayer.stopUpdateProgress();
        mHandler.removeMessages(0);
        int step = 0, duration = mPlayer.getDuration();
        if (duration > 1000000) {
            long currentTime = System.currentTimeMillis();
            int progress = 0;
            if (mLastTime == 0) progress = mProgress.getProgress();
            if (mFlag.isInTouchMode()) {
                step =  (currentTime - mLastTime) < 200 ?
                            (((mProgress.getProgress()-progress) / 1000f) * duration < 1800000 ? -1 : -2)
                        : -1;
            } else {
                step = (currentTime - mLastTime) < 200 ?
                            (((mProgress.getProgress()-progress) / 1000f) * duration < 1800000 ? -10 : -20)
                        : -10;
            }
            mLastTime = currentTime;
        } else {
            step = -(int)((10000.0f / mPlayer.getDuration()) * 1000);
        }

        int progress = mProgress.getProgress();
        if (progress >= 10) {
            progress += step;
        } else {
            progress = 0;
        }
        mProgress.setProgress(progress);
        int curTime = (int) ((progress / 1000.0) * mPlayer.getDuration());
        mProgress.setThumb(writeOnDrawable(stringForTime(curTime)));
    }

    /**
     * Converts the bar position to milliseconds and seeks, for example 500 of 1,200,000 ms gives
     * 600,000. Resetting mLastTime makes the next seek burst start with small steps, and the
     * spinner stays until onSeekComplete.
     */
    private void afterSeek() {
        mLastTime = 0;
        int time = 0, duration = mPlayer.getDuration();
        int progress = mProgress.getProgress();
        time = (int) ((progress / 1000.0) * duration);
        mPlayer.seekTo(time);
        mHandler.removeMessages(0);
        mHandler.sendEmptyMessageDelayed(0, 1000);
        hideFlag();
        showLoading();
    }

    /**
     * Wall-clock time as HH:mm in the default locale, used by the clock and its alarm check.
     */
    private String getCurrentTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        return sdf.format(new Date(System.currentTimeMillis()));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        mGestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = true;
        int keyCode = event.getKeyCode();
        if (mSettingLayout.isShown()) {
            handled = super.dispatchKeyEvent(event);
        } else {
            switch (keyCode) {
                case KeyEvent.KEYCODE_MEDIA_REWIND:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (isControllerShown && mPlayer.getDuration() > 0) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            mKeyFlag = true;
                            setFR();
                        } else {
                            if (mKeyFlag) {
                                afterSeek();
                                mKeyFlag = false;
                            }
                        }
                    } else {
                        mHandler.removeMessages(0);
                        showController(true);
                    }
                    break;

                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (isControllerShown && mPlayer.getDuration() > 0) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            mKeyFlag = true;
                            setFF();
                        } else {
                            if (mKeyFlag) {
                                afterSeek();
                                mKeyFlag = false;
                            }
                        }
                    } else {
                        mHandler.removeMessages(0);
                        showController(true);
                    }
                    return handled;

                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    // Toggles pause and resume unless a seek is pending. A pause pins the
                    // controller without fading, and a resume arms the hide 3 seconds later.
                    if (!isSeeking && event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (mPlayer.isPlaying()) {
                            mPlayer.isContinue = false;
                            mPlayer.pause();
                            isPaused = true;
                            showPause();
                            mHandler.removeMessages(0);
                            showController(false);
                        } else {
                            mPlayer.isContinue = true;
                            mPlayer.restart();
                            isPaused = false;
                            hideFlag();
                            mHandler.sendEmptyMessageDelayed(0, 3 * 1000);
                        }
                    }
                    return handled;
                default:
                    break;
            }
            handled = super.dispatchKeyEvent(event);
        }

        return handled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        if (!mLoading.isShown() && !isProgressTouch) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startEventX = event.getX();
                    break;
                case MotionEvent.ACTION_UP:
                    if (mPlayer.isPlaying() && mFlag.isShown()) {
                        mFlag.setVisibility(View.GONE);
                    }
                    if ((event.getX() - startEventX) > 100 || (startEventX - event.getX()) > 100) {
                        afterSeek();
                        mHandler.removeMessages(0);
                        mHandler.sendEmptyMessageDelayed(0, 3 * 1000);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!isControllerShown) {
                        showController(false);
                        mHandler.removeMessages(0);
                        mHandler.sendEmptyMessageDelayed(0, 3 * 1000);
                    }
                    if ((event.getX() - startEventX) > 100) {
                        mKeyFlag = true;
                        setFF();
                        isPaused = false;
                        mKeyFlag = false;
                    } else if ((startEventX - event.getX()) > 100) {
                        mKeyFlag = true;
                        setFR();
                        isPaused = false;
                        mKeyFlag = false;
                    }
                    break;
                default:
                    break;
            }
            handled = super.onTouchEvent(event);
        }
        return handled;
    }

    float startEventX = 0.f;

    /**
     * A tap with the controller hidden only shows it; with the controller visible, it toggles
     * pause as the center key does.
     */
    private GestureDetector.SimpleOnGestureListener mSimpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (!mLoading.isShown() && !isProgressTouch) {
                if (isControllerShown) {
                    if (mPlayer.isPlaying()) {
                        mPlayer.isContinue = false;
                        mPlayer.pause();
                        isPaused = true;
                        showPause();
                        mHandler.removeMessages(0);
                        showController(false);
                    } else {
                        mPlayer.isContinue = true;
                        mPlayer.restart();
                        isPaused = false;
                        hideFlag();
                        mHandler.sendEmptyMessageDelayed(0, 3 * 1000);
                    }
                } else {
                    mHandler.removeMessages(0);
                    showController(true);
                }
            }
            return false;
        }
    };

    /**
     * Decoded resource bitmaps are immutable, so a mutable ARGB_8888 copy is made for the Canvas.
     * The text size and position come from dimension resources, and a new bitmap is created on
     * each call.
     */
    private Drawable writeOnDrawable(String text) {
        Bitmap bm = BitmapFactory.decodeResource(getResources(), 2130837944)
                .copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        float width = getResources().getDimension(2131166236);
        float x = getResources().getDimension(2131166237);
        float y = getResources().getDimension(2131166238);
        paint.setTextSize(width);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        Canvas canvas = new Canvas(bm);
        canvas.drawText(text, x, y, paint);
        return new BitmapDrawable(getResources(), bm);
    }

    private void initPlayUi() {
        mFileName.setText(mVideoName);
        mFileName.setSelected(true);
        mDuration.setText(stringForTime(mVideoDuration));
        // Segment label is one-based: index 1 of 3 shows "片段 2/3", and while an ad plays (index
        // -1) it shows 0.
        mClip.setText("片段 " + (mCurSegmentIndex + 1) + "/" + mVideoList.length);
        showController(true);
    }

    private void showToast(int res) {
        ToastUtil.makeText(this, res, Toast.LENGTH_LONG).show();
    }

    /**
     * Finishes one second later, giving a toast shown just before it time to appear; each call
     * posts its own finish.
     */
    private void exit() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1000);
    }

    /**
     * Goes through message 4 so a visible pause or seek flag suppresses the spinner, and
     * showPause/showFF/showFR can cancel it before it runs.
     */
    private void showLoading() {
        Logx.d(TAG, "showLoading");
        mHandler.removeMessages(4);
        if (!isShowFlag) {
            mHandler.sendEmptyMessageDelayed(4, 0);
        }
    }

    /**
     * Hides the spinner and speed text and immediately sends message 0, which hides the controller
     * unless paused.
     */
    private void dismissLoading() {
        Logx.d(TAG, "dismissLoading");
        mLoading.setVisibility(View.GONE);
        speedView.setVisibility(View.GONE);
        mHandler.sendEmptyMessageDelayed(0, 0);
    }

    @Override
    public void onPrepared() {
        dismissLoading();
        mVideoDuration = mPlayer.getDuration();
        mDuration.setText(stringForTime(mVideoDuration));
    }

    @Override
    public void onCompletion() {
        Logx.d(TAG, "onCompletion.mCurSegmentIndex/mCurEpisodeIndex is " + mCurSegmentIndex + "/"
                + mCurEpisodeIndex);
        mPlayer.release();
        if (!mPlayer.isError) {
            // Segments of the current episode play in order, and after the last one the next
            // episode is requested. With an ad, mCurSegmentIndex starts at -1, so the first increment
            // lands on segment 0.
            if (mVideoList != null && mCurSegmentIndex < mVideoList.length - 1) {
                if (!isPlayedAd) {
                    isPlayedAd = true;
                }
                mCurSegmentIndex++;
                startPlay(mCurSegmentIndex);
            } else {
                if (mVideoBeans != null && mCurEpisodeIndex < mVideoBeans.size() - 1) {
                    if (!isPlayedAd) {
                        isPlayedAd = true;
                    } else {
                        mCurEpisodeIndex++;
                    }
                    playNextVideo(mCurEpisodeIndex);
                } else {
                    showToast(2131099865);
                    exit();
                }
            }
        }
    }

    // 开始播放下一个视频
    private void startPlay(int index) {
        // Out-of-range indexes are ignored.
        if (index < mVideoList.length) {
            mPlayer.openVideo(mVideoList[index]);
            initPlayUi();
        }
    }

    /**
     * Resolves an episode's segment URLs in the background on DetailTeleplayLayout.mThreadPool. An
     * EpisodeBean also passes a page URL built from its name; other beans pass only the index. The
     * result arrives in the four-argument onSuccess, while the UI is reset here to an unpaused
     * state with controller and flag hidden.
     */
    private void playNextVideo(int nextIndex){
        if(mVideoBeans.get(nextIndex) instanceof VideoDetailJson.EpisodeBean) {
            VideoDetailJson.EpisodeBean eb=(VideoDetailJson.EpisodeBean)mVideoBeans.get(nextIndex);
            String url= "http://www.letv.com/ptv/vplay/"+eb.name+".html";
            new FLVCDTask(url, nextIndex, mVideoBeans, mFormat, this).executeOnExecutor(DetailTeleplayLayout.mThreadPool, (Void)null);
        }else {
            new FLVCDTask(nextIndex, mVideoBeans, mFormat, this).executeOnExecutor(DetailTeleplayLayout.mThreadPool, (Void) null);
        }
        mPlayer.isContinue = true;
        isPaused = false;
        mHandler.removeMessages(0);
        hideController();
        if (mFlag.isShown()) {
            hideFlag();
        }
    }

    @Override
    public void onPlaying(int postion) {
        if (!isProgressTouch) {
            int duration = mPlayer.getDuration();
            if (duration - postion <= 3000) {
                showController(true);
            }
            if (duration > 0) {
                long pos = 1000L * postion / duration;
                mProgress.setProgress((int) pos);
                mProgress.setThumb(writeOnDrawable(stringForTime(mCurrentPos + postion)));
            }
            int currenSize = getTotalReceivedBytes();
            if (mPreSize != 0) {
                getSpeedString(currenSize - mPreSize);
            }
            mPreSize = currenSize;
            if (!isPlaying) {
                showController(true);
            }
            isPlaying = true;
        }
    }

    @Override
    public void onError(int what, int extra) {
        Logx.d(TAG, "---onError---what=" + what + ";extra=" + extra);
        if ((extra != -5006) && (extra != -5000)) {// 忽略错误
            if (mActive) {
                String error = getResources().getString(2131099868);
                ToastUtil.makeText(this, error, Toast.LENGTH_LONG).show();
                exit();
            }
        }
    }

    /**
     * On reconnect, the stall counters reset, an errored player is released, playback restarts
     * unless the user paused, and any pending stall check is dropped. On disconnect, the stall
     * check is armed; it then repeats every 10 seconds until exit or reconnect.
     */
    BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean connect = ConnectivityUtil.isConnected(context);
            Logx.d(TAG, " connect = " + connect);
            if (connect) {
                mTimes = 0;// 联网后，重置检测卡死的时间
                mLastProgress=0;
                if (mPlayer.getCurrentStatus()==QspPlayer.STATE_ERROR) {
                    mPlayer.release();
                }
                if (!isPaused) {
                    mPlayer.restart();
                }
                mHandler.removeMessages(5);
            } else {
                // 延时三秒检查是否真正断网
                mHandler.removeMessages(5);
                mHandler.sendEmptyMessageDelayed(5,
                        3000);
            }
        }
    };

    /**
     * Sums received bytes over rmnet, eth and wlan interfaces from /proc/net/dev. After the colon,
     * the fields are split on single spaces, and the first one that parses as an int is the
     * receive count. For example, " 12345 67" yields "" (skipped) then 12345. Returns -1 if the
     * file is missing or reading fails.
     */
    private int getTotalReceivedBytes() {
        FileReader fstream = null;
        int num = 0;
        try {
            fstream = new FileReader("/proc/net/dev");
        } catch (FileNotFoundException e) {
            return -1;
        }
        BufferedReader in = new BufferedReader(fstream, 500);
        String line = null;
        try {
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.startsWith("rmnet") || line.startsWith("eth") || line.startsWith("wlan")) {
                    String[] segs = line.split(":")[1].split(" ");
                    for (int i = 0; i < segs.length; i++) {
                        boolean isNum = true;
                        int rxBytes = 0;
                        try {
                            rxBytes = Integer.parseInt(segs[i]);
                        } catch (Exception e) {
                            isNum = false;
                        }
                        if (isNum == true) {
                            num += rxBytes;
                            break;
                        }
                    }
                }
            }
        } catch (IOException e) {
            num = -1;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
            }
        }

        return num;
    }

    @Override
    public void onBuffering(int percent) {
        // Buffer percent 0-100 is scaled to the bar's 0-1000 range, for example 45 becomes 450.
        precent = percent * 10;
        mProgress.setSecondaryProgress(percent * 10);
    }

    @Override
    public void onBufferStart() {
        showLoading();
    }

    @Override
    public void onBufferEnd() {
        dismissLoading();
    }

    @Override
    public void finish() {
        QspPackageUtil.isStartVideoPlayerActivity = false;
        super.finish();
    }

    @Override
    public void onSeekComplete() {
        Logx.d(TAG, "onSeekComplete");
        dismissLoading();
        mHandler.removeMessages(0);
        isPaused = false;
        mHandler.sendEmptyMessageDelayed(0, 3 * 1000);
        isSeeking = false;
        hideFlag();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mSettingLayout != null) {
            if (!mSettingLayout.isShown() && (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP) && !"1".equals(mCategory)
                    && mVideoBeans != null && mVideoBeans.size() > 0) {
                showEpisode();
            }
        }
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (mSettingLayout.isShown()) {
                hideSetting();
            } else {
                mVolumeAdjust.requestFocus();
                mVolumeAdjust.initVolume();
                mSettingLayout.setVisibility(View.VISIBLE);
                mSettingLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                        2130968618));
            }
        }
        boolean ret;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mSettingLayout.isShown()) {
                hideSetting();
            } else {
                if (System.currentTimeMillis() - mExitTime <= 2000) {
                    mPlayer.release();
                    mHandler.removeMessages(5);
                    mHandler.removeCallbacks(runable);
                    finish();
                } else {
                    ToastUtil.makeText(VideoPlayerActivity.this, getResources().getString(2131100183), Toast.LENGTH_SHORT).show();
                    mExitTime = System.currentTimeMillis();
                }
            }

            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    private void hideSetting() {
        // The shared focus frame is hidden along with the menu so it does not linger over the
        // video.
        mSettingLayout.setVisibility(View.GONE);
        mSettingLayout.getRootView().findViewById(2131558580).setVisibility(View.GONE);
    }

    @Override
    public void onSuccess(Response response) {

    }

    @Override
    public void onError(com.renmetor.lib.alibs.http.flvcd.Error error) {

    }

    @Override
    public void onSuccess(Response response,int index,List videos,String format) {
        Logx.d(TAG, "onSuccess");
        if (response != null){
            mVideoList = response.getVideoList();
            mAdUrl = response.getAdUrl();
            if (mVideoList == null || mVideoList.length <= 0) {
                ToastUtil.makeText(this, 2131099782, Toast.LENGTH_LONG).show();
                exit();
            } else {
                mVideoName=response.getTitle();
                mVideoDuration=response.getDuration();
                mAdUrl = response.getAdUrl();
                // The same ad rule as in getIntentData applies: an ad plays first, and
                // mCurSegmentIndex starts at -1.
                if(null != mAdUrl && !mAdUrl.isEmpty()){
                    mPlayer.mUrl = mAdUrl;
                    isPlayedAd = false;
                    mCurSegmentIndex = -1;
                }else{
                    mPlayer.mUrl = mVideoList[0];
                    isPlayedAd = true;
                    mCurSegmentIndex = 0;
                }
                mPlayer.restart();
                mPlayer.mCurrentPosition = 0;
                mFileName.setText(mVideoName);
                mFileName.setSelected(true);
                mDuration.setText(stringForTime(mVideoDuration));
                isPlaying=false;
                mCurEpisodeIndex=index;
                if (mEpisodeAdapter != null) {
                    mEpisodeAdapter.setCurrent(mCurEpisodeIndex);
                    mEpisodeAdapter.notifyDataSetChanged();
                    mVideoListView.setSelectionFromTop(mCurEpisodeIndex,
                            ((int) getResources().getDimension(2131165581)) * 4);
                }
            }
        }
    }

    @Override
    public void onSettingChanged(View view, int value) {
        if (view == mDisMenuSwitcher) {
            mPrefs.edit().putString("pref_key_video_display_mode", "" + value).commit();
            mPlayer.changeDisplayMode();
        }
    }
}
