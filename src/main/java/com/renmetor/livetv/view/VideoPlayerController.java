/*
 * Hosts a single QspVideoPlayer with a prompt overlay and a program-water view, and listens to the
 * player's own state changes. Buffering start shows a buffering prompt, while play, buffering end
 * and stop hide it. Outside picture-in-picture mode, buffering start and end also open and close a
 * block in ReportLogUtil. On completion, it replays the stored arguments if there are any.
 */
package com.renmetor.livetv.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.renmetor.lib.alibs.letv.ReportLogUtil;
import com.renmetor.livetv.view.PromptView.PromptType;
import com.renmetor.livetv.view.QspVideoPlayer.Parameters.PlayArgs;
import com.renmetor.livetv.view.QspVideoPlayer.StateChangeListener;
import com.altetro.alibs.debug.Logx;

public class VideoPlayerController extends FrameLayout implements StateChangeListener {
	private QspVideoPlayer mVideoPlayer;
	private PromptView mPromptView;
	private boolean mPip = false;
	private ProgramWaterView mProgramWater;
	private ReportLogUtil mReportLogUtil; 
	private PlayArgs mPlayArgs;
	
	public VideoPlayerController(Context context) {
		super(context);
		init(context);
	}
	
	public VideoPlayerController(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public VideoPlayerController(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setFocusable(false);
		setFocusableInTouchMode(false);
		LayoutInflater.from(context).inflate(R.layout.video_player_controller, this);
		mPromptView = (PromptView) findViewById(R.id.prompt);
		mVideoPlayer = (QspVideoPlayer) findViewById(R.id.player);
		mProgramWater = (ProgramWaterView) findViewById(R.id.program_water);

		// Registering itself here makes the callbacks below fire for this player without the
		// caller doing anything.
		mVideoPlayer.addStateChangeListener(this);
		mReportLogUtil = ReportLogUtil.getInstance(context);
	}
	
	public void setPIP(boolean pip) {
		mPip = pip;
		// Only true changes the z-order and prompt. Passing false clears mPip, which resumes block
		// reporting, but leaves the earlier surface and prompt settings in place.
		if (pip) {
			mVideoPlayer.setZOrderOnTop(true);
			mVideoPlayer.setZOrderMediaOverlay(true);
			mPromptView.setPIP(true);			
		}
	}
	
	public void showPrompt(PromptType type, int message_id) {
		mPromptView.showPrompt(type,message_id);
	}
	
	public void hidePrompt() {
		mPromptView.hidePrompt();
	}
	
	@Override
	public void onPlay(MediaPlayer mp, int width, int height) {
        Logx.d(TAG,"onPlay() - pip: " + mPip);

		hidePrompt();
	}
	
	@Override
	public void OnBufferingStart(MediaPlayer mp, int what, int extra) {
        Logx.d(TAG,"OnBufferingStart() - pip: " + mPip);

		showPrompt(PromptType.SPEED, R.string.buffering);
		// Blocks are reported only for the main player, so the picture-in-picture window doesn't
		// add buffering blocks to the report.
		if (!mPip && mReportLogUtil != null) {
			mReportLogUtil.startBlock();
		}
	}
	
	@Override
	public void OnBufferingEnd(MediaPlayer mp, int what, int extra) {
        Logx.d(TAG,"OnBufferingEnd() - pip: " + mPip);
 
		hidePrompt();
		if (!mPip && mReportLogUtil != null) {
			mReportLogUtil.endBlock();
		}
	}
	
	@Override
	public void OnStop(MediaPlayer mp, int what, int extra) {
        Logx.d(TAG,"OnStop() - pip: " + mPip);
        
		hidePrompt();
	}
	@Override
	public void onCompletion(MediaPlayer mp) {
		// With no stored arguments, nothing is replayed and the player stays stopped.
		if (mPlayArgs == null) {
			return;
		}
		showPrompt(PromptType.SPEED, R.string.buffering);
		mVideoPlayer.setVisibility(VISIBLE);
		mVideoPlayer.play(mPlayArgs);
	}

	@Override
	public void onBufferingChange(MediaPlayer mp, int percent) {
        Logx.d(TAG,"onBufferingChange() - pip: " + mPip);
		// Buffer progress goes straight to the prompt's speed display, with no change to prompt
		// visibility.
		mPromptView.updateLoadingSpeed(percent);
	}

	@Override
	public void onRestart(MediaPlayer mp, int what, int extra) {
        Logx.d(TAG,"onRestart() - pip: " + mPip);
        // A restart only hides the player surface; no new play is started from here.
        mVideoPlayer.setVisibility(View.GONE);			
	}

	private static final String TAG = "VideoPlayerController";
}
