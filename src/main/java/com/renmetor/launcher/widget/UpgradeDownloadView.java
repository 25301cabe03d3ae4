/*
 * Compound upgrade-download panel inflated from a layout into this RelativeLayout. Every
 * constructor runs initView, which caches the child views. Callers then pass in release notes and
 * progress percentages and toggle the failure layout. They attach focus or click handling through
 * the exposed getters.
 */
package com.renmetor.launcher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.letv.infrastructure.version.VersionJson;
import com.renmetor.weather.R;

public class UpgradeDownloadView extends RelativeLayout{

	private TextView mCancelDownloadButton;
	private TextView mCancelDownloadText;
	private TextView mReleaseTitleText;
	private TextView mReleaseNoteText;
	private TextView mDownloadPercentText;
	private TextView mDownloadRetryText;
	private ProgressBar mDownloadProgress;
	private LinearLayout mDownloadLayout;
	
	private ScrollView mScrollView;
	private Context mContext;
	
	public UpgradeDownloadView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public UpgradeDownloadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public UpgradeDownloadView(Context context) {
		super(context);
		initView(context);
	}
	
	/**
	 * Must run before any other method, since each of them dereferences fields set here.
	 */
	private void initView(Context context){
		mContext=context;
		LayoutInflater.from(context).inflate(R.layout.view_upgrade_download, this);
		mCancelDownloadButton = (TextView)findViewById(R.id.upgrade_download_undo);
		mScrollView = (ScrollView)findViewById(R.id.upgrade_download_scroll);
		mReleaseTitleText = (TextView)findViewById(R.id.upgrade_update_release_note_title);
		mReleaseNoteText = (TextView)findViewById(R.id.upgrade_update_release_note_info);
		mDownloadPercentText = (TextView)findViewById(R.id.upgrade_update_download_text);
		mDownloadProgress = (ProgressBar)findViewById(R.id.upgrade_update_download_progress);
		// Holds the retry and cancel texts shown after a failed download.
		mDownloadLayout = (LinearLayout)findViewById(R.id.download_failed_error);
		mDownloadRetryText = (TextView)findViewById(R.id.download_layout_relogin);
		mCancelDownloadText = (TextView)findViewById(R.id.download_layout_cancel);
	}
	
	public void hideCancelButton(){
		mCancelDownloadButton.setVisibility(View.GONE);
	}
	
	public void hideDownloadLayout(){
		mDownloadLayout.setVisibility(View.GONE);
	}
	
	public void showDownloadLayout(){
		mDownloadLayout.setVisibility(View.VISIBLE);
	}
	
	public LinearLayout getDownLayout(){
		return mDownloadLayout;
	}
	
	/**
	 * One listener serves the scroll area and all three actionable texts, so it can tell them
	 * apart only by its view argument.
	 */
	public void setFocusChangeListener(OnFocusChangeListener focusListener) {
		mScrollView.setOnFocusChangeListener(focusListener);
		mCancelDownloadButton.setOnFocusChangeListener(focusListener);
		mDownloadRetryText.setOnFocusChangeListener(focusListener);
		mCancelDownloadText.setOnFocusChangeListener(focusListener);
	}
	
	/**
	 * The app name and the title template are joined before formatting, so the version fills the
	 * first placeholder of the combined string. A null info changes nothing.
	 */
	public void setReleaseNoteAndTitle(VersionJson info) {
		if (info != null) {
			mReleaseTitleText.setText(String.format(mContext.getString(R.string.app_name)+mContext.getString(R.string.upgrade_title_info2),info.getVersion()));
			mReleaseNoteText.setText(info.getNote());
		}
	}
	
	public TextView getCancelDownloadButton(){
		return mCancelDownloadButton;
	}
	
	public TextView getCancelDownloadTextView(){
		return mCancelDownloadText;
	}
	
	public TextView getDownloadRetryTextView(){
		return mDownloadRetryText;
	}
	
	public ScrollView getScrollView() {
		return mScrollView;
	}
	
	/**
	 * Replaces only the percent text; the progress bar keeps its last value.
	 */
	public void showDownloadError() {
		mDownloadPercentText.setText(R.string.upgrade_download_error);
	}
	
	/**
	 * The value goes to the progress bar as it is. For 42, the template receives "42" and "%" as
	 * separate arguments.
	 */
	public void showDownloadPercent(int downPercent) {
		mDownloadProgress.setProgress(downPercent);
		mDownloadPercentText.setText(String.format(mContext.getString(R.string.upgrade_title_info3),String.valueOf(downPercent),"%"));
	}
}
