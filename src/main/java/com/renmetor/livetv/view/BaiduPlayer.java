/*
 * Drives a BVideoView for live playback and turns its callbacks into calls on a single
 * BaiduPlayerListener. play stores the arguments and queues an EVENT_PLAY message on an
 * EventHandler bound to the main looper. When that message runs, it checks the CPU, resolves the
 * source (through CDEManager when the arguments are not marked defined), sets the path and starts
 * playback. Player callbacks update mPlayerStatus and post codes 1 to 6 to a WeakHandler, whose
 * callback is this class's handleMessage. stop cancels any queued or retried play and clears the
 * stored arguments.
 */
package com.renmetor.livetv.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.badoo.mobile.util.WeakHandler;
import com.baidu.cyberplayer.core.BVideoView;
import com.renmetor.launcher.baidu.BaiduCpuSoChecker;
import com.renmetor.launcher.cde.CDEManager;
import com.altetro.alibs.debug.Logx;

import java.lang.ref.WeakReference;

public class BaiduPlayer implements Handler.Callback {

    private Context mContext;
    private BVideoView bVideoView;

    /**
     * Written by play on the caller's thread and read when EVENT_PLAY is handled, so the arguments
     * of the latest play call are the ones used.
     */
    private QspVideoPlayer.Parameters.PlayArgs mPlayArgs;

    /**
     * Moves from IDLE to PREPARING after start() returns, then to PREPARED in onPrepared. It
     * returns to IDLE on completion, on a player error or on a failed start.
     */
    private PLAYER_STATUS mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
    /**
     * Created with this class as its Handler.Callback, so each numbered message posted below
     * arrives in handleMessage.
     */
    private WeakHandler mHandler = new WeakHandler(this);
    private CDEManager mCdeManager;

    /**
     * The only message code EventHandler acts on. Removing it cancels both a pending play and a
     * delayed CPU-check retry.
     */
    private final int EVENT_PLAY = 1;
    private final Object SYNC_Playing = new Object();

    private EventHandler mEventHandler;
    private BaiduPlayerListener mListener;

    public BaiduPlayer(Context context, BVideoView bVideoView) {
        this.mContext = context;
        this.bVideoView = bVideoView;
        // Must run first because it creates mEventHandler and mCdeManager, which play and stop
        // use.
        initBVideoView();
        bVideoView.setDecodeMode(1);
        bVideoView.showCacheInfo(false);
        // The listener fields are initialised before this constructor body runs, so none of them
        // is null here.
        bVideoView.setOnPreparedListener(onPreparedListener);
        bVideoView.setOnErrorListener(onErrorListener);
        bVideoView.setOnPlayingBufferCacheListener(onPlayingBufferCacheListener);
        bVideoView.setOnSeekCompleteListener(onSeekCompleteListener);
        bVideoView.setOnCompletionListener(onCompletionListener);
        bVideoView.setOnInfoListener(onInfoListener);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // With no listener set, the event is logged and dropped.
        if (mListener == null) {
            Logx.d("BaiduPlayer", "---mHandler mListener is null");
            return true;
        }
        // Codes match the senders: 1 prepared, 2 seek complete, 3 completion, 4 and 5 buffering
        // start and end, 6 error from either the player or notifyPlayFailed.
        switch (msg.what) {
            case 1:
                mListener.onPrepared();
                break;
            case 2:
                mListener.onSeekComplete();
                break;
            case 3:
                mListener.onCompletion();
                break;
            case 4:
                mListener.onBufferStart();
                break;
            case 5:
                mListener.onBufferEnd();

                break;
            case 6:
                mListener.onError();
                break;
            default:
                break;
        }
        // Returning false from a Handler.Callback lets the Handler also run its own handleMessage
        // for the same message.
        return false;
    }

    private void initBVideoView() {
        // These are static BVideoView calls made before any playback starts. The native libraries
        // are looked for in the app's files directory.
        BVideoView.setNativeLibsDirectory(mContext.getFilesDir().getAbsolutePath());
        BVideoView.setAKSK("YOUR_BAIDU_AK", "YOUR_BAIDU_SK");
        // Bound to the main looper, so play work runs on the UI thread whichever thread posts the
        // message.
        mEventHandler = new EventHandler(mContext.getMainLooper(), this.mContext);
        mCdeManager = CDEManager.getInstance(mContext);
    }

    /**
     * Only one listener is held, so adding a listener replaces any earlier one.
     */
    public void addBaiduPlayerListener(BaiduPlayerListener listener) {
        this.mListener = listener;
    }

    /**
     * Clears the held listener whatever argument is passed. Later events are then only logged.
     */
    public void removeBaiduPlayerListener(BaiduPlayerListener listener) {
        this.mListener = null;
    }

    /**
     * Reads the display-mode preference, which defaults to "0", and compares it first with two
     * string resources, then with the literals "2", "1" and "0". Only a match on the second
     * resource or on "1" selects cropping. For example, a stored "1" that matches neither resource
     * gives SCALE_TO_FIT_WITH_CROPPING. Any unmatched value keeps SCALE_TO_FIT.
     */
    public void changeDisplayMode() {
        String displayMode = mContext.getSharedPreferences("channel", Context.MODE_PRIVATE).getString("pref_key_display_mode", "0");
        int mode = MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT;
        if (mContext.getString(2131099980).equals(displayMode)) {
            mode = MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT;
        } else if (mContext.getString(2131099981).equals(displayMode)) {
            mode = MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING;
        } else if (displayMode.equals("2")) {
            mode = MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT;
        } else if (displayMode.equals("1")) {
            mode = MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING;
        } else if (displayMode.equals("0")) {
            mode = MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT;
        }
        bVideoView.setVideoScalingMode(mode);
    }

    /**
     * Removing EVENT_PLAY also stops the two-second CPU-check retry loop. Clearing mPlayArgs
     * happens after playback has stopped.
     */
    public void stop() {
        Logx.d("BaiduPlayer", "stop");
        release();
        mEventHandler.removeMessages(EVENT_PLAY);
        mPlayArgs = null;
    }

    public void release() {
        if (bVideoView != null) {
            bVideoView.stopPlayback();
        }
    }

    public PLAYER_STATUS getStatus() {
        return mPlayerStatus;
    }

    /**
     * Reports a failed start the same way as a player error: status goes to IDLE and code 6 is
     * posted.
     */
    private void notifyPlayFailed() {
        mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
        mHandler.sendEmptyMessage(6);
    }

    public boolean isPlaying() {
        return bVideoView.isPlaying();
    }

    /**
     * params and params.uri must be non-null, because the log line dereferences both. The helper
     * thread removes any queued EVENT_PLAY before sending a new one, so repeated calls collapse
     * into one play of the latest arguments. changeDisplayMode runs at once on the caller's
     * thread.
     */
    public void play(QspVideoPlayer.Parameters.PlayArgs params) {
        Logx.d("BaiduPlayer", "play url :" + params.uri.toString());
        this.mPlayArgs = params;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (mEventHandler.hasMessages(EVENT_PLAY)) {
                    mEventHandler.removeMessages(EVENT_PLAY);
                }
                mEventHandler.sendEmptyMessage(EVENT_PLAY);
            }
        }).start();
        changeDisplayMode();
    }

    BVideoView.OnCompletionListener onCompletionListener = new BVideoView.OnCompletionListener() {
        @Override
        public void onCompletion() {
            // Wakes one thread waiting on SYNC_Playing, if there is one, before the status is
            // reset.
            synchronized (SYNC_Playing) {
                SYNC_Playing.notify();
            }
            mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
            mHandler.sendEmptyMessage(3);
        }
    };

    BVideoView.OnSeekCompleteListener onSeekCompleteListener = new BVideoView.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete() {
            // Playback is resumed after the seek, before the listener hears of it.
            bVideoView.resume();
            mHandler.sendEmptyMessage(2);
        }
    };

    BVideoView.OnInfoListener onInfoListener = new BVideoView.OnInfoListener() {
        @Override
        public boolean onInfo(int what, int extra) {
            // Only buffering start and end are forwarded, as codes 4 and 5. Every info is reported
            // as handled by returning true.
            switch (what) {
                // buffering started
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    mHandler.sendEmptyMessage(4);
                    break;
                // buffering ended
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    mHandler.sendEmptyMessage(5);
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    BVideoView.OnPlayingBufferCacheListener onPlayingBufferCacheListener = new BVideoView.OnPlayingBufferCacheListener() {
        @Override
        public void onPlayingBufferCache(int percent) {

        }
    };

    BVideoView.OnErrorListener onErrorListener = new BVideoView.OnErrorListener() {
        @Override
        public boolean onError(int what, int extra) {
            // Releases any waiter on SYNC_Playing, the same as on completion.
            synchronized (SYNC_Playing) {
                SYNC_Playing.notify();
            }
            mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;

            mHandler.sendEmptyMessage(6);
            return false;
        }
    };

    BVideoView.OnPreparedListener onPreparedListener = new BVideoView.OnPreparedListener() {
        @Override
        public void onPrepared() {
            mPlayerStatus = PLAYER_STATUS.PLAYER_PREPARED;
            mHandler.sendEmptyMessage(1);
        }
    };

    public interface BaiduPlayerListener {
        void onPrepared();

        void onSeekComplete();

        void onCompletion();

        void onBufferStart();

        void onBufferEnd();

        void onError();

    }

    public enum PLAYER_STATUS {PLAYER_IDLE, PLAYER_PREPARING, PLAYER_PREPARED};

    /**
     * Holds the context weakly. Once the context is collected, messages are ignored.
     */
    class EventHandler extends Handler {
        private WeakReference<Context> mContext;

        public EventHandler(Looper looper, Context context) {
            super(looper);
            this.mContext = new WeakReference<Context>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            Context context = mContext.get();
            if (context == null) {
                return;
            }
            Logx.d("BaiduPlayer", " EventHandler mEventHandler  ====   ");
            switch (msg.what) {
                case EVENT_PLAY:
                    try {
                        // While the CPU check fails, the play is re-queued every 2*1000 = 2000 ms.
                        // This continues until the check passes or stop removes the message.
                        if (!BaiduCpuSoChecker.checkCpuName()) {
                            Logx.d("BaiduPlayer", "----------checkCpuName false---");
                            mEventHandler.sendEmptyMessageDelayed(EVENT_PLAY, 2*1000);
                            return ;
                        }
                        Logx.d("BaiduPlayer", "------mPlayerStatus=" + mPlayerStatus);
                        String videoSource = null;
                        Uri uriPath = mPlayArgs.uri;
                        // A URI with a scheme is passed as its full string. One without a scheme,
                        // such as the bare path /sdcard/v.mp4, gives only its path.
                        if (uriPath != null) {
                            String scheme = uriPath.getScheme();
                            if (scheme != null) {
                                videoSource = uriPath.toString();
                            } else {
                                videoSource = uriPath.getPath();
                            }
                        }
                        Logx.d("BaiduPlayer", " mPlayArgs.defined = " + mPlayArgs.defined);
                        // A source that is not marked defined is first turned into a playable URL
                        // by CDEManager, using the station.
                        if (mPlayArgs.defined == false) {
                            videoSource = mCdeManager.getPlayUrl(videoSource, mPlayArgs.station);
                        }
                        Logx.d("BaiduPlayer", " setVideoPath url ==== " + videoSource);
                        bVideoView.setVideoPath(videoSource);
                        Logx.d("BaiduPlayer", "play videoSource="+videoSource);
                        bVideoView.start();
                        // Status becomes PREPARING only if start() returns normally, and
                        // onPrepared later moves it to PREPARED. If any exception is thrown, it is
                        // printed, the status is reset to idle and the listener is told of the error.
                        mPlayerStatus = PLAYER_STATUS.PLAYER_PREPARING;
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        notifyPlayFailed();
                    } catch (SecurityException e) {
                        e.printStackTrace();
                        notifyPlayFailed();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        notifyPlayFailed();
                    } catch (Exception e) {
                        e.printStackTrace();
                        notifyPlayFailed();
                    }
                    break;
            }
        }
    }

}
