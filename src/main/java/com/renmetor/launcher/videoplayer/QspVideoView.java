/*
 * Plays a URL on this SurfaceView through a QspPlayer and forwards the player's callbacks to one
 * VideoPlayerListener. openVideo asks the music service to pause, requests audio focus, releases
 * any previous player and prepares a new one asynchronously on the current surface. When
 * preparation ends, onPrepared either starts playback or first seeks to a saved position, and
 * onSeekComplete then starts it. While playing, handler message 0 reposts itself to report the
 * position each second. Surface creation reopens the stored URL when isContinue is set, and
 * surface destruction releases the player, so pause followed by a new surface resumes near the
 * saved position.
 */
package com.renmetor.launcher.videoplayer;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.badoo.mobile.util.WeakHandler;
import com.renmetor.launcher.videoplayer.IMediaPlayer.OnBufferingUpdateListener;
import com.renmetor.launcher.videoplayer.IMediaPlayer.OnCompletionListener;
import com.renmetor.launcher.videoplayer.IMediaPlayer.OnFlagErrorListener;
import com.renmetor.launcher.videoplayer.IMediaPlayer.OnInfoListener;
import com.renmetor.launcher.videoplayer.IMediaPlayer.OnPreparedListener;
import com.renmetor.launcher.videoplayer.IMediaPlayer.OnSeekCompleteListener;
import com.renmetor.launcher.videoplayer.IMediaPlayer.OnVideoSizeChangedListener;
import com.renmetor.livetv.porting.HelperInstance;
import com.renmetor.livetv.porting.MediaPlayerInterface;
import com.altetro.alibs.debug.Logx;

public class QspVideoView extends SurfaceView implements SurfaceHolder.Callback,Handler.Callback {
	private static final String TAG=QspVideoView.class.getSimpleName();
	private Context mContext;
	private QspPlayer mMedia;
	public String mUrl;
	public SurfaceHolder mSurfaceHolder=null;
	public boolean isError=false;
	public int mCurrentPosition=0;
	public boolean isContinue=true;
	private VideoPlayerListener mListener;
	private WeakHandler mHandler=new WeakHandler(this);
	private MediaPlayerInterface mHelper;
	public QspVideoView(Context context) {
		super(context);
		mContext=context;
		initVideoView();
	}

	public QspVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext=context;
		initVideoView();
	}

	public QspVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext=context;
		initVideoView();
	}

	
	@Override
	public boolean handleMessage(Message msg) {
		switch(msg.what){
			// Message 0 is the progress loop. It reposts itself only while the player is playing,
			// so it stops on its own once playback pauses or ends; release and stopUpdateProgress
			// drop any pending copy.
			case 0:
				// Report playback progress once per second while playing
				if(mMedia!=null&&mMedia.isPlaying()){
					mListener.onPlaying(mMedia.getCurrentPosition());
					mHandler.sendEmptyMessageDelayed(0, 1000l);
				}
			break;
		}
		return false;
	}

	private void initVideoView() {
		mCurrentPosition=0;
		Logx.d(TAG, "---initVideoView---mCurrentPosition="+mCurrentPosition);
		mHelper=HelperInstance.getInstance().getHelper();
		// Surface callbacks deliver the holder that openVideo later passes to the player, and let
		// surface creation and destruction drive opening and releasing.
		getHolder().addCallback(this);
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
	}
	
	public void setVideoPlayerListener(VideoPlayerListener listener){
		mListener=listener;
	}
	public int getCurrentPosition(){
		return mMedia!=null?mMedia.getCurrentPosition():0;
	}
	public int getDuration(){
		return mMedia!=null?mMedia.getDuration():0;
	}
	
	public void changeDisplayMode(){
		MediaPlayerInterface.Parameters args=new MediaPlayerInterface.Parameters();
		args.context=mContext;
		// A player must already exist, because mMedia is dereferenced without a null check.
		args.player=mMedia.getPlayer();
		args.surfaceView=this;
		mHelper.setDisplayMode(args, "pref_key_video_display_mode");
	}
	
	public int getCurrentStatus(){

		// Reports -1 when no player exists.
		return mMedia!=null?mMedia.getCurrentState():-1;
	}
	
	public void release(){
		Logx.d(TAG, "---release---");
		if(mMedia!=null){
			mMedia.release();
			mMedia=null;
			mHandler.removeMessages(0);
		}
	}
	
	
	public void pause(){
		// Saves the position before pausing, or 0 with no player; a later reopen seeks to this
		// value in onPrepared.
		mCurrentPosition=getCurrentPosition();
		Logx.d(TAG, "----pause-mCurrentPosition="+mCurrentPosition);
		if(mMedia!=null&&mMedia.isPlaying()){
			mMedia.pause();
		}		
	}
	
	public boolean isPlaying(){
		return mMedia!=null?mMedia.isPlaying():false;
	}
	
	/**
	 * With a live player this resumes it and restarts the progress loop. Otherwise it reopens
	 * mUrl, and onPrepared restores mCurrentPosition.
	 */
	public void restart(){
		isError=false;
		Logx.d(TAG, "----restart-mMedia="+mMedia);
		if(mMedia!=null){
			mMedia.start();
			mHandler.sendEmptyMessage(0);
		}else{
			openVideo(mUrl);
		}
	}
	
	public void seekTo(int msec){
		if(mMedia!=null){
			mMedia.seekTo(msec);
		}
	}
	
	public void stopUpdateProgress(){
		mHandler.removeMessages(0);
	}
	

	public void openVideo(String path) {
		Logx.d(TAG,"openVideo path " + path);
		Logx.d(TAG,"openVideo mCurrentPosition=" + mCurrentPosition);
		isError=false;
		Intent i = new Intent("com.android.music.musicservicecommand");
		i.putExtra("command", "pause");
		// The broadcast asks the system music service to pause so its audio does not mix with this
		// video.
		mContext.sendBroadcast(i);
		mUrl=path;		
		try {
			AudioManager audioManager=(AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
			// Failure to get audio focus is ignored and playback still proceeds.
			audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);			
		} catch (Exception e) {
		}
		try {
			// Create a new media player and set the listeners
			release();
			mMedia= new QspPlayer();
			mMedia.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMedia.setScreenOnWhilePlaying(true);
			mMedia.setOnPreparedListener(mOnPreparedListener);
			mMedia.setOnVideoSizeChangedListener(mOnVideoSizeChangedListener);
			mMedia.setOnCompletionListener(mOnCompletionListener);
			mMedia.setOnFlagErrorListener(mOnFlagErrorListener);
			mMedia.setOnInfoListener(mOnInfoListener);
			mMedia.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
			mMedia.setOnSeekCompleteListener(mOnSeekCompleteListener);
			// mSurfaceHolder stays null until surfaceCreated has run.
			mMedia.setDisplay(mSurfaceHolder);
			mMedia.setDataSource(path);
			// Preparation is asynchronous; the result arrives through mOnPreparedListener, or
			// through mOnFlagErrorListener on failure.
			mMedia.prepareAsync();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}
	
	OnBufferingUpdateListener mOnBufferingUpdateListener=new OnBufferingUpdateListener() {
		
		@Override
		public void onBufferingUpdate(IMediaPlayer mp, int percent) {
			if(mListener!=null){
				mListener.onBuffering(percent);
			}
		}
	};
	
	OnFlagErrorListener mOnFlagErrorListener=new OnFlagErrorListener() {
		
		@Override
		public boolean onFlagError(IMediaPlayer mp, int framework_err, int impl_err) {
			// isError stays set until openVideo or restart clears it; returning true reports the
			// error as handled.
			isError=true;
			if(mListener!=null){
				mListener.onError(framework_err,impl_err);
			}
			return true;
		}
	};
	
	OnInfoListener mOnInfoListener=new OnInfoListener() {
		
		@Override
		public boolean onInfo(IMediaPlayer mp, int infoType, int arg2) {
			if(mListener!=null){
				// Only buffering start and end reach the listener; other info types are ignored
				// but still reported as handled.
				switch(infoType){
				case MediaPlayer.MEDIA_INFO_BUFFERING_START:
					mListener.onBufferStart();
					break;
				case MediaPlayer.MEDIA_INFO_BUFFERING_END:
					mListener.onBufferEnd();
					break;
				}				
			}
			return true;
		}
	};
	
	OnPreparedListener mOnPreparedListener=new OnPreparedListener() {
		
		@Override
		public void onPrepared(IMediaPlayer mp) {
			Logx.d(TAG, "---onPrepared--isContinue="+isContinue+";mCurrentPosition="+mCurrentPosition);
			// Playback starts only when a listener is set; without one the prepared player stays
			// idle.
			if(mListener!=null){
				// A saved position makes playback start in onSeekComplete instead. For example,
				// pause at 45000 ms saves 45000; after the surface is recreated the new player
				// seeks to 45000, then starts, and the listener receives onSeekComplete rather
				// than onPrepared. mCurrentPosition is not reset here, so each later reopen seeks
				// to it again until pause updates it.
				if(mCurrentPosition>0){
					mMedia.seekTo(mCurrentPosition);
				}else{
					if(mMedia!=null){
						mMedia.start();
					}					
					mListener.onPrepared();
					mHandler.sendEmptyMessage(0);
				}
				
			}			
		}
	};
	
	private OnCompletionListener mOnCompletionListener=new OnCompletionListener() {
		
		@Override
		public void onCompletion(IMediaPlayer mp) {
			if(mListener!=null){
				mListener.onCompletion();
			}			
		}
	};
	
	
	OnVideoSizeChangedListener mOnVideoSizeChangedListener=new OnVideoSizeChangedListener() {
		
		@Override
		public void onVideoSizeChanged(IMediaPlayer mp, int width, int height) {
		}
	};
	
	OnSeekCompleteListener mOnSeekCompleteListener=new OnSeekCompleteListener() {
		
		@Override
		public void onSeekComplete(IMediaPlayer mp) {
			Logx.d(TAG, "---onSeekComplete--");
			// Every completed seek, including one requested through seekTo, restarts playback and
			// the progress loop, but only when a listener is set.
			if(mListener!=null){
				mMedia.start();
				mHandler.sendEmptyMessage(0);
				mListener.onSeekComplete();
			}
		}
	};
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Logx.d(TAG, "---surfaceCreated--mUrl="+mUrl);
		mSurfaceHolder=holder;
		// The stored URL is reopened only when isContinue is set, so a cleared flag keeps the view
		// idle after a surface returns.
		if(mUrl!=null&&isContinue){
			openVideo(mUrl);
		}
		
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Logx.d(TAG, "---surfaceChanged--width="+width+";height="+height);
		mSurfaceHolder.setFixedSize(width, height);		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Logx.d(TAG, "---surfaceDestroyed--mCurrentPosition="+mCurrentPosition);
		// The position is not saved here, so a resume point exists only if pause ran earlier.
		release();
		
	}
	public interface VideoPlayerListener{
		public void onCompletion();
		public void onBufferStart();
		public void onBuffering(int percent);
		public void onBufferEnd();
		public void onError(int framework_err,int impl_err);
		public void onPrepared();
		public void onSeekComplete();
		public void onPlaying(int currentPostion);
	}	
}
