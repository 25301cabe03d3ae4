/*
 * A FrameLayout that lists the current channel's programs in a Gallery. It shows the selected
 * program's title and fades in a play icon and prompt on the selected item. It returns to the
 * video layer after five seconds with no new selection. Each selection clears the overlay on the
 * previously selected child, schedules the fade-in on the new child, restarts the idle countdown
 * and, once after mShowFocusFlag is set, moves the shared FocusView onto the item image. The
 * HttpRequestCallback methods toggle a progress bar on the selected child and turn an AlbumInfo
 * result into playback or a failure toast. setParentView must be called before the countdown fires
 * or DPAD_DOWN arrives, because both call mParentView.
 */
package com.renmetor.livetv.view;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renmetor.launcher.app.ICCUtil;
import com.renmetor.launcher.desktop.live.AlbumInfo;
import com.renmetor.launcher.widget.FocusView;
import com.renmetor.lib.alibs.http.HttpRequestCallback;
import com.renmetor.lib.alibs.http.QspHttpRequest;
import com.renmetor.lib.alibs.letv.ReportLogUtil;
import com.renmetor.lib.alibs.widget.ToastUtil;
import com.renmetor.livetv.adapter.ProgramGalleryAdapter;
import com.altetro.live.data.ChannelData;
import com.altetro.live.data.ProgramData;

public class ProgramGalleryView extends FrameLayout 
	implements View.OnKeyListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener
	, HttpRequestCallback {
	
	private TextView mProgramEmpty;
	private ImageView mLineView;
	
	/** 选中position */
	private int selectedPosition, lastPosition = -1;
	
	private Gallery mGallery;
	
	private ProgramGalleryAdapter mAdapter;
	
	/** 下边节目标题 */
	private TextView mCurrentTitle;

	private ImageView mGalleryPlay;
	
	private TextView mClickPrompt;
	
	private ReportLogUtil mReportLogUtil;
	
	/** 互动http */
	private QspHttpRequest mAlbumHttpRequest;
	
	private LiveTvView mParentView;
	private AChannelsManager mChannelManager;
	/**
	 * One-shot flag: when true, the next onItemSelected moves the FocusView onto the selected item
	 * and then clears it; hide() also clears it.
	 */
	boolean mShowFocusFlag = false;
	
	public ProgramGalleryView(Context context){
		this(context, null);
	}
	
	public ProgramGalleryView(Context context, AttributeSet attrs){
		this(context, attrs, 0);
	}
	
	public ProgramGalleryView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		setBackgroundResource(R.drawable.live_program_bg);
		inflate(context, R.layout.widget_program_gallery, this);
		mGallery = (Gallery) findViewById(R.id.item_gallery);
		mLineView = (ImageView) findViewById(R.id.line_view);
		mCurrentTitle = (TextView) findViewById(R.id.current_title);
		mProgramEmpty = (TextView) findViewById(R.id.program_empty);
		mGallery.setOnItemSelectedListener(this);
		mGallery.setOnItemClickListener(this);
		
		mChannelManager = AChannelsManager.getInstance();
		mReportLogUtil = ReportLogUtil.getInstance(context);
		/** 配置动画效果 */
		animation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
	}
	
	/**
	 * A single fade-in animation instance shared by the play icon and the prompt.
	 */
	private Animation animation;
	/**
	 * Reads mGalleryPlay and mClickPrompt when it runs, not when it is posted, so it acts on the
	 * views stored by the latest onItemSelected.
	 */
	Runnable run = new Runnable(){

		@Override
		public void run(){
			mGalleryPlay.startAnimation(animation);
			mClickPrompt.startAnimation(animation);
			mGalleryPlay.setVisibility(View.VISIBLE);
			mClickPrompt.setVisibility(View.VISIBLE);
		}
	};
		
	public void hide(){
		// The slide-out animation only plays if the view is on screen; the state reset below
		// happens either way.
		if(isShown()){
			Animation bottom_out = AnimationUtils.loadAnimation(getContext(), R.anim.push_bottom_out);
			startAnimation(bottom_out);
		}
		mShowFocusFlag = false;
		hideFoucsView();
		setVisibility(View.GONE);
		// Cancels a pending idle countdown so a hidden gallery does not later switch layers.
		if(mProgramRunnable != null){
			removeCallbacks(mProgramRunnable);
		}
		// Resets lastPosition so the next selection does not try to clear the overlay on a child
		// from before the gallery was hidden.
		lastPosition = -1;
	}
	
	/**
	 * Looks up the shared FocusView by id from the root view and does nothing if the hierarchy has
	 * none.
	 */
	public void hideFoucsView(){
		FocusView mFocusView = (FocusView) getRootView().findViewById(R.id.vwFocus);
		if(mFocusView != null){
			mFocusView.setVisibility(GONE);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
		ProgramData programInfo =  mAdapter.getItem(position);
		ChannelData channelData = AChannelsManager.getInstance().getCurrentChannel();
		// selectedPosition is taken from the channel's current program index, not from the
		// position just selected.
		selectedPosition = channelData.getCurrentProgramIndex(); 
		if(programInfo != null){
			mCurrentTitle.setText(programInfo.title);
		}
		if(lastPosition != -1){
			// getChildAt takes an index among visible children, so the adapter position is offset
			// by the first visible position: lastPosition 7 with first visible 5 gives child 2. A
			// child scrolled out of view returns null and is skipped.
			View v = mGallery.getChildAt(lastPosition - mGallery.getFirstVisiblePosition());
			if(v != null){
				mGalleryPlay = (ImageView) v.findViewById(R.id.gallery_play);
				mClickPrompt = (TextView) v.findViewById(R.id.click_prompt);
				mGalleryPlay.clearAnimation();
				mClickPrompt.clearAnimation();
				mGalleryPlay.setVisibility(View.GONE);
				mClickPrompt.setVisibility(View.GONE);
				// Cancels a fade-in that is still pending from the previous selection.
				v.removeCallbacks(run);
			}
		}
		
		View v = mGallery.getChildAt(position - mGallery.getFirstVisiblePosition());
		mGalleryPlay = (ImageView) v.findViewById(R.id.gallery_play);
		mClickPrompt = (TextView) v.findViewById(R.id.click_prompt);
		final ImageView mProgramImage = (ImageView) v.findViewById(R.id.gallery_program_image);
		// The 200 ms delay keeps the icon and prompt hidden while the user scrolls quickly; each
		// new selection cancels the pending post above.
		v.postDelayed(run, 200);
		lastPosition = position;
		
		// Every selection restarts the five-second idle timer.
		recountDownForInvisible();
		
		if(mShowFocusFlag){
			final FocusView mFocusView = (FocusView) getRootView().findViewById(R.id.vwFocus);
			// The 500 ms delay lets the gallery settle before the focus frame is placed. The
			// isShown check skips it if the gallery was hidden in the meantime.
			postDelayed(new Runnable(){

				@Override
				public void run(){
					if(isShown()){
						mFocusView.showProgramGalleryFocus();
						mFocusView.setAnthorView(mProgramImage);
					}
				}}, 500);
			mShowFocusFlag = false;
		}
	}
	
	private Runnable mProgramRunnable;
	
	/**
	 * Keeps at most one countdown pending by removing the previous runnable before posting a new
	 * one. If no selection arrives for 5000 ms, the focus frame is hidden and the parent switches
	 * to the video layer.
	 */
	private void recountDownForInvisible(){
		if(mProgramRunnable != null){
			removeCallbacks(mProgramRunnable);
		}
		postDelayed(mProgramRunnable = new Runnable(){
			public void run(){
				hideFoucsView();
				mParentView.switchLayer(LiveTvView.LayerType.VIDEO_LAYER);
			}
		}, 5000);
	}
	
	public void onNothingSelected(AdapterView<?> parent){
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id){
		ICCUtil.openLetvVideo(getContext(), null, null, null, null, null);
		// Reports the program choice with the current channel's ch value.
		String msg = "msgtype=tvaction&action=programchoose&ch=" + AChannelsManager.getInstance().getCurrentChannel().ch;
		mReportLogUtil.reportMsg(msg);
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event){
		
		// Consumes every key while the album request exists and has not reached FINISHED, that is,
		// while it is pending or running.
		if(mAlbumHttpRequest != null
				&& mAlbumHttpRequest.getStatus() != AsyncTask.Status.FINISHED){
			return true;
		}
		
		return false;
	}

	@Override
	public void onStart(int id){
		// Shows the spinner on the currently selected child while the request runs. onSuccess,
		// onCancel and onError hide it again.
		View view = mGallery.getSelectedView();
		if(view != null){
			ProgressBar pb = (ProgressBar) view.findViewById(R.id.gallery_progress);
			pb.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onSuccess(int id, String url, Object result){
		View view = mGallery.getSelectedView();
		if(view != null){
			ProgressBar pb = (ProgressBar) view.findViewById(R.id.gallery_progress);
			pb.setVisibility(View.GONE);
		}
		
		// Results of any other type are ignored after the spinner is hidden.
		if(result != null && result instanceof AlbumInfo){
			AlbumInfo albumInfo = (AlbumInfo) result;
			handVideoInfo(albumInfo);
		}
	}
	
	@Override
	public void onCancel(int id){
		View view = mGallery.getSelectedView();
		if(view != null){
			ProgressBar pb = (ProgressBar) view.findViewById(R.id.gallery_progress);
			pb.setVisibility(View.GONE);
		}
	}

	/**
	 * 通过互动返回的结果播放视频
	 * @param albumInfo 视频专辑信息
	 */
	private void handVideoInfo(AlbumInfo albumInfo){
		if(albumInfo != null){
			// Playback starts only when resultStatus is "1" and data is not "-1". Every other
			// status, and a data value of "-1", shows the same failure toast.
			if("1".equals(albumInfo.resultStatus)){
				if("-1".equals(albumInfo.data)){
					ToastUtil.makeText(getContext(), R.string.download_video_failure, Toast.LENGTH_SHORT).show();
				}
				else {
					ICCUtil.openLetvVideo(getContext(), null, null, albumInfo.data, null, null);
				}
			}
			else {
				ToastUtil.makeText(getContext(), R.string.download_video_failure, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onError(int id, int errorCode){
		View view = mGallery.getSelectedView();
		if(view != null){
			ProgressBar pb = (ProgressBar) view.findViewById(R.id.gallery_progress);
			pb.setVisibility(View.GONE);
		}
	}
	
	public void setParentView(LiveTvView liveTvView){
		mParentView = liveTvView;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// UP is passed on to other handlers, DOWN returns to the video layer, and LEFT/RIGHT are
		// consumed here without action so the key does not propagate. Any other key is not
		// handled.
		switch(keyCode){
		
			case KeyEvent.KEYCODE_DPAD_UP:
				return false;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				mParentView.switchLayer(LiveTvView.LayerType.VIDEO_LAYER);
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				break;
			default:
				return false;
		}
		return true;
	}

}
