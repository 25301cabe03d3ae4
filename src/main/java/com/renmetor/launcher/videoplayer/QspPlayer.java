package com.renmetor.launcher.videoplayer;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import com.altetro.alibs.debug.Logx;

import java.io.IOException;

/**
 * Plays one source on an android.media.MediaPlayer and keeps track of the player's state, so that
 * calls made in a state where the MediaPlayer does not allow them are skipped instead of failing.
 * The MediaPlayer's callbacks are passed on to the IMediaPlayer listeners with this player as mp.
 * The state numbers follow the MediaPlayer state diagram, from STATE_IDLE (0) to STATE_ERROR (9).
 */
public class QspPlayer implements IMediaPlayer {
	private static final String TAG = QspPlayer.class.getSimpleName();

	public static final int STATE_IDLE = 0;
	public static final int STATE_INITIALIZED = 1;
	public static final int STATE_PREPARING = 2;
	public static final int STATE_PREPARED = 3;
	public static final int STATE_STARTED = 4;
	public static final int STATE_PAUSED = 5;
	public static final int STATE_STOPPED = 6;
	public static final int STATE_PLAYBACK_COMPLETED = 7;
	public static final int STATE_END = 8;
	public static final int STATE_ERROR = 9;

	private final MediaPlayer mPlayer;
	private int mState = STATE_IDLE;

	private OnPreparedListener mOnPreparedListener;
	private OnCompletionListener mOnCompletionListener;
	private OnInfoListener mOnInfoListener;
	private OnFlagErrorListener mOnFlagErrorListener;
	private OnBufferingUpdateListener mOnBufferingUpdateListener;
	private OnSeekCompleteListener mOnSeekCompleteListener;
	private OnVideoSizeChangedListener mOnVideoSizeChangedListener;

	public QspPlayer() {
		mPlayer = new MediaPlayer();
		mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mState = STATE_PREPARED;
				if (mOnPreparedListener != null) {
					mOnPreparedListener.onPrepared(QspPlayer.this);
				}
			}
		});
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// The MediaPlayer also reports completion after an error nobody handled; the error
				// state is kept then.
				if (mState != STATE_ERROR) {
					mState = STATE_PLAYBACK_COMPLETED;
				}
				if (mOnCompletionListener != null) {
					mOnCompletionListener.onCompletion(QspPlayer.this);
				}
			}
		});
		mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				return notifyError(what, extra);
			}
		});
		mPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				if (mOnInfoListener != null) {
					return mOnInfoListener.onInfo(QspPlayer.this, what, extra);
				}
				return false;
			}
		});
		mPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				if (mOnBufferingUpdateListener != null) {
					mOnBufferingUpdateListener.onBufferingUpdate(QspPlayer.this, percent);
				}
			}
		});
		mPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
			@Override
			public void onSeekComplete(MediaPlayer mp) {
				if (mOnSeekCompleteListener != null) {
					mOnSeekCompleteListener.onSeekComplete(QspPlayer.this);
				}
			}
		});
		mPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
			@Override
			public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
				if (mOnVideoSizeChangedListener != null) {
					mOnVideoSizeChangedListener.onVideoSizeChanged(QspPlayer.this, width, height);
				}
			}
		});
	}

	/**
	 * Moves to STATE_ERROR and tells the error listener. The listener's answer is returned, false
	 * when there is none.
	 */
	private boolean notifyError(int what, int extra) {
		Logx.d(TAG, "onError what=" + what + ";extra=" + extra);
		mState = STATE_ERROR;
		if (mOnFlagErrorListener != null) {
			return mOnFlagErrorListener.onFlagError(this, what, extra);
		}
		return false;
	}

	/**
	 * True in the states where the source is prepared: prepared, started, paused and completed.
	 */
	private boolean isInPlaybackState() {
		return mState == STATE_PREPARED || mState == STATE_STARTED || mState == STATE_PAUSED
				|| mState == STATE_PLAYBACK_COMPLETED;
	}

	/**
	 * The underlying MediaPlayer, e.g. for setting the display mode.
	 */
	public MediaPlayer getPlayer() {
		return mPlayer;
	}

	/**
	 * One of the STATE_ constants.
	 */
	public int getCurrentState() {
		return mState;
	}

	public void setAudioStreamType(int streamtype) {
		mPlayer.setAudioStreamType(streamtype);
	}

	public void setScreenOnWhilePlaying(boolean screenOn) {
		mPlayer.setScreenOnWhilePlaying(screenOn);
	}

	public void setDisplay(SurfaceHolder sh) {
		mPlayer.setDisplay(sh);
	}

	/**
	 * Allowed only in STATE_IDLE. A source that cannot be read is reported to the error listener
	 * as MEDIA_ERROR_UNKNOWN / MEDIA_ERROR_IO; the unchecked exceptions of the MediaPlayer are
	 * passed on after the state has become STATE_ERROR.
	 */
	public void setDataSource(String path) throws IllegalArgumentException, SecurityException,
			IllegalStateException {
		if (mState != STATE_IDLE) {
			Logx.d(TAG, "setDataSource ignored in state " + mState);
			return;
		}
		try {
			mPlayer.setDataSource(path);
			mState = STATE_INITIALIZED;
		} catch (IOException e) {
			e.printStackTrace();
			notifyError(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
		} catch (RuntimeException e) {
			mState = STATE_ERROR;
			throw e;
		}
	}

	/**
	 * Allowed after setDataSource, and after a stop. Otherwise nothing happens.
	 */
	public void prepareAsync() {
		if (mState != STATE_INITIALIZED && mState != STATE_STOPPED) {
			Logx.d(TAG, "prepareAsync ignored in state " + mState);
			return;
		}
		try {
			mPlayer.prepareAsync();
			mState = STATE_PREPARING;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			mState = STATE_ERROR;
		}
	}

	/**
	 * Allowed once prepared; a start while preparing is left to the prepared callback.
	 */
	public void start() {
		if (!isInPlaybackState()) {
			Logx.d(TAG, "start ignored in state " + mState);
			return;
		}
		mPlayer.start();
		mState = STATE_STARTED;
	}

	public void pause() {
		if (mState != STATE_STARTED && mState != STATE_PAUSED) {
			Logx.d(TAG, "pause ignored in state " + mState);
			return;
		}
		mPlayer.pause();
		mState = STATE_PAUSED;
	}

	public void seekTo(int msec) {
		if (!isInPlaybackState()) {
			Logx.d(TAG, "seekTo ignored in state " + mState);
			return;
		}
		mPlayer.seekTo(msec);
	}

	public boolean isPlaying() {
		return isInPlaybackState() && mPlayer.isPlaying();
	}

	/**
	 * 0 until the source is prepared.
	 */
	public int getCurrentPosition() {
		return isInPlaybackState() ? mPlayer.getCurrentPosition() : 0;
	}

	/**
	 * 0 until the source is prepared.
	 */
	public int getDuration() {
		return isInPlaybackState() ? mPlayer.getDuration() : 0;
	}

	/**
	 * Frees the MediaPlayer. The player cannot be used again afterwards.
	 */
	public void release() {
		if (mState == STATE_END) {
			return;
		}
		mPlayer.release();
		mState = STATE_END;
		mOnPreparedListener = null;
		mOnCompletionListener = null;
		mOnInfoListener = null;
		mOnFlagErrorListener = null;
		mOnBufferingUpdateListener = null;
		mOnSeekCompleteListener = null;
		mOnVideoSizeChangedListener = null;
	}

	public void setOnPreparedListener(OnPreparedListener listener) {
		mOnPreparedListener = listener;
	}

	public void setOnCompletionListener(OnCompletionListener listener) {
		mOnCompletionListener = listener;
	}

	public void setOnInfoListener(OnInfoListener listener) {
		mOnInfoListener = listener;
	}

	public void setOnFlagErrorListener(OnFlagErrorListener listener) {
		mOnFlagErrorListener = listener;
	}

	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
		mOnBufferingUpdateListener = listener;
	}

	public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
		mOnSeekCompleteListener = listener;
	}

	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
		mOnVideoSizeChangedListener = listener;
	}
}
