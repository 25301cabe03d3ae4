/*
 * Extends the live TV view with a replay mode for past programs. setPlayState switches modes and,
 * for replay, loads the title and duration and resets the position. onPlay then starts a
 * once-per-second timer message that advances mCurrentPos and drives the 0 to 1000 seek bar, and
 * the view returns to live when the position reaches the duration. Keys show the controller, pause
 * and resume, and seek in steps of 10 units, each seek deferred one second through a VIEW_PAUSE
 * message. The timer, auto-hide and seek share one WeakHandler whose message codes are the view
 * flags, and stop, backToLive and resume cancel or restart them.
 */
package com.renmetor.livetv.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.badoo.mobile.util.WeakHandler;
import com.renmetor.launcher.R;
import com.renmetor.launcher.videoplayer.LetvControllerSeekBar;
import com.renmetor.lib.alibs.widget.ToastUtil;
import com.umeng.analytics.MobclickAgent;
import com.altetro.alibs.debug.Logx;

import java.util.HashMap;

public class ReplayView extends LiveTvView implements Handler.Callback {

    private static final String TAG = ReplayView.class.getSimpleName();
    /**
     * Shares value 1 with VIEW_TITLE; that flag is never posted as a message, so handleMessage can
     * still tell the codes apart.
     */
    private static final int MSG_UPDATE_TIME = 1;
    /** delay before the controller views hide */
    private static final long AUTO_HIDE_TIME = 5000L;
    /**
     * The playback-only branches test for PLAY_SATE_PLAYBACK, and any other state is handled as
     * live.
     */
    private static final int PLAY_SATE_LIVE = 0;
    private static final int PLAY_SATE_PLAYBACK = 1;
    private WeakHandler mHandler;
    /** the replay controller view */
    private RelativeLayout mControllerView;
    /** the replay title layout */
    private RelativeLayout mPlaybackTitelView;
    /** the video replay mode progress seekbar */
    private LetvControllerSeekBar mProgressView;
    /** the replay program duration */
    private TextView mDurationView;
    /** the replay program title */
    private TextView mTitleView;
    /** pause flag, shown while paused */
    private final ImageView mPauseFlagImg;
    private AChannelsManager mChannelManager;
    /**
     * Mirrors the controller's visibility as set through viewCtl; left and right keys seek only
     * while it is true and otherwise just reveal the controller.
     */
    private boolean isControllerShown = false;
    /**
     * false while seeking with the left or right key, so the timer does not
     * overwrite the progress chosen by the user
     */
    private boolean isNeedUpdateProgress = true;

    /**
     * True from onPlay or a resume until the next pause, stop or backToLive; resume uses it to
     * decide whether to restart the layer and the timer.
     */
    private boolean mIsPlaying = false;
    /** replay program duration */
    private int mDuration = 0;

    /** time of the last back press, a second press within 2s exits playback */
    private long mExitTime = 0;

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case VIEW_CONTROLLER:
                // Auto-hide fires AUTO_HIDE_TIME after its last restart and hides controller,
                // title and menu together.
                viewCtl(VIEW_CONTROLLER, false);
                viewCtl(VIEW_TITLE, false);
                viewCtl(VIEW_MENU, false);
                break;
            case MSG_UPDATE_TIME:
                // update last playing displayed time, per second
                mCurrentPos += 1000;
                Logx.d(TAG, "update time " + mCurrentPos);
                // playback reached the end, go back to live
                if (mCurrentPos >= mDuration) {
                    backToLive();
                    playChannel();
                } else {
                    // mCurrentPos still advances while a key seek is pending; only the bar and
                    // thumb are frozen.
                    if (isNeedUpdateProgress) {
                        // Long arithmetic keeps the product in range: a 3,600,000 ms program at
                        // 3,000,000 ms gives 3,000,000,000, beyond int, then 833 per mille.
                        long pos = 1000L * mCurrentPos / mDuration;
                        mProgressView.setProgress((int) pos);
                        mProgressView.setThumb(writeOnDrawable(stringForTime(mCurrentPos)));
                    }
                    // send 1s msg for timer task
                    mHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, 1000);
                }
                break;
            case VIEW_PAUSE:
                Logx.d(TAG, "seek " + msg.obj);
                // stop the timer before seeking
                mHandler.removeMessages(MSG_UPDATE_TIME);
                // The deferred seek from moveProgress takes its target in milliseconds from
                // msg.obj; the position timer is not restarted here.
                mCurrentPos = (Integer) msg.obj;
                playChannel(mCm.getIndex(), true, false);
                isNeedUpdateProgress = true;
                viewCtl(VIEW_PAUSE, false);
                // restart the auto hide timer
                mHandler.removeMessages(VIEW_CONTROLLER);
                mHandler.sendEmptyMessageDelayed(VIEW_CONTROLLER, AUTO_HIDE_TIME);
                break;
            default:
                return super.handleMessage(msg);
        }
        return false;
    }

    public ReplayView(Context context) {
        this(context, null);
    }

    public ReplayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReplayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The timer, auto-hide and deferred seek messages all arrive through this handler at
        // handleMessage.
        mHandler = new WeakHandler(this);
        // mProgressView is used immediately, so these ids must already be in the view hierarchy
        // once super returns.
        mControllerView = (RelativeLayout) findViewById(R.id.replay_controller);
        mPlaybackTitelView = (RelativeLayout) findViewById(R.id.replay_title_layout);
        mProgressView = (LetvControllerSeekBar) findViewById(R.id.replay_seekbar);
        mDurationView = (TextView) findViewById(R.id.replay_duration);
        mTitleView = (TextView) findViewById(R.id.replay_title);
        mPauseFlagImg = (ImageView) findViewById(R.id.replay_pause_flag);
        // set the progress dot init as 00:00:00
        mProgressView.setThumb(writeOnDrawable("00:00:00"));

        mProgressView.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            private boolean isProgressTouch = false;

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isProgressTouch = false;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isProgressTouch = true;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A key-driven change (from the user while no touch drag is active) relabels the
                // thumb against mDuration; progress 250 of a 3,600,000 ms program labels 00:15:00.
                if (fromUser && !isProgressTouch) {
                    int pos = (int) (((double) progress / 1000) * mDuration);
                    mProgressView.setThumb(writeOnDrawable(stringForTime(pos)));
                }
                // In touch mode the label is scaled by getDuration(), which returns 100, rather
                // than by mDuration.
                if (mProgressView.isInTouchMode()) {
                    int pos = (int) (((double) progress / 1000) * getDuration());
                    mProgressView.setThumb(writeOnDrawable(stringForTime(pos)));
                }
            }
        });

        mProgressView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves touch handling to the seek bar itself.
                return false;
            }
        });

        mChannelManager = AChannelsManager.getInstance();
    }

    @Override
    public void onPlay(MediaPlayer mp, int what, int extra) {
        Logx.d(TAG, "onPlay");
        // Set before the state check, so live playback is marked as playing too.
        mIsPlaying = true;

        if (mPlayState == PLAY_SATE_PLAYBACK) {// replay remote video
            viewCtl(VIEW_CONTROLLER, true);
            viewCtl(VIEW_TITLE, true);
            // timer task
            mHandler.removeMessages(VIEW_CONTROLLER);
            // Starts the auto-hide countdown and the first one-second tick of the position timer.
            mHandler.sendEmptyMessageDelayed(VIEW_CONTROLLER, AUTO_HIDE_TIME);
            mHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, 1000);
            // statisitcs
            if (null != mChannelManager && null != mChannelManager.getCurrentChannel()) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("playback", mChannelManager.getCurrentChannel().title);
                MobclickAgent.onEvent(getContext(), "channel", map);
            }
        } else {// live play
            // statisitcs
            if (null != mChannelManager && null != mChannelManager.getCurrentChannel()) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("played", mChannelManager.getCurrentChannel().title);
                MobclickAgent.onEvent(getContext(), "channel", map);
            }
        }
        super.onPlay(mp, what, extra);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Starts true so keys handled here, including the blocked ones, are consumed; only
        // delegated keys take the base result.
        boolean ret = true;
        int targetProgress = -1;
        if (mPlayState == PLAY_SATE_PLAYBACK) {
            switch (keyCode) {
                // block number, info and channel up/down keys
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
                case KeyEvent.KEYCODE_INFO:
                case KeyEvent.KEYCODE_CHANNEL_UP:
                case KeyEvent.KEYCODE_CHANNEL_DOWN:
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    Logx.d(TAG, "CENTER.");
                    // Pauses only when the layer and this view both report playing and the channel
                    // menu is hidden; any other state, including an open menu, takes the resume
                    // branch.
                    if (mVideoLayer.isPlaying() && mIsPlaying && !mChannelMenuLayout.isShown()) {
                        // pause video playing, show controller views and pause flag
                        Logx.d(TAG, "PAUSE.");
                        mIsPlaying = false;
                        mVideoLayer.pause();
                        // Stopping the tick freezes mCurrentPos at the paused position.
                        mHandler.removeMessages(MSG_UPDATE_TIME);
                        viewCtl(VIEW_PAUSE, true);
                        viewCtl(VIEW_TITLE, true);
                        viewCtl(VIEW_CONTROLLER, true);
                    } else {
                        // resume playing and hide pause flag
                        Logx.d(TAG, "RESUME.");
                        mIsPlaying = true;
                        mVideoLayer.start();
                        viewCtl(VIEW_PAUSE, false);
                        mHandler.removeMessages(MSG_UPDATE_TIME);
                        mHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, 1000);
                        // restart the auto hide timer
                        mHandler.removeMessages(VIEW_CONTROLLER);
                        mHandler.sendEmptyMessageDelayed(VIEW_CONTROLLER, AUTO_HIDE_TIME);
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (isControllerShown) {
                        moveProgress(-10);
                    } else {
                        viewCtl(VIEW_CONTROLLER, true);
                        viewCtl(VIEW_TITLE, true);
                        // restart the auto hide timer
                        mHandler.removeMessages(VIEW_CONTROLLER);
                        mHandler.sendEmptyMessageDelayed(VIEW_CONTROLLER, AUTO_HIDE_TIME);
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (isControllerShown) {
                        // Repeats the clamping of moveProgress so the target can be tested before
                        // moving.
                        targetProgress = mProgressView.getProgress();
                        targetProgress += 10;
                        if (targetProgress < 0) {
                            targetProgress = 0;
                        } else if (targetProgress >= 1000) {
                            targetProgress = 1000 - 10;
                        }
                        int pos = (int) ((double) targetProgress / 1000 * mDuration);
                        // Seconds from now to the target's wall-clock time: a 60-minute program
                        // that began 30 minutes ago, at target 510, gives pos 1,836,000 ms (30.6
                        // minutes in), so gap is about +36 and the time_out toast shows instead of
                        // a seek.
                        long gap = (mPlaybackProgramData.getBeginTimeMs()
                                + pos - System.currentTimeMillis()) / 1000;
                        if (gap >= 0) {
                            ToastUtil.makeText(getContext(), R.string.time_out, Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            moveProgress(10);
                        }
                    } else {
                        viewCtl(VIEW_CONTROLLER, true);
                        viewCtl(VIEW_TITLE, true);
                        // restart the auto hide timer
                        mHandler.removeMessages(VIEW_CONTROLLER);
                        mHandler.sendEmptyMessageDelayed(VIEW_CONTROLLER, AUTO_HIDE_TIME);
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // Up and Down first reveal the hidden controller; once the title or menu is up
                    // they go to the base class.
                    if (!mPlaybackTitelView.isShown() && !mChannelMenuLayout.isShown()) {
                        viewCtl(VIEW_CONTROLLER, true);
                        viewCtl(VIEW_TITLE, true);
                        // restart the auto hide timer
                        mHandler.removeMessages(VIEW_CONTROLLER);
                        mHandler.sendEmptyMessageDelayed(VIEW_CONTROLLER, AUTO_HIDE_TIME);
                    } else {
                        ret = super.onKeyDown(keyCode, event);
                    }
                    break;
                case KeyEvent.KEYCODE_MENU:
                    // The menu opens only during active playback; in any other state Menu closes
                    // it.
                    if (mVideoLayer.isPlaying() && mIsPlaying && !mChannelMenuLayout.isShown()) {
                        viewCtl(VIEW_MENU, true);
                        // restart the auto hide timer
                        mHandler.removeMessages(VIEW_CONTROLLER);
                        mHandler.sendEmptyMessageDelayed(VIEW_CONTROLLER, AUTO_HIDE_TIME);
                    } else {
                        viewCtl(VIEW_MENU, false);
                    }
                    break;
                case KeyEvent.KEYCODE_BACK: {
                    if (mChannelMenuLayout.isShown()) {
                        viewCtl(VIEW_MENU, false);
                    } else {
                        // mExitTime starting at 0 makes the first press always show the exit
                        // toast; a second press within 2000 ms of it returns to live and restarts
                        // the channel.
                        if (System.currentTimeMillis() - mExitTime > 2000) {
                            ToastUtil.makeText(getContext(), getResources().getString(
                                    R.string.toast_exit_check), Toast.LENGTH_SHORT).show();
                            mExitTime = System.currentTimeMillis();
                        } else {
                            backToLive();
                            playChannel();
                            ret = true;
                        }
                    }
                    break;
                }
                default:
                    ret = super.onKeyDown(keyCode, event);
                    break;
            }
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * Moves the thumb at once but defers the actual seek: each call cancels the pending
     * VIEW_PAUSE, so a run of presses less than a second apart seeks only to the final position.
     */
    private void moveProgress(int value) {
        // Auto-hide stays cancelled until the deferred seek runs and reschedules it, so the
        // controller remains up while seeking.
        mHandler.removeMessages(VIEW_CONTROLLER);
        isNeedUpdateProgress = false;
        int targetProgress;
        targetProgress = mProgressView.getProgress();
        targetProgress += value;
        if (targetProgress < 0) {
            targetProgress = 0;
        } else if (targetProgress >= 1000) {
            // The upper clamp stops one step short of the end: 995 + 10 = 1005 becomes 990.
            targetProgress = 990;
        }
        mProgressView.setProgress(targetProgress);
        // Converts per mille to milliseconds; 500 of a 7,200,000 ms program is 3,600,000 ms.
        int pos = (int) (((double) targetProgress / 1000) * mDuration);
        mProgressView.setThumb(writeOnDrawable(stringForTime(pos)));
        // wait one second, and handler this action
        mHandler.removeMessages(VIEW_PAUSE);
        Message msg = new Message();
        msg.what = VIEW_PAUSE;
        msg.obj = pos;
        mHandler.sendMessageDelayed(msg, 1000);
    }

    private int getDuration() {
        return 100;
    }

    /**
     * Builds a new thumb image on each call, including every timer tick; the decoded
     * progress_point bitmap is copied as mutable ARGB_8888 because a Canvas can only draw into a
     * mutable bitmap.
     */
    private Drawable writeOnDrawable(String text) {
        Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
        Bitmap bmpScaled = BitmapFactory.decodeResource(getResources(), R.drawable.progress_point)
                .copy(bitmapConfig, true);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        float tsize = getResources().getDimension(R.dimen.progress_rule_txt_size);
        float tspace = getResources().getDimension(R.dimen.progress_time_top_space);
        float lspace = getResources().getDimension(R.dimen.progress_time_left_space);
        paint.setTextSize(tsize);
        // setFlags replaces all paint flags with anti-aliasing alone.
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        Canvas canvas = new Canvas(bmpScaled);
        canvas.drawText(text, lspace, tspace, paint);

        return new BitmapDrawable(getResources(), bmpScaled);
    }

    /**
     * Example: 3,725,000 ms is 3725 s, giving 01:02:05; leftover milliseconds are dropped and
     * hours are not wrapped, so 100 hours prints as 100:00:00.
     */
    private String stringForTime(int timeMs) {
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = totalSeconds / 60 % 60;
        int hours = totalSeconds / 3600;
        StringBuilder mFormatBuilder = new StringBuilder();
        java.util.Formatter mFormatter = new java.util.Formatter(mFormatBuilder,
                java.util.Locale.getDefault());
        mFormatBuilder.setLength(0);
        return mFormatter.format("%02d:%02d:%02d", hours, minutes, seconds).toString();
    }

    @Override
    public void setPlayState(int state) {
        super.setPlayState(state);

        // Only replay needs setup here; the live state relies on the base class.
        if (mPlayState == PLAY_SATE_PLAYBACK) {// set title
            String title = mPlaybackProgramData.title;
            // strip out watched tag
            if (title.contains(getResources().getString(R.string.watch_already))) {
                title = title.substring(3);
            }
            if (title.contains(getResources().getString(R.string.watch_soon))) {
                title = title.substring(3);
            }

            // append playback tag&duration tag
            title = getResources().getString(R.string.playback) + " : " + title
                    + " " + getResources().getString(R.string.duration);
            // Narrowed to int milliseconds, the unit used for position and duration throughout
            // this class.
            mDuration = (int) mPlaybackProgramData.getDuration();
            Logx.d(TAG, "file name is " + title);
            Logx.d(TAG, "file duration is " + stringForTime(mDuration));

            mTitleView.setText(title);
            mDurationView.setText(stringForTime(mDuration));
            // each replay, set default time as 00:00:00
            mCurrentPos = 0;
            viewCtl(VIEW_MENU, false);
            channelMenu.hide();
            if (null != mForecastUtil) {
                mForecastUtil.hideForecast();
            }
        }
    }

    /**
     * view controller flag, for controller, title, pause flag & menu
     */
    private final int VIEW_CONTROLLER = 0;
    /**
     * Final fields with constant values, so they can serve as case labels; VIEW_CONTROLLER and
     * VIEW_PAUSE double as handler message codes.
     */
    private final int VIEW_TITLE = 1;
    private final int VIEW_PAUSE = 2;
    private final int VIEW_MENU = 3;
    /**
     * Only the controller branch checks its flag, skipping redundant visibility changes and
     * keeping isControllerShown in step; title, pause flag and menu are set unconditionally.
     */
    private void viewCtl(int flag, boolean isVisible) {
        switch (flag) {
            case VIEW_CONTROLLER:
                if (isVisible) {
                    if (isControllerShown == false) {
                        isControllerShown = true;
                        mControllerView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (isControllerShown == true) {
                        isControllerShown = false;
                        mControllerView.setVisibility(View.GONE);
                    }
                }
                break;
            case VIEW_TITLE:
                if (isVisible) {
                    mPlaybackTitelView.setVisibility(View.VISIBLE);
                } else {
                    mPlaybackTitelView.setVisibility(View.GONE);
                }
                break;
            case VIEW_PAUSE:
                if (isVisible) {
                    mPauseFlagImg.setBackgroundResource(R.drawable.ic_play);
                    mPauseFlagImg.setVisibility(View.VISIBLE);
                } else {
                    mPauseFlagImg.setVisibility(View.GONE);
                }
                break;
            case VIEW_MENU:
                if (isVisible) {
                    mChannelMenuLayout.show();
                } else {
                    mChannelMenuLayout.hide();
                }
                break;
        }
    }

    @Override
    public void resume() {
        if (mPlayState == PLAY_SATE_PLAYBACK) {
            // Acts only after a pause, e.g. from stop. The timer is restarted here.
            if (!mIsPlaying) {
                mIsPlaying = true;
                mVideoLayer.start();
                mHandler.removeMessages(MSG_UPDATE_TIME);
                mHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, 1000);
                viewCtl(VIEW_PAUSE, false);
                viewCtl(VIEW_TITLE, true);
                viewCtl(VIEW_CONTROLLER, true);
                mHandler.removeMessages(VIEW_CONTROLLER);
                mHandler.sendEmptyMessageDelayed(VIEW_CONTROLLER, AUTO_HIDE_TIME);
            }
        } else {
            super.resume();
        }
    }

    @Override
    public void stop(boolean stopDownloadProxy) {
        // Replay is paused rather than stopped and the base stop is skipped, so stopDownloadProxy
        // has no effect here; clearing mIsPlaying lets resume restart the layer and timer.
        if (mPlayState == PLAY_SATE_PLAYBACK) {
            // set the played reference flag as no playing, for resume check current playing state
            mIsPlaying = false;
            mVideoLayer.pause();
            mHandler.removeMessages(MSG_UPDATE_TIME);
            mHandler.removeMessages(VIEW_CONTROLLER);
            mHandler.removeMessages(VIEW_PAUSE);
            viewCtl(VIEW_PAUSE, false);
            viewCtl(VIEW_TITLE, false);
            viewCtl(VIEW_CONTROLLER, false);
            viewCtl(VIEW_MENU, false);
        } else {
            super.stop(stopDownloadProxy);
        }
    }

    /**
     * Resets the replay UI, position and all three message kinds but starts no playback, so the
     * callers in this class follow it with playChannel.
     */
    public void backToLive() {
        Logx.d(TAG, "backToLive");
        setPlayState(PLAY_SATE_LIVE);
        // set the played reference flag as no playing, for resume check current playing state
        mIsPlaying = false;
        // close controller view
        viewCtl(VIEW_CONTROLLER, false);
        viewCtl(VIEW_TITLE, false);
        viewCtl(VIEW_PAUSE, false);
        viewCtl(VIEW_MENU, false);
        // set default time as 00:00:00
        mCurrentPos = 0;
        int startPosition = 0;
        mProgressView.setProgress(startPosition);
        mProgressView.setThumb(writeOnDrawable(stringForTime(startPosition)));
        // remove update message
        mHandler.removeMessages(MSG_UPDATE_TIME);
        mHandler.removeMessages(VIEW_CONTROLLER);
        mHandler.removeMessages(VIEW_PAUSE);
        // reset mLayerType, focus the video layer
        mCurrentLayer = LiveTvView.LayerType.VIDEO_LAYER;
        if (null != mForecastUtil) {
            mForecastUtil.startForecastTimer();
        }
    }

    /**
     * Plays the current channel index again and shows the next_program toast.
     */
    private void playChannel() {
        playChannel(mCm.getIndex(), true, false);
        ToastUtil.makeText(getContext(), R.string.next_program, Toast.LENGTH_LONG).show();
    }
}
