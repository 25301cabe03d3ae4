/*
 * Plays a live TV stream in a SurfaceView by driving an Android MediaPlayer and reporting its
 * progress to registered StateChangeListener objects. play() stores the arguments and queues
 * EVENT_PLAY_P2P on a background HandlerThread, which builds the final Uri through CDEManager
 * unless the caller supplied it directly. That thread then posts MSG_OPEN_VIDEO to MyHandler,
 * which runs on the thread that constructed the view and calls openVideo() once both a Uri and a
 * surface exist. MediaPlayer callbacks update mCurrentState and notify listeners. Errors are
 * coalesced into one delayed MSG_ERROR that either restarts through play_l() or stops through
 * stop_l().
 */
package com.renmetor.livetv.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.badoo.mobile.util.WeakHandler;
import com.renmetor.launcher.cde.CDEManager;
import com.renmetor.launcher.util.ProductUtil;
import com.renmetor.lib.common.PerfUtil;
import com.renmetor.livetv.porting.HelperInstance;
import com.renmetor.livetv.porting.MediaPlayerInterface;
import com.altetro.alibs.debug.Logx;
import com.altetro.live.data.StreamData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements Handler.Callback so that the background event thread's WeakHandler can deliver
 * EVENT_PLAY_P2P back to this view's handleMessage(Message).
 */
public class QspVideoPlayer extends SurfaceView implements Handler.Callback {
    /**********************************************************************/

    private static final String TAG = QspVideoPlayer.class.getSimpleName();

    /**
     * Maps PixelFormat constants to readable names, used only when surfaceChanged logs its format;
     * a format missing from the map logs as null.
     */
    static Map<Integer, String> pixelFormatMap;

    static {
        pixelFormatMap = new HashMap<Integer, String>();
        pixelFormatMap.put(PixelFormat.UNKNOWN, "UNKNOWN");
        pixelFormatMap.put(PixelFormat.TRANSLUCENT, "TRANSLUCENT");
        pixelFormatMap.put(PixelFormat.TRANSPARENT, "TRANSPARENT");
        pixelFormatMap.put(PixelFormat.OPAQUE, "OPAQUE");
        pixelFormatMap.put(PixelFormat.RGBA_8888, "RGBA_8888");
        pixelFormatMap.put(PixelFormat.RGBX_8888, "RGBX_8888");
        pixelFormatMap.put(PixelFormat.RGB_888, "RGB_888");
        pixelFormatMap.put(PixelFormat.RGB_565, "RGB_565");
        pixelFormatMap.put(PixelFormat.RGBA_5551, "RGBA_5551");
        pixelFormatMap.put(PixelFormat.RGBA_4444, "RGBA_4444");
        pixelFormatMap.put(PixelFormat.A_8, "A_8");
        pixelFormatMap.put(PixelFormat.L_8, "L_8");
        pixelFormatMap.put(PixelFormat.LA_88, "LA_88");
        pixelFormatMap.put(PixelFormat.RGB_332, "RGB_332");
        pixelFormatMap.put(PixelFormat.YCbCr_422_SP, "YCbCr_422_SP");
        pixelFormatMap.put(PixelFormat.YCbCr_420_SP, "YCbCr_420_SP");
        pixelFormatMap.put(PixelFormat.YCbCr_422_I, "YCbCr_422_I");
        pixelFormatMap.put(PixelFormat.JPEG, "JPEG");
    }

    private Context mContext;

    private int mTerminalID;

    private boolean mNeedSetBufferSize;

    /** Indicates that the {@link MediaPlayer} needs to record the buffer watermark. */
    private boolean mNeedSetBufferWatermark;

    /**
     * Indicates that the client needs to echo
     * {@link StateChangeListener#onPlay(android.media.MediaPlayer, int, int)} when receiving
     * first frame decoded message.
     */
    private boolean mNeedEchoFirstFrame;

    private boolean mNeedFirstSizeChange;

    /** Inner Handler and associate Handler interface */
    private WeakHandler mEventHandler;

    /** Inner Handler and associate Handler interface */
    private MyHandler mHandler;
    /**
     * Recreated in onAttachedToWindow after onDetachedFromWindow has quit it, so the view can be
     * detached and reattached.
     */
    private HandlerThread mHandlerThread;
    private boolean mHandlerThreadQuit = false;

    /**
     * Applies the display mode to the current MediaPlayer and surface in changeDisplayMode.
     */
    private MediaPlayerInterface mHelper;

    private int mMinSize = 512 * 1024;
    private int mMaxSize = mMinSize * 3;

    /**
     * used to record the player restart times
     */
    private int mRestartTimes = 0;

    /**
     * Indicates the current player state:
     * -1 error, 0 idle, 1 preparing, 2 prepared, 3 playing, 5 playback completed.
     */
    private int mCurrentState = 0;

    /**
     * Read from ProductUtil.enterChannel in init; when true, onVideoSizeChanged never calls
     * changeDisplayMode.
     */
    private boolean mIgnoreOnVideoSizeChanged;

    /**
     * When true, onMeasure reports a size one pixel smaller than the measure spec in each
     * dimension.
     */
    private boolean mNeedMeasure;

    private SurfaceHolder mSurfaceHolder;

    /**
     * Stays null until the event thread resolves it from mPlayArgs; openVideo returns early while
     * it is null.
     */
    private Uri mUri;

    /**
     * Shared between the calling thread and the event thread; play, stop and handleMessage read
     * and write it together with mUri under synchronized(this).
     */
    private Parameters.PlayArgs mPlayArgs;

    /**
     * Read by stop_l to decide whether to stop the download proxy; play() clears it so a restart
     * does not stop the proxy.
     */
    private Parameters.StopArgs mStopArgs;

    private List<StateChangeListener> mStateChangeListeners;
    /*********************************************************************/

    private CDEManager mCdeManager;

    /**
     * Counts onVideoSizeChanged calls since the last stop_l, which resets it to 0; it is only
     * logged.
     */
    private int mSizeChangedTimes = 0;
    private MediaPlayer mMediaPlayer;

    /**
     * Only handled by this class's handleMessage on the event thread; MyHandler codes belong to a
     * separate Handler, so the overlapping value 2 does not clash.
     */
    private final int EVENT_PLAY_P2P = 2;

    public QspVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public QspVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public QspVideoPlayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Shared by all three constructors, so every instance gets the surface callback, both handlers
     * and the product flags before it can be used.
     */
    private void init(Context context) {

        mContext = context;
        mCurrentState = 0;

        setFocusable(false);
        setFocusableInTouchMode(false);

        // Registering the callback lets surfaceCreated retry openVideo when a play request arrived
        // before the surface existed.
        getHolder().addCallback(mSHCallback);

        // MyHandler uses the no-argument Handler constructor, so it binds to the looper of the
        // constructing thread, and openVideo and the listener callbacks run there.
        mHandler = new MyHandler(this);
        mHelper = HelperInstance.getInstance().getHelper();
        mStateChangeListeners = new ArrayList<StateChangeListener>();

        mNeedMeasure = ProductUtil.resizeVideo(context);
        mTerminalID = ProductUtil.terminalID(context);
        mNeedSetBufferSize = ProductUtil.resizeBuffer(context);
        mNeedSetBufferWatermark = ProductUtil.checkBuffer(context);
        mNeedEchoFirstFrame = ProductUtil.firstFrame(context);
        mIgnoreOnVideoSizeChanged = ProductUtil.enterChannel(context);
        mNeedFirstSizeChange = ProductUtil.firstVideoSizeChange(context);

        // A separate background thread carries EVENT_PLAY_P2P, so URL building through mCdeManager
        // does not run on the constructing thread.
        mHandlerThread = new HandlerThread("event handler thread",
            Process.THREAD_PRIORITY_BACKGROUND);
        mHandlerThread.start();
        mEventHandler = new WeakHandler(mHandlerThread.getLooper(), this);

        mCdeManager = CDEManager.getInstance(mContext);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the event thread only if onDetachedFromWindow quit it; the first attach reuses
        // the thread started in init.
        if (mHandlerThreadQuit) {
            mHandlerThread = new HandlerThread("event handler thread",
                Process.THREAD_PRIORITY_BACKGROUND);
            mHandlerThread.start();
            mEventHandler = new WeakHandler(mHandlerThread.getLooper(), this);
            mHandlerThreadQuit = false;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Quitting the looper drops any pending EVENT_PLAY_P2P; the flag tells the next attach to
        // build a new thread and handler.
        mHandlerThread.quit();
        mHandlerThreadQuit = true;
        super.onDetachedFromWindow();
    }

    /**
     * Runs on the event thread. It turns mPlayArgs into mUri and then asks MyHandler to open the
     * video. It returns false so the WeakHandler's own handling still applies.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case EVENT_PLAY_P2P:
                Parameters.PlayArgs args = mPlayArgs;
                // If mUri is already set, or no args are pending, the URL is not rebuilt and only
                // the open request below is sent.
                if (mUri == null && args != null) {
                    Uri uri;
                    // Caller-defined args bypass mCdeManager and are played exactly as given.
                    if (args.defined) {
                        uri = args.uri;
                    } else {
                        if (args.shift < 0) {
                            // A negative shift is appended to the stream URL, e.g. shift -3600
                            // gives "<uri>&timeshift=-3600" before getPlayUrl maps it with the
                            // station.
                            uri = Uri.parse(mCdeManager.getPlayUrl(
                                args.uri.toString() + "&timeshift="
                                    + args.shift,
                                args.station));
                        } else {
                            uri = Uri.parse(mCdeManager.getPlayUrl(
                                args.uri.toString(), args.station));
                        }
                    }
                    // The comparison uses the args captured before building the URL, so a stop()
                    // or new play() in between wins and the stale Uri is dropped.
                    synchronized (this) {
                        // The args were cleared or replaced while the URL was being built.
                        if (mPlayArgs != args) {
                            // Leaves the switch, so no MSG_OPEN_VIDEO is sent for the superseded
                            // request.
                            break;
                        }
                        mUri = uri;
                    }
                    calculateBufferSize();
                }
                // Removing any queued open first ensures a single pending MSG_OPEN_VIDEO, even
                // when play() is called repeatedly.
                mHandler.removeMessages(MyHandler.MSG_OPEN_VIDEO);
                mHandler.sendEmptyMessage(MyHandler.MSG_OPEN_VIDEO);
                break;
        }
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Example: a 1920x1080 exact spec is measured as 1919x1079. The parent's measurement is
        // overwritten only when the product flag asks for it.
        if (mNeedMeasure) {
            int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
            int measureHeigt = MeasureSpec.getSize(heightMeasureSpec);
            setMeasuredDimension(measureWidth - 1, measureHeigt - 1);
        }
    }

    public void addStateChangeListener(StateChangeListener l) {
        // Adding the same listener twice has no effect, so it receives each callback once.
        if (!mStateChangeListeners.contains(l)) {
            mStateChangeListeners.add(l);
        }
    }

    public void removeStateChangeListener(StateChangeListener l) {
        mStateChangeListeners.remove(l);
    }

    /**
     * Called after the first decoded frame (info 1000) and on non-zero size changes. It passes the
     * current player, which may be null after release.
     */
    public void changeDisplayMode() {
        MediaPlayerInterface.Parameters args = new MediaPlayerInterface.Parameters();
        args.context = mContext;
        args.player = mMediaPlayer;
        args.surfaceView = this;
        mHelper.setDisplayMode(args, "pref_key_display_mode"); //$NON-NLS$
    }

    /**
     * True for preparing (1), prepared (2), playing (3) and completed (5); false with no player,
     * in error (-1) or idle (0).
     */
    public boolean isAlive() {
        return mMediaPlayer != null && mCurrentState != -1
            && mCurrentState != 0;
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    /**
     * Like isAlive but also excludes preparing, so isPlaying never queries a MediaPlayer that has
     * not finished prepareAsync.
     */
    private boolean isInPlaybackState() {
        return mMediaPlayer != null && mCurrentState != -1
            && mCurrentState != 0 && mCurrentState != 1;
    }

    /**
     * The fields are reset under the lock so the event thread sees the new args with a null Uri
     * and a zero restart count before play_l queues work.
     */
    public void play(Parameters.PlayArgs playArgs) {
        Logx.d(TAG, "play(playArgs)");
        synchronized (this) {
            mPlayArgs = playArgs;
            mStopArgs = null;
            mRestartTimes = 0;
            mUri = null;
        }
        play_l();
    }

    /**
     * Also used for self-restarts. It keeps mPlayArgs and mUri, so a restart reuses the already
     * resolved Uri without rebuilding it.
     */
    private void play_l() {
        Logx.d(TAG, "play_l()");
        setVisibility(View.VISIBLE);
        stop_l();
        mEventHandler.removeMessages(EVENT_PLAY_P2P);
        mEventHandler.sendEmptyMessage(EVENT_PLAY_P2P);
    }

    public void pause() {
        Logx.d(TAG, "pause");
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
        }
    }

    public void start() {
        Logx.d(TAG, "start");
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
        }
    }

    /**
     * mStopArgs is set before stop_l so that the proxy decision in stop_l uses these arguments;
     * the args are cleared afterwards under the lock.
     */
    public void stop(Parameters.StopArgs stopArgs) {
        Logx.d(TAG, "stop in");
        mStopArgs = stopArgs;
        stop_l();
        synchronized (this) {
            mPlayArgs = null;
            mUri = null;
        }
        Logx.d(TAG, "stop out");
    }

    /**
     * Removing the pending messages first stops a queued open, error or restart from bringing the
     * player back after the release below.
     */
    public void stop_l() {
        Logx.d(TAG, "stop_l()");
        mEventHandler.removeMessages(EVENT_PLAY_P2P);
        mHandler.removeMessages(MyHandler.MSG_OPEN_VIDEO);
        mHandler.removeMessages(MyHandler.MSG_SET_BUFFER_AGAIN);
        mHandler.removeMessages(MyHandler.MSG_ERROR);
        mHandler.removeMessages(MyHandler.MSG_ERROR_SELF);

        release();
        // The download proxy is stopped only when the caller asked for it and the stop is not
        // marked as customised, and only on an AsyncTask thread.
        if (mStopArgs != null && mStopArgs.stopDownloadProxy && !mStopArgs.defined) {
            Logx.d(TAG, "stop download proxy ==== ");
            // background thread
            new StopPlayTask().execute();
        }

        // Back to idle (0), so isAlive and isPlaying report false until openVideo runs again.
        mSizeChangedTimes = 0;
        mCurrentState = 0;
    }

    private void calculateBufferSize() {
        Logx.d(TAG, "calculateBufferSize()");
    }

    public static class Parameters {
        /**
         * Built by the caller and passed to play(). Only the event thread and openVideo read it.
         */
        public static class PlayArgs {
            public Uri uri;
            public Map<String, String> headers;
            public String rate;
            public boolean defined = false;//表示调用者定义uri直接进行播放，不进行直播处理如超大播放等
            /**
             * Only a negative value is appended to the URL as a timeshift; zero or positive values
             * use the plain stream URL.
             */
            public long shift = 0;
            /**
             * Passed to mCdeManager.getPlayUrl together with the stream URL when defined is false.
             */
            public String station = "-";
            /**
             * When true, openVideo mutes the player and onVideoSizeChanged skips
             * changeDisplayMode.
             */
            public boolean pip;

            PlayArgs(){

            }

            /**
             * The Uri comes from the trimmed tv field; defined becomes true when isCDe is false,
             * so such streams skip URL building.
             */
            PlayArgs(StreamData streamData,boolean isCDe){
                uri = Uri.parse(streamData.tv.trim());
                if (streamData != null) {
                    rate = streamData.rate;
                }
                defined = !isCDe ? true : false;

            }
        }

        /**
         * Passed to stop(). It controls whether stop_l stops the download proxy through
         * mCdeManager.
         */
        public static class StopArgs {
            /**
             * 是否停止下载代理
             */
            public boolean stopDownloadProxy;
            /**
             * 是否受自定义影响
             */
            public boolean defined = false;
            public StopArgs(boolean stopDownloadProxy){
                this.stopDownloadProxy = stopDownloadProxy;
            }

            public StopArgs(boolean stopDownloadProxy,boolean isCustomized){
                this.stopDownloadProxy = stopDownloadProxy;
                this.defined = isCustomized;
            }
        }
    }

    /**
     * onPlay, onCompletion, the buffering callbacks and the restart and stop callbacks are called
     * from the MediaPlayer listeners and MyHandler, on MyHandler's thread.
     */
    public interface StateChangeListener {
        void OnStop(MediaPlayer mp, int what, int extra);

        void onRestart(MediaPlayer mp, int what, int extra);

        void onPlay(MediaPlayer mp, int what, int extra);

        void onCompletion(MediaPlayer mp);

        void OnBufferingStart(MediaPlayer mp, int what, int extra);

        void onBufferingChange(MediaPlayer mp, int extra);

        void OnBufferingEnd(MediaPlayer mp, int what, int extra);
    }
    /*********************************************************************/

    private void release() {
        // Does nothing when no player exists, so repeated stop_l calls are harmless. Audio focus
        // is abandoned only when a player was actually released.
        Logx.d(TAG, "release()");
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
            ((AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE))
                .abandonAudioFocus(null);
        }
    }

    /**
     * Posted from the event thread through MSG_OPEN_VIDEO and called directly from surfaceCreated;
     * whichever comes second finds both prerequisites and opens the player.
     */
    private void openVideo() {
        Logx.d(TAG, "openVideo()");
        // Without a uri or a surface, wait for play() or surfaceCreated(SurfaceHolder);
        // otherwise start playing the live stream immediately
        if (mUri == null || mSurfaceHolder == null) {
            Logx.d(TAG, "not ready for playback just yet, will try again later");
            return;
        }
        if (mMediaPlayer != null) {
            Logx.d(TAG, "player already opened");
            return;
        }

        // Broadcasts a pause command to the music service so background music stops before the
        // stream starts.
        Intent i = new Intent("com.android.music.musicservicecommand"); //$NON-NLS$
        i.putExtra("command", "pause"); //$NON-NLS$
        getContext().sendBroadcast(i);

        // Failing to get audio focus is only logged; playback setup still continues.
        AudioManager am = null;
        try {
            am = (AudioManager) getContext().getSystemService(
                Context.AUDIO_SERVICE);
            am.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        } catch (Exception ex) {
            Logx.w(TAG, "Oh shit, frameworks had trouble!", ex);
        }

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

            // Picture-in-picture players are muted before the data source is set.
            if (mPlayArgs != null && mPlayArgs.pip) {
                mMediaPlayer.setVolume(0f,0f);
            }

            // Uses mPlayArgs without a null check, so stop() between the Uri being set and this
            // call lands in the catch block below.
            mMediaPlayer.setDataSource(getContext(), mUri, mPlayArgs.headers);
            Logx.i(TAG, " setDataSource(" + mUri.toString() + ")");
            mMediaPlayer.prepareAsync();
            Log.i(TAG, Long.toString(System.currentTimeMillis()) + "-prepareAsync()");
            // Preparing (1); onPrepared later moves the state to 2 and then 3.
            mCurrentState = 1;

        }  catch (Exception ex) {
            Logx.w(TAG, "openVideo exception", ex);
            // error occurred, call the error listener
            mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    /**
     * Runs on the constructing thread and handles error recovery, opening the video and the buffer
     * timer.
     */
    private class MyHandler extends Handler {
        static final int MSG_OPEN_VIDEO = 3;
        static final int MSG_SET_BUFFER_AGAIN = 10;
        static final int MSG_ERROR = 1;
        static final int MSG_ERROR_SELF = 2;
        /**
         * The weak reference lets a collected view make queued messages no-ops instead of keeping
         * the view alive.
         */
        private WeakReference<QspVideoPlayer> mVideoPlayer;

        public MyHandler(QspVideoPlayer player) {
            mVideoPlayer = new WeakReference<QspVideoPlayer>(player);
        }

        @Override
        public void handleMessage(Message msg) {
            Logx.v(TAG, "handleMessage(" + msg + ")");
            QspVideoPlayer player = mVideoPlayer.get();
            if (player == null) {
                return;
            }

            switch (msg.what) {
                case MSG_ERROR:
                    // A restart happens only while the counter is negative; play() resets it to 0,
                    // and from 0 the stop branch runs, so listeners get OnStop and the player is
                    // torn down.
                    if (player.mRestartTimes < 0) {
                        player.mRestartTimes++;
                        Message msgErrorSelf = obtainMessage(MSG_ERROR_SELF,
                            msg.arg1, msg.arg2);
                        sendMessage(msgErrorSelf);
                        break;
                    } else {
                        Logx.i(TAG, "player restart times reach the max: "
                            + player.mRestartTimes);
                        for (StateChangeListener l : player.mStateChangeListeners) {
                            l.OnStop(player.mMediaPlayer, msg.arg1, msg.arg2);
                        }
                        player.stop_l();
                        break;
                    }
                case MSG_ERROR_SELF:
                    Logx.w(TAG, "player-self restart times: "
                        + player.mRestartTimes);
                    for (StateChangeListener l : player.mStateChangeListeners) {
                        l.onRestart(player.mMediaPlayer, msg.arg1, msg.arg2);
                    }
                    // play_l stops the failed player and queues EVENT_PLAY_P2P again with the same
                    // args and Uri.
                    player.play_l();
                    break;
                case MSG_OPEN_VIDEO:
                    // Called on the outer instance rather than on the weakly held player.
                    openVideo();
                    break;
                case MSG_SET_BUFFER_AGAIN:
                    Logx.d(TAG, "set buffer watermark again");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Playback starts as soon as preparation ends, so the state passes through 2 to 3 in one
     * callback.
     */
    private MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
        public void onPrepared(MediaPlayer mp) {
            Logx.d(TAG, "onPrepared(" + mp + ")");
            Log.d(PerfUtil.TAG, Long.toString(System.currentTimeMillis()) + "-onPrepared(" + mp + ")");
            mCurrentState = 2;
            mp.start();
            Log.d(PerfUtil.TAG, "mp.start()");
            mCurrentState = 3;

            if (mNeedSetBufferWatermark) {
                // After 15 s MyHandler only logs on MSG_SET_BUFFER_AGAIN; stop_l removes the
                // pending message.
                mHandler.sendEmptyMessageDelayed(MyHandler.MSG_SET_BUFFER_AGAIN, 15000);
            }

            // Listeners always receive onPlay here with what and extra 0; with mNeedEchoFirstFrame
            // they get a second onPlay on the first decoded frame.
            for (StateChangeListener l : mStateChangeListeners) {
                l.onPlay(mp, 0, 0);
            }
        }
    };

    private MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mp) {
            Logx.d(TAG, "onCompletion(" + mp + ")");
            Logx.w(TAG, "onCompletion, live stream should nerver call the method");
            mCurrentState = 5;

            for (StateChangeListener l : mStateChangeListeners) {
                l.onCompletion(mp);
            }
        }
    };

    /**
     * Sets the error state and leaves recovery to MyHandler's MSG_ERROR branch.
     */
    private MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Log.e(TAG, "onError(" + mp + ", " + what + ", " + extra + ")");
            mCurrentState = -1;

            // Errors arriving within 500 ms of a pending MSG_ERROR are dropped, so a burst of
            // errors causes one restart or stop decision.
            if (!mHandler.hasMessages(MyHandler.MSG_ERROR)) {
                Message msg = mHandler.obtainMessage(MyHandler.MSG_ERROR,
                    what, extra, mp);
                mHandler.sendMessageDelayed(msg, 500);
            }

            // Returning true tells MediaPlayer the error is handled, so it does not go on to call
            // the completion listener.
            return true;
        }
    };

    private MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            Logx.d(TAG, "onBufferingUpdate(" + mp + ", " + percent + ")");
        }
    };

    private MediaPlayer.OnInfoListener mInfoListener = new MediaPlayer.OnInfoListener() {
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            Log.i(TAG, Long.toString(System.currentTimeMillis()) + "-onInfo(" + mp + ", " + what + ", " + extra);
            // 704: buffering percent changed, 1000: first frame decoded
            switch (what) {
                // Buffering events before prepared are ignored; from state 2 on they fall through
                // into default. Example: buffering start in state 1 is dropped, in state 3 it
                // reaches OnBufferingStart.
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                case 704:
                    if (mCurrentState < 2) {
                        Logx.d(TAG, "unprepared, ignore!");
                        break;
                    }
                default:
                    // The display mode is reapplied on the first decoded frame whether or not
                    // listeners are told about it.
                    if (what == 1000) {
                        changeDisplayMode();
                    }

                    switch (what) {
                        case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                            for (StateChangeListener l : mStateChangeListeners) {
                                l.OnBufferingStart(mp, what, extra);
                            }
                            break;
                        case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                            for (StateChangeListener l : mStateChangeListeners) {
                                l.OnBufferingEnd(mp, what, extra);
                            }
                            break;
                        case 704:
                            for (StateChangeListener l : mStateChangeListeners) {
                                l.onBufferingChange(mp, extra);
                            }
                            break;
                        case 1000:
                            Logx.d(PerfUtil.TAG, "E_EVENT_DECODE_FIRST_FRAME_DONE");
                            if (mNeedEchoFirstFrame) {
                                for (StateChangeListener l : mStateChangeListeners) {
                                    l.onPlay(mp, what, extra);
                                }
                            }
                            break;
                    }
                    break;
            }
            return false;
        }
    };

    /**
     * Each call is counted; only non-zero sizes for a non-PiP stream reapply the display mode.
     */
    private MediaPlayer.OnVideoSizeChangedListener mVideoSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            Logx.d(TAG, "onVideoSizeChanged(" + width + ", " + height + ")");
            mSizeChangedTimes++;
            Logx.v(TAG, "receive times: " + mSizeChangedTimes);

            // A 0x0 report is skipped, and a missing mPlayArgs after stop() also skips it.
            if (!mIgnoreOnVideoSizeChanged && width != 0 && height != 0
                && mPlayArgs != null && !mPlayArgs.pip) {
                changeDisplayMode();
            }
        }
    };

    /**
     * Tracks the surface lifecycle; playback can only exist while mSurfaceHolder is non-null.
     */
    private SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format,
                                   int width, int height) {
            Logx.d(TAG, "surfaceChanged(" + surfaceHolder + ", "
                + pixelFormatMap.get(format) + ", " + width + ", " + height
                + ")");
        }

        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            Logx.d(TAG, "surfaceCreated(" + surfaceHolder + ")");
            // Storing the holder first lets openVideo pass its readiness check if a Uri has
            // already been resolved.
            mSurfaceHolder = surfaceHolder;
            openVideo();
        }

        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            Logx.d(TAG, "surfaceCreated(" + surfaceHolder + ")");
            mSurfaceHolder = null;
            // Losing the surface tears down the player and resets state, but mPlayArgs and mUri
            // stay set, so the next surfaceCreated reopens the same stream.
            stop_l();
        }
    };

    /**
     * Stops the CDEManager playback on an AsyncTask background thread; stop_l starts it only when
     * the stop arguments request it.
     */
    class StopPlayTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            mCdeManager.stopPlay();
            return null;
        }
    }
    /*********************************************************************/

}
