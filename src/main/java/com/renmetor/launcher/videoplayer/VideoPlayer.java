/*
 * Shows video on a SurfaceView by building a VideoPlayerCore only after the view's surface exists,
 * and releasing it when the surface goes away. surfaceCreated stores the holder. When mUrl is set
 * and mAutoPlay is true, it also calls openVideo, which registers seven listener objects built
 * with this view and starts asynchronous preparation. surfaceDestroyed clears the holder and
 * releases the player, so the player's lifetime follows the surface; restart reopens mUrl once a
 * surface exists again. Progress updates travel as message 0 on mHandler, and the getters return
 * fixed fallback values while no player exists.
 */
package com.renmetor.launcher.videoplayer;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.renmetor.launcher.util.LetvLog;
import com.renmetor.livetv.porting.HelperInstance;
import com.renmetor.livetv.porting.MediaPlayerInterface;
import com.renmetor.livetv.porting.MediaPlayerInterface.Parameters;

public class VideoPlayer extends SurfaceView implements SurfaceHolder.Callback {
	private static final String TAG = "VideoPlayerActivity";
	public String mUrl;
	VideoPlayerCore mPlayer;
	VideoPlayerListener mListener;
	private MediaPlayerInterface mHelper;

	private SurfaceHolder mSurfaceHolder = null;
	public boolean mReady = false;
	/**
	 * pause records the playback position here; openVideo and restart only log it.
	 */
	public int mCurrentPosition = 0;
	/**
	 * When false, surfaceCreated only stores the holder and leaves opening mUrl to restart.
	 */
	public boolean mAutoPlay = true;
	private Context mContext;

 

	public VideoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;
		initView();
	}

	private void initView() {

		mCurrentPosition = 0;
		LetvLog.d(TAG, "---initVideoView---mCurrentPosition=" + mCurrentPosition);
		// The helper comes from a shared instance and is used only by applyDisplayMode, to apply
		// the display mode preference.
		mHelper = HelperInstance.getInstance().getHelper();

		getHolder().addCallback(this);
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// These focus settings let the view take key input as soon as it is built.
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
	}

	public VideoPlayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;

		initView();
	}

	public VideoPlayer(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public final void setListener(VideoPlayerListener listener) {
		mListener = listener;
	}

	public final int getPosition() {
		// Returns 0 while no player exists, for example before the surface is created or after
		// release.
		return mPlayer != null ? mPlayer.getCurrentPosition() : 0;
	}

	public final int getDuration() {
		return mPlayer != null ? mPlayer.getDuration() : 0;
	}

	/**
	 * A player must exist, because mPlayer is dereferenced without a null check. The helper
	 * receives the context, the underlying media player and this view, plus a preference key
	 * naming the mode setting.
	 */
	public final void applyDisplayMode() {

		Parameters parameters = new Parameters();
		parameters.context = mContext;
		parameters.player = mPlayer.getMediaPlayer();
		parameters.surfaceView = this;
		mHelper.setDisplayMode(parameters, "pref_key_video_display_mode");
	}

	public final int getVideoWidth() {

		// Returns -1 rather than 0 for "no player", unlike getPosition and getDuration.
		return mPlayer != null ? mPlayer.getVideoWidth() : -1;
	}

	public final void release() {

		LetvLog.d(TAG, "---release---");
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
			// Pending progress messages are dropped only in this branch, after the player is gone.
			mHandler.removeMessages(0);
		}
	}

	public final void pause() {
		// The position is read before pausing so it records where playback stopped; with no player
		// it becomes 0.
		mCurrentPosition = getPosition();
		LetvLog.d(TAG, "----pause-mCurrentPosition=" + mCurrentPosition);
		if ((mPlayer != null) && mPlayer.isPlaying()) {
			mPlayer.pause();
		}

	}

	public final boolean isPlaying() {
		return mPlayer != null ? mPlayer.isPlaying() : false;
	}

	/**
	 * If a player still exists, it resumes and progress updates (message 0) start again. Otherwise
	 * mUrl is reopened from scratch if a surface exists; mCurrentPosition is not applied either way.
	 */
	public final void restart() {
		mReady = false;
		LetvLog.d(TAG, "----restart-mMedia=" + mPlayer);
		if (mPlayer != null) {
			mPlayer.start();
			mHandler.sendEmptyMessage(0);
		} else if (mSurfaceHolder != null) {
			openVideo(mUrl);
		}
	}

	public final void seekTo(int position) {

		if (mPlayer != null) {
			mPlayer.seekTo(position);
		}
	}

	public final void cancelProgressUpdates() {
		mHandler.removeMessages(0);
	}

	/**
	 * ProgressHandler receives this view; message 0 is the progress-update message that restart
	 * sends and that release and cancelProgressUpdates remove.
	 */
	Handler mHandler = new ProgressHandler(this);

	private void openVideo(String path) {
		LetvLog.d(TAG, "openVideo path " + path);
		LetvLog.d(TAG, "openVideo mCurrentPosition=" + mCurrentPosition);
		mReady = false;
		// Broadcasts a pause command to the music service so other audio stops before this player
		// starts.
		Intent i = new Intent("com.android.music.musicservicecommand");
		i.putExtra("command", "pause");
		mContext.sendBroadcast(i);

		mUrl = path;
		try {
			// Focus is requested with no listener, so focus-loss events are not received. Any
			// exception is swallowed, so a failed request does not stop the video from opening.
			AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
			am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		} catch (Exception e) {
		}
		try {
			// Every listener is attached before setDataSource and prepareAsync, so prepare, error
			// and size events fired during preparation reach this view's callbacks.
			mPlayer = new VideoPlayerCore();
			mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mPlayer.setScreenOnWhilePlaying(true);
			mPlayer.setOnBufferingUpdateListener(mBufferCallback);
			mPlayer.setOnVideoSizeChangedListener(mSizeCallback);
			mPlayer.setOnInfoListener(mInfoCallback);
			mPlayer.setOnCompletionListener(mCompletionCallback);
			mPlayer.setOnPreparedListener(mPreparedCallback);
			mPlayer.setOnErrorListener(mErrorCallback);
			mPlayer.setOnSeekCompleteListener(mSeekCallback);
			mPlayer.setDisplay(mSurfaceHolder);
			mPlayer.setDataSource(path);
			// prepareAsync returns at once; readiness is reported later through mPreparedCallback.
			mPlayer.prepareAsync();

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Each callback object holds this view so that player events can reach its state.
	 */
	private OnErrorListener mErrorCallback = new ErrorListenerImpl(this);
	private OnCompletionListener mCompletionCallback = new CompletionListenerImpl(this);
	private OnPreparedListener mPreparedCallback = new PreparedListenerImpl(this);
	private OnBufferUpdateListener mBufferCallback = new BufferUpdateListenerImpl(this);
	private OnInfoListener mInfoCallback = new InfoListenerImpl(this);
	private OnVideoSizeListener mSizeCallback = new VideoSizeListenerImpl(this);
	private OnSeekCompleteListener mSeekCallback = new SeekCompleteListenerImpl(this);

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		LetvLog.d(TAG, "---surfaceCreated--mUrl=" + mUrl);
		mSurfaceHolder = holder;
		// With no URL set, or with mAutoPlay false, only the holder is kept for a later restart.
		if (mUrl != null && mAutoPlay) {
			openVideo(mUrl);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

		LetvLog.d(TAG, "---surfaceChanged--width=" + width + ";height=" + height);
		// Fixes the holder's buffer to the size the surface reports, for example 1920 by 1080.
		mSurfaceHolder.setFixedSize(width, height);

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		LetvLog.d(TAG, "---surfaceDestroyed--mCurrentPosition=" + mCurrentPosition);
		// After this, the player is rebuilt through openVideo once a surface exists again.
		mSurfaceHolder = null;
		release();
	}
}
