/*
 * Wraps two playback engines behind one view: mVideoPlayer (a QspVideoPlayer) and mBaiduPlayer
 * drawing into a BVideoView, plus prompt and program-water overlays. The static
 * BaiduPlayerConfigure.useBaiduPlayer flag picks the engine: values 1 or 3 address mBaiduPlayer,
 * and any other value addresses mVideoPlayer. play(PlayArgs) stores the arguments and plays at
 * once if the CDE service is up; otherwise it defers until that service connects. The private
 * play() rewrites the flag from the stored arguments. stop, isAlive, changeDisplayMode and
 * setVideoPlayerVisibilisy then read the same shared flag, so they act on the engine chosen by the
 * latest play.
 */
package com.renmetor.livetv.view;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.cyberplayer.core.BVideoView;
import com.letv.pp.listener.OnServiceConnectionListener;
import com.renmetor.launcher.baidu.BaiduPlayerConfigure;
import com.renmetor.launcher.cde.CDEManager;
import com.renmetor.launcher.cde.OnServiceConnectionListenerHub;
import com.renmetor.lib.alibs.letv.ReportLogUtil;
import com.renmetor.livetv.view.BaiduPlayer.BaiduPlayerListener;
import com.renmetor.livetv.view.BaiduPlayer.PLAYER_STATUS;
import com.renmetor.livetv.view.PromptView.PromptType;
import com.renmetor.livetv.view.QspVideoPlayer.Parameters.PlayArgs;
import com.renmetor.livetv.view.QspVideoPlayer.Parameters.StopArgs;
import com.renmetor.livetv.view.QspVideoPlayer.StateChangeListener;
import com.altetro.alibs.debug.Logx;
import com.altetro.live.data.ChannelData;
import com.altetro.live.data.StreamData;

import java.util.HashMap;
import java.util.Map;

public class TVPlayerController extends FrameLayout{
	private QspVideoPlayer mVideoPlayer;
    private BaiduPlayer mBaiduPlayer;
    private BVideoView mBaiduView;
    private PromptView mPromptView;
    private boolean mPip = false;
	private ProgramWaterView mProgramWater;
	private ReportLogUtil mReportLogUtil; 
	private Context mCon; 
	private LiveTvView mLtv;
	private PlayArgs mPlayArgs;
	private CDEManager mCdeManager;
	
	public TVPlayerController(Context context) {
		super(context);
		init(context);
	}
	
	public TVPlayerController(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public TVPlayerController(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		Logx.d(TAG, "init");
		mCon = context;
		// The controller never takes focus, so key focus stays with other views.
		setFocusable(false);
		setFocusableInTouchMode(false);
		LayoutInflater.from(context).inflate(R.layout.livetv_player_controller, this);
		mPromptView = (PromptView) findViewById(R.id.prompt);
		mProgramWater = (ProgramWaterView) findViewById(R.id.program_water);
		mVideoPlayer = (QspVideoPlayer) findViewById(R.id.player);


		mBaiduView = (BVideoView) findViewById(R.id.baiduview);
		// mBaiduPlayer exists only if the flag is 1 or 3 at construction time. Otherwise it stays
		// null until addBaiduPlayerListener creates it, so callers that dereference it need one of
		// those two paths first.
		if (BaiduPlayerConfigure.useBaiduPlayer == 1 || BaiduPlayerConfigure.useBaiduPlayer == 3) {
			mBaiduPlayer = new BaiduPlayer(mCon, mBaiduView);
		}
		

		mCdeManager = CDEManager.getInstance(context);
		
	}
	public void releaseView(StateChangeListener sl) {
		mProgramWater.releaseView();
	}
	
	public void setLiveTvView(LiveTvView ltv) {
		mLtv = ltv;
	}
	
	public void addStateChangeListener(StateChangeListener l) {
		mVideoPlayer.addStateChangeListener(l);
	}
	
	public void addBaiduPlayerListener(BaiduPlayerListener listener) {
		if (mBaiduPlayer == null) {
			mBaiduPlayer = new BaiduPlayer(mCon, mBaiduView);
		}
		mBaiduPlayer.addBaiduPlayerListener(listener);
	}
	public void removeStateChangeListener(StateChangeListener l) {
		mVideoPlayer.removeStateChangeListener(l);
	}
	
	public void removeBaiduPlayerListener(BaiduPlayerListener listener) {
		if (mBaiduPlayer != null) {
			mBaiduPlayer.removeBaiduPlayerListener(listener);
		}
	}

	
	public void play(final PlayArgs playArgs) {
		Log.i(TAG,Long.toString(System.currentTimeMillis())+"-play() - uri:" + playArgs.uri + " pip: " + mPip 
				+ ";BaiduPlayerConfigure.useBaiduPlayer=" + BaiduPlayerConfigure.useBaiduPlayer);
		// The args are kept in mPlayArgs because the deferred listener and playOnCompletion both
		// read them later.
		mPlayArgs = playArgs;
		mPlayArgs.pip=mPip;
		Map<String, String> streamDescription = new HashMap<String, String>();
		streamDescription.put("stream-type", "HLS"); 
		
		// When the service is not yet connected, the listener reads mPlayArgs only when it fires,
		// so it plays whatever the most recent play(PlayArgs) stored.
		if (mCdeManager.getCDEStatus()) {
			play();
		} else {
			// play once the CDE service is connected
			OnServiceConnectionListenerHub.getInstance().subscribe(new OnServiceConnectionListener() {

				@Override
				public void onServiceConnected() {
					Log.d(TAG,"onServiceConnected()");
					play();
				}

				@Override
				public void onServiceDisconnected() {
				}

			});
		}
	}
	
	private void play() {
		// The shared static flag is overwritten here with 2 or 0, so the check below routes this
		// call to mVideoPlayer. Later stop, isAlive and changeDisplayMode calls see the same
		// value.
		if (mPlayArgs.defined) {
			BaiduPlayerConfigure.useBaiduPlayer = 2;
		} else {
			BaiduPlayerConfigure.useBaiduPlayer = 0;
		}
		
		if (BaiduPlayerConfigure.useBaiduPlayer == 1 || BaiduPlayerConfigure.useBaiduPlayer == 3) {//百度播放内核
			mVideoPlayer.setVisibility(View.GONE);			
			mBaiduView.setVisibility(View.VISIBLE);
			mBaiduPlayer.play(mPlayArgs);
		} else {
			mVideoPlayer.setVisibility(View.VISIBLE);
			mVideoPlayer.play(mPlayArgs);
		}		
		Logx.d(TAG, "play mVideoPlayer.v=" + mVideoPlayer.getVisibility() + ";mBaiduPlayer.v=" + mBaiduView.getVisibility());
	}
	
	public void pause() {
		if (mVideoPlayer != null && mVideoPlayer.isPlaying()) {
			mVideoPlayer.pause();
		}
	}	

	public void start() {
		if(mVideoPlayer!=null) mVideoPlayer.start();
	}
	
	public void stop(StopArgs stopArgs) {
		Logx.d(TAG, "stop() - pip: " + mPip);
		hidePrompt();
		// mVideoPlayer.isPlaying() is evaluated before the player is stopped below, because
		// stopping would make it report false.
		if (mReportLogUtil != null && mVideoPlayer.isPlaying()) {
			mReportLogUtil.endPlay();
		}
			
		// With flag 1 or 3, both engines are stopped and both views hidden. On the other path,
		// mBaiduPlayer is stopped only if it exists and is playing, because it may still be null
		// there.
		if (BaiduPlayerConfigure.useBaiduPlayer == 1 || BaiduPlayerConfigure.useBaiduPlayer == 3) {
			Logx.d(TAG, " stop()");
			mVideoPlayer.stop(stopArgs);
			mVideoPlayer.setVisibility(View.GONE);
			mBaiduPlayer.stop();
			mBaiduView.setVisibility(View.GONE);

		} else {
			mBaiduView.setVisibility(View.GONE);

			if (mBaiduPlayer != null && mBaiduPlayer.isPlaying()) {
				mBaiduPlayer.stop();
			}
			mVideoPlayer.stop(stopArgs);
			mVideoPlayer.setVisibility(View.GONE);
		}
		
	}
	
	public boolean isPlaying() {
		// Reports true if either engine is playing, whichever engine the flag currently selects.
		return (mBaiduPlayer != null && mBaiduPlayer.isPlaying())
				|| (mVideoPlayer != null && mVideoPlayer.isPlaying());
	}

	public PLAYER_STATUS getBaiduPlayerStatus() {
		// Requires mBaiduPlayer to be non-null (see init and addBaiduPlayerListener).
		return mBaiduPlayer.getStatus();
	}
	
	public boolean isAlive() {
		boolean isAlive = true;
		// On the mBaiduPlayer path, liveness means only that the player object exists; on the
		// other path, mVideoPlayer decides.
		if (BaiduPlayerConfigure.useBaiduPlayer == 1 || BaiduPlayerConfigure.useBaiduPlayer == 3) {
			if (mBaiduPlayer == null)
				isAlive = false;
		} else {
			isAlive = mVideoPlayer.isAlive();
		}
		return isAlive;
	}
	
	public void changeDisplayMode() {
		if (BaiduPlayerConfigure.useBaiduPlayer == 1 || BaiduPlayerConfigure.useBaiduPlayer == 3) {
			mBaiduPlayer.changeDisplayMode();
		} else {
			mVideoPlayer.changeDisplayMode();
		}
	}

	public void showPrompt(PromptType type, int message_id) {
		mPromptView.showPrompt(type,message_id);
	}

	public void hidePrompt() {
		mPromptView.hidePrompt();
	}
	
	public void updateProgramWater() {
		mProgramWater.updateWater();
	}
	
	public void hideProgramWaterView() {
		mProgramWater.hideProgramWaterView();
	}
	private static final String TAG = "TVPlayerController";

	/**
	 * Requires an earlier play so that mPlayArgs is set. A non-empty url replaces the stored uri
	 * before any engine restarts. mode 3 forces mBaiduPlayer and mode 2 forces mVideoPlayer; both
	 * dereference mBaiduPlayer. Other non-negative modes only update the uri. A negative mode
	 * follows the shared flag, as stop does.
	 */
	public void playOnCompletion(int mode,String url) {
		Logx.d(TAG, "playOnCompletion useBaiduPlayer= "+ BaiduPlayerConfigure.useBaiduPlayer
				+ ";mode=" + mode + ";mPlayArgs.utp=" + mPlayArgs.defined);
		// The StopArgs carry true and the stored defined value into every mVideoPlayer.stop call
		// in this method.
		StopArgs stop = new StopArgs(true, mPlayArgs.defined);
		if (!TextUtils.isEmpty(url)) {
			mPlayArgs.uri = Uri.parse(url);
		}
		
		if (mode >= 0) {
			if (mode == 3) {
				mVideoPlayer.setVisibility(View.GONE);
				mVideoPlayer.stop(stop);
				mBaiduView.setVisibility(View.VISIBLE);
				mBaiduPlayer.play(mPlayArgs);
			} else if (mode == 2) {
				mBaiduView.setVisibility(View.GONE);
				mBaiduPlayer.stop();
				mVideoPlayer.setVisibility(View.VISIBLE);
				mVideoPlayer.play(mPlayArgs);
			}

		} else {
			if (BaiduPlayerConfigure.useBaiduPlayer == 1 || BaiduPlayerConfigure.useBaiduPlayer == 3) {
				mVideoPlayer.setVisibility(View.GONE);
				mVideoPlayer.stop(stop);
				mBaiduView.setVisibility(View.VISIBLE);
				mBaiduPlayer.play(mPlayArgs);
				
			} else {
				mBaiduView.setVisibility(View.GONE);
				if (mBaiduPlayer != null && mBaiduPlayer.isPlaying()) {
					mBaiduPlayer.stop();
				}
				mVideoPlayer.setVisibility(View.VISIBLE);
				mVideoPlayer.play(mPlayArgs);
			}
		}
		Logx.d(TAG, "playOnCompletion mVideoPlayer.v=" + mVideoPlayer.getVisibility() + ";mBaiduPlayer.v=" + mBaiduView.getVisibility());
	}
	
	public void setVideoPlayerVisibilisy(int value) {
		// Only the view of the engine the flag selects is changed; the other engine's view keeps
		// its visibility.
		if (BaiduPlayerConfigure.useBaiduPlayer == 1 || BaiduPlayerConfigure.useBaiduPlayer == 3) {
			mBaiduView.setVisibility(value);
			
		} else {
			mVideoPlayer.setVisibility(value);
		}
	}
	
	public void updateLoadingSpeed(int percent) {
		mPromptView.updateLoadingSpeed(percent);
	}

	public void play(ChannelData targetChannel, String Rate) {
		// The stream is looked up by the Rate string, and the channel's isCDE value and English
		// name go into fresh PlayArgs before the main play path.
		StreamData targetStream = targetChannel.findStream(Rate);
		PlayArgs playArgs = new PlayArgs(targetStream, targetChannel.isCDE());
		playArgs.station=targetChannel.getEname();
		play(playArgs);
	}

	public void play(ChannelData targetChannel, String Rate, long shiftSeconds) {
		StreamData targetStream = targetChannel.findStream(Rate);
		PlayArgs playArgs = new PlayArgs(targetStream, targetChannel.isCDE());
		// shiftSeconds goes into the args' shift field; the plain overload leaves it at its default.
		playArgs.shift = shiftSeconds;
		playArgs.station=targetChannel.getEname();
		play(playArgs);
	}
	
}
