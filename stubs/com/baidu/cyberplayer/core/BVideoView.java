/*
 * Stand-in for the Baidu CyberPlayer view com.baidu.cyberplayer.core.BVideoView: a small working
 * replacement, not the vendor's code. It plays through android.media.MediaPlayer on its own
 * SurfaceView and offers only the members the launcher calls. The native-library directory, the
 * access keys, the decode mode and the cache overlay have no effect beyond being remembered.
 */
package com.baidu.cyberplayer.core;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Video view with the CyberPlayer call shape: set a path, start, and hear back through the
 * listener interfaces below. Info codes are MediaPlayer's (701 buffering start, 702 buffering
 * end). The player is opened once both a path and a surface exist; start() before the player is
 * prepared makes it start as soon as it is.
 */
public class BVideoView extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "BVideoView";

    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_COMPLETED = 5;

    private static String sNativeLibsDirectory;
    private static String sAccessKey;
    private static String sSecretKey;

    private MediaPlayer mMediaPlayer;
    private SurfaceHolder mSurfaceHolder;
    private String mPath;
    private int mState = STATE_IDLE;
    private boolean mStartWhenPrepared;
    private int mDecodeMode;
    private boolean mShowCacheInfo;
    /** MediaPlayer scaling mode: 1 fit, 2 fit with cropping. */
    private int mScalingMode = MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT;

    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnErrorListener mOnErrorListener;
    private OnInfoListener mOnInfoListener;
    private OnSeekCompleteListener mOnSeekCompleteListener;
    private OnPlayingBufferCacheListener mOnPlayingBufferCacheListener;

    public BVideoView(Context context) {
        super(context);
        init();
    }

    public BVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        getHolder().addCallback(this);
        setFocusable(false);
    }

    /** Remembers where the decoder libraries were unpacked; MediaPlayer needs none. */
    public static void setNativeLibsDirectory(String path) {
        sNativeLibsDirectory = path;
    }

    /** Remembers the access key pair; the stand-in authenticates nothing. */
    public static void setAKSK(String ak, String sk) {
        sAccessKey = ak;
        sSecretKey = sk;
    }

    public void setDecodeMode(int mode) {
        mDecodeMode = mode;
    }

    public void showCacheInfo(boolean show) {
        mShowCacheInfo = show;
    }

    /**
     * 1 fits the video in the view, 2 fills the view and crops; other values are ignored. Applied
     * at once when the player is prepared, otherwise when it becomes prepared.
     */
    public void setVideoScalingMode(int mode) {
        if (mode != MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT
                && mode != MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING) {
            return;
        }
        mScalingMode = mode;
        if (mMediaPlayer != null && isInPlaybackState()) {
            try {
                mMediaPlayer.setVideoScalingMode(mode);
            } catch (IllegalStateException e) {
                Log.w(TAG, "setVideoScalingMode", e);
            }
        }
    }

    /** Replaces the source: any current playback is released and the new path is opened. */
    public void setVideoPath(String path) {
        mPath = path;
        mStartWhenPrepared = false;
        openVideo();
    }

    public void start() {
        if (mMediaPlayer != null && isInPlaybackState()) {
            mMediaPlayer.start();
            mState = STATE_PLAYING;
        }
        mStartWhenPrepared = true;
    }

    /** Continues a paused or seek-held playback. */
    public void resume() {
        start();
    }

    /**
     * Stops and drops the source, so a new surface does not reopen it. A playback that was asked
     * for ends with onCompletion, as the player's stop does.
     */
    public void stopPlayback() {
        boolean asked = mPath != null || mMediaPlayer != null;
        mStartWhenPrepared = false;
        mPath = null;
        release();
        if (asked && mOnCompletionListener != null) {
            mOnCompletionListener.onCompletion();
        }
    }

    public boolean isPlaying() {
        return mMediaPlayer != null && isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    public int getVideoWidth() {
        return mMediaPlayer != null && isInPlaybackState() ? mMediaPlayer.getVideoWidth() : 0;
    }

    public int getVideoHeight() {
        return mMediaPlayer != null && isInPlaybackState() ? mMediaPlayer.getVideoHeight() : 0;
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    public void setOnErrorListener(OnErrorListener l) {
        mOnErrorListener = l;
    }

    public void setOnInfoListener(OnInfoListener l) {
        mOnInfoListener = l;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener l) {
        mOnSeekCompleteListener = l;
    }

    public void setOnPlayingBufferCacheListener(OnPlayingBufferCacheListener l) {
        mOnPlayingBufferCacheListener = l;
    }

    private boolean isInPlaybackState() {
        return mState != STATE_ERROR && mState != STATE_IDLE && mState != STATE_PREPARING;
    }

    private void openVideo() {
        release();
        if (mPath == null) {
            return;
        }
        if (mSurfaceHolder == null) {
            // surfaceCreated opens it
            return;
        }
        try {
            MediaPlayer mp = new MediaPlayer();
            mMediaPlayer = mp;
            mp.setOnPreparedListener(mPreparedListener);
            mp.setOnCompletionListener(mCompletionListener);
            mp.setOnErrorListener(mErrorListener);
            mp.setOnInfoListener(mInfoListener);
            mp.setOnSeekCompleteListener(mSeekCompleteListener);
            mp.setOnBufferingUpdateListener(mBufferingUpdateListener);
            Uri uri = Uri.parse(mPath);
            if (uri.getScheme() == null) {
                mp.setDataSource(mPath);
            } else {
                mp.setDataSource(getContext(), uri);
            }
            mp.setDisplay(mSurfaceHolder);
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mp.setScreenOnWhilePlaying(true);
            mp.prepareAsync();
            mState = STATE_PREPARING;
        } catch (Exception e) {
            Log.w(TAG, "Unable to open " + mPath, e);
            mState = STATE_ERROR;
            mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private void release() {
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.reset();
            } catch (IllegalStateException e) {
                Log.w(TAG, "reset", e);
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mState = STATE_IDLE;
    }

    private final MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            mState = STATE_PREPARED;
            try {
                mp.setVideoScalingMode(mScalingMode);
            } catch (IllegalStateException e) {
                Log.w(TAG, "setVideoScalingMode", e);
            }
            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared();
            }
            if (mStartWhenPrepared && mMediaPlayer == mp) {
                mp.start();
                mState = STATE_PLAYING;
            }
        }
    };

    private final MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            mState = STATE_COMPLETED;
            mStartWhenPrepared = false;
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion();
            }
        }
    };

    private final MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Log.w(TAG, "error " + what + "," + extra);
            mState = STATE_ERROR;
            mStartWhenPrepared = false;
            if (mOnErrorListener != null) {
                mOnErrorListener.onError(what, extra);
            }
            // handled here, so MediaPlayer does not also report a completion
            return true;
        }
    };

    private final MediaPlayer.OnInfoListener mInfoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            if (mOnInfoListener != null) {
                return mOnInfoListener.onInfo(what, extra);
            }
            return false;
        }
    };

    private final MediaPlayer.OnSeekCompleteListener mSeekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            if (mOnSeekCompleteListener != null) {
                mOnSeekCompleteListener.onSeekComplete();
            }
        }
    };

    private final MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            if (mOnPlayingBufferCacheListener != null) {
                mOnPlayingBufferCacheListener.onPlayingBufferCache(percent);
            }
        }
    };

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceHolder = holder;
        if (mMediaPlayer == null && mPath != null) {
            openVideo();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        mSurfaceHolder = holder;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceHolder = null;
        release();
    }

    public interface OnPreparedListener {
        void onPrepared();
    }

    public interface OnCompletionListener {
        void onCompletion();
    }

    public interface OnErrorListener {
        boolean onError(int what, int extra);
    }

    public interface OnInfoListener {
        boolean onInfo(int what, int extra);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete();
    }

    public interface OnPlayingBufferCacheListener {
        void onPlayingBufferCache(int percent);
    }
}
