/*
 * Title-less dialog that offers a new version with release notes or, after a failure, a retry
 * prompt. Its inner view owns three buttons, and each one reports to the single listener set on
 * the dialog with index 0, 1 or 2. A shared focus listener moves a FocusView highlight to
 * whichever control gains focus. Delayed Handler posts make the controls focusable again after
 * each content switch.
 */
package com.renmetor.launcher.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.letv.infrastructure.version.VersionJson;
import com.renmetor.launcher.util.StringManager;
import com.renmetor.weather.R;

public class UpgradePromptDialog extends Dialog{
	
	private UpgradePromptView mContentView;
	private Context mContext;
	private OnClickListener mOnClickListener;
	/**
	 * Bound to the Looper of the thread that builds the dialog, so the delayed tasks run there;
	 * construct the dialog on the UI thread.
	 */
	private Handler mHandler=new Handler();

	public UpgradePromptDialog(Context context) {
		super(context, R.style.dialog);
		mContext=context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContentView = new UpgradePromptView(context);
		setContentView(mContentView);
	}
	
	public void setUpgradeInfo(VersionJson info) {
		if(info != null)
			mContentView.setUpgradeInfo(info);
	}
	
	public void setReload() {
		mContentView.setReload();
	}
	
	/**
	 * which is 0 for the left button, 1 for the middle button and 2 for the right button.
	 */
	public interface OnClickListener{
		void onClick(DialogInterface dialog, int which);
	}

	public void setOnClickListener(OnClickListener listener) {
		mOnClickListener = listener;
	}
	
	private class UpgradePromptView extends LinearLayout {
		private TextView mDialogTitleView;
		private TextView mDialogFailView;
		private TextView mReleaseNoteTitleView;
		private TextView mReleaseNoteView;
		private TextView mDialogLeftButton;
		private TextView mDialogMiddleButton;
		private TextView mDialogRightButton;
		private View mReleaseNoteScroll;
		private FocusView mFocusView;
		private boolean focusableInTouchMode=false;
		
		private OnFocusChangeListener mFocusListener = new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Once the highlight is hidden, as setReload does, every focused view goes through
				// setDialogAnchorView, the scroll view included.
				if (hasFocus) {
					if (mFocusView.isShown()) {
						if (ScrollView.class.isInstance(v))
							mFocusView.setUpgradeDialogFocusAnthorView(v);
						else 
							mFocusView.setDialogAnchorView(v);
					} else {
						mFocusView.setDialogAnchorView(v);
					}
					// On TV the left button starts focusable in touch mode; this is turned off
					// when it gains focus. The flag itself stays true, so later focus on the left
					// button repeats the call.
					if(v.getId()==R.id.custom_dialog_left_button&&focusableInTouchMode){
						mDialogLeftButton.setFocusableInTouchMode(false);
					}
				}
			}
		};

		public UpgradePromptView(Context context) {
			super(context);
			initView(context);
		}
		
		private void initView(Context context){
			LayoutInflater.from(context).inflate(R.layout.custom_dialog_layout, this);
			mDialogTitleView = (TextView)findViewById(R.id.custom_dialog_title);
			mDialogFailView = (TextView)findViewById(R.id.custom_dialog_fail);
			mReleaseNoteScroll = findViewById(R.id.custom_dialog_scroll);
			mReleaseNoteTitleView = (TextView)findViewById(R.id.custom_dialog_release_note_title);
			mReleaseNoteView = (TextView)findViewById(R.id.custom_dialog_note_content);
			mDialogLeftButton = (TextView)findViewById(R.id.custom_dialog_left_button);
			mDialogMiddleButton = (TextView)findViewById(R.id.custom_dialog_middle_button);
			mDialogRightButton = (TextView)findViewById(R.id.custom_dialog_right_button);
			mFocusView = (FocusView)findViewById(R.id.container_focus_view);
			// The scroll area and the right button start unfocusable until setUpgradeInfo
			// re-enables them after its delay.
			mReleaseNoteScroll.setFocusable(false);
			mDialogRightButton.setFocusable(false);
			mReleaseNoteScroll.setOnFocusChangeListener(mFocusListener);
			mDialogLeftButton.setOnFocusChangeListener(mFocusListener);
			mDialogMiddleButton.setOnFocusChangeListener(mFocusListener);
			mDialogRightButton.setOnFocusChangeListener(mFocusListener);
			
			mDialogLeftButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(UpgradePromptDialog.this.mOnClickListener!=null)
						UpgradePromptDialog.this.mOnClickListener.onClick(UpgradePromptDialog.this, 0);
				}
			});
			mDialogMiddleButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(UpgradePromptDialog.this.mOnClickListener!=null)
						UpgradePromptDialog.this.mOnClickListener.onClick(UpgradePromptDialog.this, 1);
				}
			});
			mDialogRightButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(UpgradePromptDialog.this.mOnClickListener!=null)
						UpgradePromptDialog.this.mOnClickListener.onClick(UpgradePromptDialog.this, 2);
				}
			});
			// Checked once, at construction.
			if(StringManager.isTv(UpgradePromptDialog.this.mContext)){
				mDialogLeftButton.setFocusableInTouchMode(true);
				focusableInTouchMode=true;
			}
		}

		private void setUpgradeInfo(VersionJson info) {
			mDialogFailView.setVisibility(View.GONE);
			mReleaseNoteScroll.setVisibility(View.VISIBLE);
			// info must be non-null here; the dialog-level setUpgradeInfo checks for null before
			// calling.
			mDialogTitleView.setText(String.format(UpgradePromptDialog.this.mContext.getString(R.string.find_new_version_from_server), info.version));
			mReleaseNoteTitleView.setText(String.format(UpgradePromptDialog.this.mContext.getString(R.string.app_name)+UpgradePromptDialog.this.mContext.getString(R.string.upgrade_title_info2), info.version));
			mReleaseNoteView.setText(info.getNote());
			
			mDialogLeftButton.setText(R.string.upgrade_download_auto);
			mDialogMiddleButton.setText(R.string.upgrade_download_browser);
			mDialogRightButton.setText(R.string.upgrade_download_undo);
			// After 50 ms the scroll area, middle button and right button become focusable.
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					mReleaseNoteScroll.setFocusable(true);
					mDialogMiddleButton.setFocusable(true);
					mDialogRightButton.setFocusable(true);
				}
			}, 50);
		}
		
		private void setReload() {
			// No button can take focus and the highlight is hidden while the content switches.
			// After 300 ms the highlight is anchored on the left button and all three buttons
			// become focusable again.
			mDialogLeftButton.setFocusable(false);
			mDialogMiddleButton.setFocusable(false);
			mDialogRightButton.setFocusable(false);
			mFocusView.setVisibility(GONE);
			
			mDialogFailView.setVisibility(View.VISIBLE);
			mReleaseNoteScroll.setVisibility(View.GONE);
			mDialogLeftButton.setText(R.string.upgrade_check_again);
			mDialogRightButton.setText(R.string.upgrade_download_thread_cancel);
			mDialogLeftButton.invalidate();
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					mFocusView.setDialogAnchorView(mDialogLeftButton);
					mDialogLeftButton.setFocusable(true);
					mDialogMiddleButton.setFocusable(true);
					mDialogRightButton.setFocusable(true);
				}
			}, 300);
		}
	}
}
