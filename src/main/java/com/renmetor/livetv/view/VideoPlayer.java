/*
 * A SurfaceView that plays one live stream at a time through android.media.MediaPlayer. play
 * stores the arguments, tears down any current player and posts to a background handler thread,
 * which resolves the stream Uri and then posts WHAT_PLAYER back to mHandler. openVideo needs both
 * mUri and a created surface, so surfaceCreated and that message can each trigger it, and only the
 * call that finds both ready builds the player. Player callbacks update mCurrentState and pass
 * events to the registered StateChangeListener objects; an error is held for ERROR_CHECK_INTERVAL
 * and then ends in OnStop and stop_l. Product flags read once in init decide measuring, buffer
 * checks, first-frame reporting and whether size changes reset the display mode.
 */
package com.renmetor.livetv.view;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.renmetor.launcher.util.LetvLog;
import com.renmetor.launcher.util.ProductUtil;
import com.renmetor.livetv.porting.HelperInstance;
import com.renmetor.livetv.porting.MediaPlayerInterface;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VideoPlayer extends SurfaceView {
    private static final String TAG = "LauncherLivePlayer";

    /**
     * Message codes for mHandler; EVENT_PLAY_P2P is the only code sent to mEventHandler.
     */
    private static final int WHAT_PLAYER_ERROR = 1;
    private static final int WHAT_PLAYER_RESTART = 2;
    private static final int WHAT_PLAYER = 3;
    private static final int WHAT_BUFFER_WATERMARK_SET = 10;

    /**
     * With a limit of 0, the check in PlayerHandler (0 < 0) is false, so a player error goes
     * straight to OnStop and stop_l instead of a restart.
     */
    private static final int MAX_RESTART_TIMES = 0;
    /**
     * Delay in ms before a reported error is acted on; further errors within this window are
     * folded into the one pending WHAT_PLAYER_ERROR message.
     */
    private static final int ERROR_CHECK_INTERVAL = 500;
    /**
     * Delay in ms after onPrepared before WHAT_BUFFER_WATERMARK_SET is delivered, sent only when
     * mNeedSetBufferWatermark is set.
     */
    private static final int WATERMARK_RESET_INTERVAL = 15000;

    /**
     * Fallback buffer bounds in bytes, used by calculateBufferSize when the stream rate is
     * missing, not a number, or not positive.
     */
    private static final int DEFAULT_MIN_SIZE = 512 * 1024; // 512k
    private static final int DEFAULT_MAX_SIZE = 1536 * 1024; // 1.5M
    
    /**
     * Seconds of stream that calculateBufferSize uses for the lower and upper buffer bounds.
     */
    private static final int MIN_BUFFER_DURATION = 3;
    private static final int MAX_BUFFER_DURATION = 15;
    private static final int LOW_WATERMARK_DURATION = 100;
    
    private static final int PREPARE_BUFFER_DURATION = 2000;
    
    // All the stuff we need for playing and showing a video
    SurfaceHolder mSurfaceHolder = null;
    /**
     * Non-null only between a successful openVideo and release; openVideo refuses to build a
     * second player while it is set.
     */
    MediaPlayer mMediaPlayer;
    private int mMinSize = DEFAULT_MIN_SIZE;
    private int mMaxSize = DEFAULT_MAX_SIZE;

    /**
     * Counts restarts since the last play; play resets it to 0, and restarts through play_l keep
     * it.
     */
    int mRestartTimes = 0;
    /**
     * Holds one of the STATE_ constants; listeners and the error handler write it, and stop_l
     * resets it to STATE_IDLE.
     */
    int mCurrentState = STATE_IDLE;

    /**
     * Listeners are called on whichever thread delivers the MediaPlayer or PlayerHandler callback.
     */
    List<StateChangeListener> mStateChangeListeners;
    /**
     * Created in init without a Looper, so it runs on the thread that constructed the view;
     * openVideo and the error, restart and stop steps run there.
     */
    PlayerHandler mHandler;
    CDEManager mCdeManager;

    private Context mContext;
    private MediaPlayerInterface mHelper;
    private int mTerminalID;

    private HandlerThread mHandlerThread;
    /**
     * Set by onDetachedFromWindow so that onAttachedToWindow knows it must start a new thread and
     * EventHandler.
     */
    private boolean mHandlerThreadQuit = false;
    private EventHandler mEventHandler;
    /**
     * mPlayArgs and mUri are read on the event thread and written on the caller's thread, so play,
     * stop and EventHandler change them under the view's lock.
     */
    Parameters.PlayArgs mPlayArgs;
    private Parameters.StopArgs mStopArgs;
    /**
     * Resolved stream address; null means EventHandler must resolve it again. stop_l leaves it
     * set, so a restart or a recreated surface reuses it.
     */
    Uri mUri;

    private boolean mNeedMeasure;
    private boolean mNeedSetBufferSize;
    boolean mNeedSetBufferWatermark;
    boolean mNeedEchoFirstFrame;
    boolean mIgnoreOnVideoSizeChanged;
    private boolean mNeedFirstSizeChange;
    int mSizeChangedTimes = 0;

    /**
     * The ordering matters: InfoListener drops buffering events while the state is below
     * STATE_PREPARED, which covers ERROR, IDLE and PREPARING.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PLAYBACK_COMPLETED = 5;
    
    private final int EVENT_PLAY_P2P = 2;

    public VideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoPlayer(Context context) {
        super(context);
        init(context);
    }

    /**
     * Called from each constructor. The event thread is started here, at construction, so the
     * first attach to a window finds mHandlerThreadQuit false and starts nothing.
     */
    private void init(Context context) {
        mContext = context;
        mCurrentState = STATE_IDLE;
        setFocusable(false);
        setFocusableInTouchMode(false);

        // Surface callbacks set and clear mSurfaceHolder; openVideo waits for it.
        SurfaceHolder holder = getHolder();
        holder.addCallback(mSHCallback);
        // The same view is passed as both arguments: PlayerHandler keeps it strongly and through a
        // WeakReference.
        mHandler = new PlayerHandler(this, this);
        mHelper = HelperInstance.getInstance().getHelper();

        mStateChangeListeners = new ArrayList<StateChangeListener>();

        // Each flag is read once here, so a change to the product settings takes effect only for a
        // newly built view.
        mNeedMeasure = ProductUtil.resizeVideo(mContext);
        mTerminalID = ProductUtil.terminalID(mContext);
        mNeedSetBufferSize = ProductUtil.resizeBuffer(mContext);
        mNeedSetBufferWatermark = ProductUtil.checkBuffer(mContext);
        mNeedEchoFirstFrame = ProductUtil.firstFrame(mContext);
        mIgnoreOnVideoSizeChanged = ProductUtil.enterChannel(mContext);
        mNeedFirstSizeChange = ProductUtil.firstVideoSizeChange(mContext);

        // Background thread for URL resolution. It lives while this view is attached.
        mHandlerThread = new HandlerThread("event handler thread", Process.THREAD_PRIORITY_BACKGROUND);
        mHandlerThread.start();
        mEventHandler = new EventHandler(this, mHandlerThread.getLooper());
        mCdeManager = CDEManager.getInstance(mContext);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only a thread stopped by onDetachedFromWindow is replaced, because a quit Looper cannot
        // be restarted.
        if (mHandlerThreadQuit) {
            mHandlerThread = new HandlerThread("event handler thread", Process.THREAD_PRIORITY_BACKGROUND);
            mHandlerThread.start();
            mEventHandler = new EventHandler(this, mHandlerThread.getLooper());
            mHandlerThreadQuit = false;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Messages still queued on the old EventHandler are not handled after quit.
        mHandlerThread.quit();
        mHandlerThreadQuit = true;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        // Shrinks the view by one pixel in each direction, e.g. a spec of 1920 x 1080 gives 1919 x
        // 1079; MeasureSpec.getSize ignores the spec mode.
        if (mNeedMeasure) {
            final int width = MeasureSpec.getSize(widthMeasureSpec) - 1;
            final int height = MeasureSpec.getSize(heightMeasureSpec) - 1;
            setMeasuredDimension(width, height);
        }
    }

    /**
     * Adding a listener that is already registered does nothing, so each listener gets one call
     * per event.
     */
    public void addStateChangeListener(StateChangeListener listener) {
        if (!mStateChangeListeners.contains(listener)) {
            mStateChangeListeners.add(listener);
        }
    }

    public void removeStateChangeListener(StateChangeListener listener) {
        mStateChangeListeners.remove(listener);
    }

    /**
     * Passes the current player, which may be null after release, and this view to the platform
     * helper, which applies the display mode stored under that preference key.
     */
    public void changeDisplayMode() {
        MediaPlayerInterface.Parameters parameters = new MediaPlayerInterface.Parameters();
        parameters.context = mContext;
        parameters.player = mMediaPlayer;
        parameters.surfaceView = this;
        mHelper.setDisplayMode(parameters, "pref_key_display_mode"); 
    }

    /**
     * Unlike isInPlaybackState, this counts STATE_PREPARING as alive, so it is true from
     * prepareAsync onward.
     */
    public boolean isAlive() {
        return mMediaPlayer != null && mCurrentState != STATE_ERROR && mCurrentState != STATE_IDLE;
    }

    /**
     * The state check comes first so that MediaPlayer.isPlaying is only called on a player that
     * has left STATE_PREPARING.
     */
    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    private boolean isInPlaybackState() {
        return (mMediaPlayer != null && mCurrentState != STATE_ERROR && mCurrentState != STATE_IDLE && mCurrentState != STATE_PREPARING);
    }

    /**
     * Public entry point for a new stream. Clearing mUri forces EventHandler to resolve the Uri
     * again, and clearing mStopArgs keeps stop_l in play_l from starting StopPlayTask.
     */
    public void play(final Parameters.PlayArgs playArgs) {
        LetvLog.d(TAG, "play in");

        // Holds the lock so EventHandler either sees the old arguments or the new ones together
        // with a cleared mUri.
        synchronized (this) {
            mPlayArgs = playArgs;
            mStopArgs = null;
            mRestartTimes = 0;
            mUri = null;
        }

        play_l();
        LetvLog.d(TAG, "play out");
    }

    /**
     * Shared by play and the restart path. A restart keeps mUri, so EventHandler skips resolution
     * and goes straight to WHAT_PLAYER.
     */
    final void play_l() {
        LetvLog.d(TAG, "play_l in");

        //开始播放
        this.setVisibility(VISIBLE);
        // Releases the old player first so openVideo, which refuses to run while mMediaPlayer is
        // set, can build a new one.
        stop_l();
        // Removing first leaves at most one resolution request queued when play is called several
        // times quickly.
        mEventHandler.removeMessages(EVENT_PLAY_P2P);
        mEventHandler.sendEmptyMessage(EVENT_PLAY_P2P);

        LetvLog.d(TAG, "play_l out");
    }

    /**
     * mStopArgs is set before stop_l because stop_l reads it to decide whether to start
     * StopPlayTask.
     */
    public void stop(final Parameters.StopArgs stopArgs) {
        LetvLog.d(TAG, "stop in");

        mStopArgs = stopArgs;
        stop_l();
        // mPlayArgs is cleared after stop_l; EventHandler compares it under the same lock and
        // drops a Uri it resolved for the old arguments.
        synchronized (this) {
            mPlayArgs = null;
            mUri = null;
        }

        LetvLog.d(TAG, "stop out");
    }

    /**
     * Also runs after a final error and when the surface is destroyed. WHAT_PLAYER is not removed
     * here, so a queued open still reaches openVideo, which returns early when mUri or the surface
     * is missing.
     */
    public void stop_l() {
        LetvLog.d(TAG, "stop_l in");
        // Drops pending watermark, error and restart messages so a stale error cannot stop or
        // restart a newer stream.
        mHandler.removeMessages(WHAT_BUFFER_WATERMARK_SET);
        mHandler.removeMessages(WHAT_PLAYER_ERROR);
        mHandler.removeMessages(WHAT_PLAYER_RESTART);

        release();
        // Only a stop whose arguments ask for it, and whose stream was not given as a ready Uri
        // (defined), starts the background stopPlay call.
        if (mStopArgs != null && mStopArgs.stopDownloadProxy && !mStopArgs.defined) {
            LetvLog.d(TAG, "stop download proxy ==== ");
            new StopPlayTask(this).execute();
        }
        mSizeChangedTimes = 0;
        mCurrentState = STATE_IDLE;
        LetvLog.d(TAG, "stop_l out");
    }

    /**
     * Called by EventHandler under the view's lock, right after mUri is set, while mPlayArgs is
     * still the arguments that were resolved.
     */
    final void calculateBufferSize() {
        LetvLog.d(TAG, "stream rate: " + mPlayArgs.rate);
        int rate = 0;

        try {
            // A rate is parsed only for streams resolved through CDEManager; a defined stream, an
            // empty rate or a non-numeric rate falls back to the defaults.
            if (!TextUtils.isEmpty(mPlayArgs.rate) && !mPlayArgs.defined) {
                rate = Integer.parseInt(mPlayArgs.rate);
            }
        } catch (NumberFormatException e) {
            LetvLog.w(TAG, "no stream rate: " + mPlayArgs.rate, e);
        }

        // A zero or negative parsed rate is treated the same as a missing one.
        if (rate <= 0) {
            mMinSize = DEFAULT_MIN_SIZE;
            mMaxSize = DEFAULT_MAX_SIZE;
        } else {
            // The rate is in kilobits per second: rate 2000 gives 2000 * 1024 * 3 / 8 = 768000
            // bytes minimum and 2000 * 1024 * 15 / 8 = 3840000 bytes maximum. The products fit an
            // int only while rate is at most 139810.
            mMinSize = rate * 1024 * MIN_BUFFER_DURATION / 8;
            mMaxSize = rate * 1024 * MAX_BUFFER_DURATION / 8;
        }
        LetvLog.d(TAG, "buffering size: [" + mMinSize + ", " + mMaxSize + "]");
    }

    /**
     * Releasing also gives up the audio focus that openVideo requested with the same null
     * listener.
     */
    private void release() {
        LetvLog.d(TAG, "release in");

        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
            ((AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(null);
        }
        LetvLog.d(TAG, "release out");
    }

    /**
     * The listeners are built once per view and reused by every MediaPlayer that openVideo
     * creates.
     */
    private MediaPlayer.OnPreparedListener mPreparedListener = new PreparedListener(this);
    private MediaPlayer.OnCompletionListener mCompletionListener = new CompletionListener(this);
    private MediaPlayer.OnErrorListener mErrorListener = new ErrorListener(this);
    private MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new BufferingUpdateListener(this);
    private MediaPlayer.OnInfoListener mInfoListener = new InfoListener(this);
    private MediaPlayer.OnVideoSizeChangedListener mVideoSizeChangedListener = new VideoSizeChangedListener(this);
    private SurfaceHolder.Callback mSHCallback = new SurfaceCallback(this);

    /**
     * Runs on the thread of mHandler or of the surface callbacks. On success the state is
     * STATE_PREPARING; onPrepared moves it on.
     */
    final void openVideo() {
        LetvLog.d(TAG, "openVideo in");
        // Whichever of surfaceCreated and WHAT_PLAYER comes second finds both values set and opens
        // the player.
        if (mUri == null || mSurfaceHolder == null) {
            // not ready for playback just yet, will try again later
            LetvLog.d(TAG, "not ready for playback just yet, will try again later");
            return;
        }
        // Prevents a second player when both triggers reach this point after the first one has
        // opened.
        if (mMediaPlayer != null) {
            LetvLog.d(TAG, "player already opened");
            return;
        }

        // pause other music players and request audio focus for playback
        Intent stopMusicIntent = new Intent("com.android.music.musicservicecommand");
        stopMusicIntent.putExtra("command", "pause");
        getContext().sendBroadcast(stopMusicIntent);
        try {
            AudioManager am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        } catch (Exception e) {
            // Catch all the exceptions here, such as IllegalArgumentException
            // and NullPointerException.
            LetvLog.w(TAG, "Oh shit, frameworks had trouble!", e);
        }

        // Listeners and the display are attached before setDataSource and prepareAsync so that no
        // early callback is missed.
        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnPreparedListener(mPreparedListener);
            mMediaPlayer.setOnCompletionListener(mCompletionListener);
            mMediaPlayer.setOnErrorListener(mErrorListener);
            mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
            mMediaPlayer.setOnVideoSizeChangedListener(mVideoSizeChangedListener);
            mMediaPlayer.setOnInfoListener(mInfoListener);
            mMediaPlayer.setDisplay(mSurfaceHolder);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setScreenOnWhilePlaying(true);
            // A picture-in-picture player is muted, although it still requests audio focus above.
            if (mPlayArgs.pip) {
                mMediaPlayer.setVolume(0f, 0f);
            }
            LetvLog.d(TAG, " setDataSource mUri ==== " + mUri.toString());
            mMediaPlayer.setDataSource(getContext(), mUri, mPlayArgs.headers);
            mMediaPlayer.prepareAsync();
            mCurrentState = STATE_PREPARING;
        } catch (Exception ex) {// catch everything
            LetvLog.w(TAG, "openVideo exception", ex);
            // Routes a setup failure through the normal error path: the state becomes STATE_ERROR
            // and one WHAT_PLAYER_ERROR is scheduled. mMediaPlayer stays set, so stop_l must
            // release it before another open.
            mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return;
        }
        LetvLog.d(TAG, "openVideo out");
    }

    /**
     * Starts playback as soon as preparation finishes and tells listeners with what and extra both
     * 0.
     */
    class PreparedListener implements MediaPlayer.OnPreparedListener {
        final VideoPlayer videoPlayer;

        PreparedListener(VideoPlayer videoPlayer) {
            this.videoPlayer = videoPlayer;
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            LetvLog.d(VideoPlayer.TAG, "onPrepared, let's start");
            videoPlayer.mCurrentState = VideoPlayer.STATE_PREPARED;
            mp.start();
            videoPlayer.mCurrentState = VideoPlayer.STATE_PLAYING;
            // The watermark message only logs when it arrives after WATERMARK_RESET_INTERVAL.
            if (videoPlayer.mNeedSetBufferWatermark) {
                videoPlayer.mHandler.sendEmptyMessageDelayed(VideoPlayer.WHAT_BUFFER_WATERMARK_SET,
                        VideoPlayer.WATERMARK_RESET_INTERVAL);
            }
            for (StateChangeListener listener : videoPlayer.mStateChangeListeners) {
                listener.onPlay(mp, 0, 0);
            }
        }
        
    }

    /**
     * Marks the stream as completed and forwards the event; no restart is scheduled here.
     */
    class CompletionListener implements MediaPlayer.OnCompletionListener {
        final VideoPlayer videoPlayer;

        CompletionListener(VideoPlayer videoPlayer) {
            this.videoPlayer = videoPlayer;
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            LetvLog.w(VideoPlayer.TAG, "onCompletion, live stream should nerver call the method");
            videoPlayer.mCurrentState = VideoPlayer.STATE_PLAYBACK_COMPLETED;
            for (StateChangeListener listener : videoPlayer.mStateChangeListeners) {
                listener.onCompletion(mp);
            }
        }
    }

    /**
     * Error callback shared by MediaPlayer and openVideo's catch block.
     */
    class ErrorListener implements MediaPlayer.OnErrorListener {
        final VideoPlayer videoPlayer;

        ErrorListener(VideoPlayer videoPlayer) {
            this.videoPlayer = videoPlayer;
        }

        @Override
        public boolean onError(MediaPlayer mp, int framework_err, int impl_err) {
            LetvLog.w(VideoPlayer.TAG, "onError, what: " + framework_err + " extra: " + impl_err);
            videoPlayer.mCurrentState = VideoPlayer.STATE_ERROR;
            // If an error is already pending, the later one only updates the state, so listeners
            // receive the codes of the first error.
            if (!videoPlayer.mHandler.hasMessages(VideoPlayer.WHAT_PLAYER_ERROR)) {
                Message msg = videoPlayer.mHandler.obtainMessage(VideoPlayer.WHAT_PLAYER_ERROR, framework_err, impl_err, mp);
                videoPlayer.mHandler.sendMessageDelayed(msg, VideoPlayer.ERROR_CHECK_INTERVAL);
            }
            // Returning true tells MediaPlayer the error was handled, so it does not call
            // OnCompletion afterwards.
            return true;
        }
    }

    class BufferingUpdateListener implements MediaPlayer.OnBufferingUpdateListener {
        final VideoPlayer videoPlayer;

        BufferingUpdateListener(VideoPlayer videoPlayer) {
            this.videoPlayer = videoPlayer;
        }

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            LetvLog.d(VideoPlayer.TAG, "onBufferingUpdate, some platforms didn't realize the method");
        }
    }

    /**
     * Buffering events before the player is prepared are dropped; all other events fall through to
     * the default branch, which turns them into listener calls.
     */
    class InfoListener implements MediaPlayer.OnInfoListener {
        final VideoPlayer videoPlayer;

        InfoListener(VideoPlayer videoPlayer) {
            this.videoPlayer = videoPlayer;
        }

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            LetvLog.d(VideoPlayer.TAG, "onInfo: what:" + what + " extra:" + extra);
            // 704: buffering progress, 1000: first frame shown
            switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
            case 704:
                // Without this break the case falls through into default, so buffering events in a
                // playable state reach the inner switch.
                if (videoPlayer.mCurrentState < VideoPlayer.STATE_PREPARED) {
                    LetvLog.d(VideoPlayer.TAG, "unprepared, ignore!");
                    break;
                }
            default:
                if (what == 1000) {
                    videoPlayer.changeDisplayMode();
                }

                switch (what) {
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    for (StateChangeListener listener : videoPlayer.mStateChangeListeners) {
                        listener.OnBufferingStart(mp, what, extra);
                    }
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    for (StateChangeListener listener : videoPlayer.mStateChangeListeners) {
                        listener.OnBufferingEnd(mp, what, extra);
                    }
                    break;
                case 704:
                    for (StateChangeListener listener : videoPlayer.mStateChangeListeners) {
                        listener.onBufferingChange(mp, extra);
                    }
                    break;
                // Resets the display mode on every first-frame event; listeners get a second
                // onPlay here only when the first-frame flag is on.
                case 1000:
                    if (videoPlayer.mNeedEchoFirstFrame) {
                        for (StateChangeListener listener : videoPlayer.mStateChangeListeners) {
                            listener.onPlay(mp, what, extra);
                        }
                    }
                default:
                    break;
                }
                break;
            }
            // Returning false reports the event as not consumed.
            return false;
        }
    }

    /**
     * Counts every size change, including zero sizes; stop_l resets the count for the next stream.
     */
    class VideoSizeChangedListener implements MediaPlayer.OnVideoSizeChangedListener {
        final VideoPlayer videoPlayer;

        VideoSizeChangedListener(VideoPlayer videoPlayer) {
            this.videoPlayer = videoPlayer;
        }

        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int arg1, int arg2) {
            videoPlayer.mSizeChangedTimes++;
            LetvLog.d(VideoPlayer.TAG, "onVideoSizeChanged width: " + arg1 + " height: " + arg2 + " receive times: "
                    + videoPlayer.mSizeChangedTimes);
            // A size of 0 in either dimension, a picture-in-picture stream, or the product flag
            // skips the display-mode reset.
            if (!videoPlayer.mIgnoreOnVideoSizeChanged && arg1 != 0 && arg2 != 0 && !videoPlayer.mPlayArgs.pip) {
                videoPlayer.changeDisplayMode();
            }
        }
    }

    /**
     * Links the surface lifetime to the player: a new surface may open the player, and a lost
     * surface releases it.
     */
    class SurfaceCallback implements SurfaceHolder.Callback {
        final VideoPlayer videoPlayer;

        SurfaceCallback(VideoPlayer videoPlayer) {
            this.videoPlayer = videoPlayer;
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            LetvLog.d(VideoPlayer.TAG, "surfaceChanged");
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            LetvLog.d(VideoPlayer.TAG, "surfaceCreated");
            // The holder must be stored before openVideo, which returns early while it is null.
            videoPlayer.mSurfaceHolder = holder;
            videoPlayer.openVideo();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            LetvLog.d(VideoPlayer.TAG, "surfaceDestroyed");
            videoPlayer.mSurfaceHolder = null;

            // stop_l keeps mUri and mPlayArgs, so the next surfaceCreated reopens the same stream
            // without resolving it again.
            videoPlayer.stop_l();;
        }
    }

    /**
     * Runs on mHandlerThread so the call to CDEManager.getPlayUrl stays off the thread that called
     * play.
     */
    class EventHandler extends Handler {
        final VideoPlayer videoPlayer;

        public EventHandler(VideoPlayer videoPlayer, Looper looper) {
            super(looper);
            this.videoPlayer = videoPlayer;
        }

        public void handleMessage(Message msg) {
            switch (msg.what) {
            case EVENT_PLAY_P2P:
                Parameters.PlayArgs args = videoPlayer.mPlayArgs;
                // mUri is non-null on a restart, so resolution is skipped and only WHAT_PLAYER is
                // posted.
                if (videoPlayer.mUri == null && args != null) {
                    Uri uri;
                    // A defined stream uses its Uri as given; any other stream passes its Uri
                    // string to CDEManager.getPlayUrl and parses the result.
                    if (args.defined) {
                        uri = args.uri;
                    } else {
                        uri = Uri.parse(videoPlayer.mCdeManager.getPlayUrl(args.uri.toString()));
                    }
                    // The check and the update are done under the same lock that play and stop use
                    // to replace or clear mPlayArgs.
                    synchronized (videoPlayer) {
                        // The args were cleared or replaced while the URL was being built.
                        if (videoPlayer.mPlayArgs != args) {
                            break;
                        }
                        videoPlayer.mUri = uri;
                        videoPlayer.calculateBufferSize();
                    }
                }
                // Hands control back to mHandler's thread, where openVideo builds the player; it
                // returns early if mUri is still null.
                videoPlayer.mHandler.sendEmptyMessage(VideoPlayer.WHAT_PLAYER);
                break;
            }
            
        }
        
    }

    /**
     * Runs the player-side steps on the constructing thread; the message codes are the WHAT_
     * constants at the top.
     */
    class PlayerHandler extends Handler {
        final VideoPlayer videoPlayer;

        private WeakReference<VideoPlayer> mVideoPlayer;

        public PlayerHandler(VideoPlayer videoPlayer, VideoPlayer player) {
            this.videoPlayer = videoPlayer;
            mVideoPlayer = new WeakReference<VideoPlayer>(player);
        }

        @Override
        public void handleMessage(Message msg) {
            // Every message is dropped once the view has been garbage-collected.
            VideoPlayer thiz = mVideoPlayer.get();
            if (thiz == null) {
                return;
            }

            LetvLog.v(VideoPlayer.TAG, "handleMessage: " + msg.what);

            switch (msg.what) {
            case VideoPlayer.WHAT_PLAYER:
                videoPlayer.openVideo();
                break;
            case VideoPlayer.WHAT_PLAYER_ERROR:
                // Restarts are counted on the view; play() resets the count.
                if (thiz.mRestartTimes < VideoPlayer.MAX_RESTART_TIMES) {
                    thiz.mRestartTimes++;
                    sendMessage(obtainMessage(VideoPlayer.WHAT_PLAYER_RESTART, msg.arg1, msg.arg2));
                } else {
                    LetvLog.e(VideoPlayer.TAG, "player restart times reach the max: " + thiz.mRestartTimes);
                    for (StateChangeListener listener : thiz.mStateChangeListeners) {
                        listener.OnStop(thiz.mMediaPlayer, msg.arg1, msg.arg2);
                    }
                    // Listeners get OnStop before stop_l, while mMediaPlayer still refers to the
                    // failed player.
                    thiz.stop_l();
                }
                break;
            // The error codes travel in arg1 and arg2 from the error message to onRestart.
            case VideoPlayer.WHAT_PLAYER_RESTART:
                LetvLog.w(VideoPlayer.TAG, "player-self restart times: " + thiz.mRestartTimes);
                for (StateChangeListener listener : thiz.mStateChangeListeners) {
                    listener.onRestart(thiz.mMediaPlayer, msg.arg1, msg.arg2);
                }
                // play_l keeps mPlayArgs and mUri, so the same stream is reopened.
                thiz.play_l();
                break;
            // Only logs the arrival of the watermark message; no buffer setting is changed here.
            case VideoPlayer.WHAT_BUFFER_WATERMARK_SET:
                LetvLog.d(VideoPlayer.TAG, "set buffer watermark again");
                break;
            }
        }

    }

    /**
     * Argument holders for play and stop.
     */
    public static class Parameters {

        /**
         * defined means uri is already playable: EventHandler uses it as given and
         * calculateBufferSize ignores rate. Otherwise uri goes through CDEManager and rate, in
         * kilobits per second, sizes the buffer. headers go to setDataSource, and pip mutes the
         * player and skips display-mode changes on size events.
         */
        public static class PlayArgs {
            public boolean defined = false;
            public Uri uri;
            public Map<String, String> headers;
            public String rate;
            public String uuid;
            public String cuid;
            public boolean pip;
        }

        /**
         * StopPlayTask runs only when stopDownloadProxy is true and defined is false.
         */
        public static class StopArgs {
            public boolean defined = false;

            public boolean stopDownloadProxy;
        }
    }

    /**
     * Callbacks for stream events; they come from MediaPlayer callbacks or from PlayerHandler, so
     * implementations must not assume one thread.
     */
    public interface StateChangeListener {
        void OnBufferingStart(MediaPlayer mp, int what, int extra);
        void OnBufferingEnd(MediaPlayer mp, int what, int extra);
        void onBufferingChange(MediaPlayer mp, int percent);

        void OnStop(MediaPlayer mp, int what, int extra);

        void onRestart(MediaPlayer mp, int what, int extra);

        void onPlay(MediaPlayer mediaPlayer, int what, int extra);

        void onCompletion(MediaPlayer mp);
    }

    /**
     * Runs CDEManager.stopPlay on an AsyncTask worker thread so stop and stop_l return without
     * waiting for it.
     */
    class StopPlayTask extends AsyncTask<String, Void, Void> {
        final VideoPlayer videoPlayer;

        StopPlayTask(VideoPlayer videoPlayer) {
            super();
            this.videoPlayer = videoPlayer;
        }

        @Override
        protected Void doInBackground(String... params) {
            videoPlayer.mCdeManager.stopPlay();
            return null;
        }
    }

}
