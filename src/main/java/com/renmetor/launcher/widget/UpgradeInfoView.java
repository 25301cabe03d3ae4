/*
 * Upgrade information panel that shows the current version, support contact texts and a
 * check-for-update button that swaps to a progress indicator. initView inflates and wires the
 * layout. showCheckProgress, showCheckButton, showNewVersion and showErrorText then switch which
 * of the button, progress bar and message is visible and what the button says.
 */
package com.renmetor.launcher.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.letv.infrastructure.version.VersionJson;
import com.renmetor.lib.alibs.systemservice.ConnectivityUtil;
import com.renmetor.lib.alibs.widget.ToastUtil;
import com.renmetor.weather.R;
import com.altetro.alibs.aaf.PackageUtil;

public class UpgradeInfoView extends RelativeLayout{
	private ProgressBar mCheckUpdateProgress;
	private TextView mCheckUpdateText;
	private TextView mCheckUpdateButton;
	
	private TextView mWebsite;
	private TextView mXinlangContent;
	private TextView mTengxunContent;
	private TextView mTengxun;
	private Context mContext;
	
	public UpgradeInfoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public UpgradeInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public UpgradeInfoView(Context context) {
		super(context);
		initView(context);
	}
	
	private void initView(Context context){
		mContext=context;
		LayoutInflater.from(context).inflate(R.layout.view_upgrade_info, this);
		mCheckUpdateButton = (TextView)findViewById(R.id.upgrade_check_update);
		mCheckUpdateProgress = (ProgressBar)findViewById(R.id.upgrade_update_version_progress);
		mCheckUpdateText = (TextView)findViewById(R.id.upgrade_update_version_msg);
		mWebsite=(TextView)findViewById(R.id.upgrade_support_website_content);
		mXinlangContent=(TextView)findViewById(R.id.upgrade_xinlang_content);
		mTengxunContent=(TextView)findViewById(R.id.upgrade_tengxun_content);
		mTengxun=(TextView)findViewById(R.id.upgrade_tengxun);
		// All four contact texts start selected and drawn in white.
		setSelectedAndTextColor(true,Color.WHITE);
		
		mCheckUpdateButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The toast only informs the user; the progress state below is shown whether or
				// not a connection exists.
				if(!ConnectivityUtil.isConnected(mContext)){
					ToastUtil.makeText(mContext, R.string.net_not_alive, Toast.LENGTH_SHORT).show();
				}
				mCheckUpdateProgress.setVisibility(View.VISIBLE);
				mCheckUpdateText.setVisibility(View.VISIBLE);
				mCheckUpdateButton.setVisibility(View.GONE);
			}
		});
	}
	
	private void setSelectedAndTextColor(boolean isSelect, int color) {
		mWebsite.setTextColor(color);
		mXinlangContent.setTextColor(color);
		mTengxunContent.setTextColor(color);
		mTengxun.setTextColor(color);
		
		mTengxun.setSelected(isSelect);
		mWebsite.setSelected(isSelect);
		mXinlangContent.setSelected(isSelect);
		mTengxunContent.setSelected(isSelect);
	}
	
	/**
	 * Performs the same visibility switch as the button click, for callers that start a check
	 * themselves.
	 */
	public void showCheckProgress(){
		mCheckUpdateButton.setVisibility(View.GONE);
		mCheckUpdateProgress.setVisibility(View.VISIBLE);
		mCheckUpdateText.setVisibility(View.VISIBLE);
	}
	
	public void showCheckButton(){
		mCheckUpdateButton.setVisibility(View.VISIBLE);
		mCheckUpdateProgress.setVisibility(View.GONE);
		mCheckUpdateText.setVisibility(View.GONE);
	}
	
	public TextView getCheckUpdateButton(){
		return mCheckUpdateButton;
	}
	
	/**
	 * info must be non-null; its version fills the template placeholder in the button text.
	 */
	public void showNewVersion(VersionJson info) {
		mCheckUpdateButton.setText(String.format(mContext.getString(R.string.upgrade_update_new), info.getVersion()));
	}
	
	public void setCurrentVersionText() {
		// Looked up on each call rather than cached in initView.
		TextView currentVersionText = (TextView)findViewById(R.id.upgrade_current_version);
		String currentVersionString = String.format(mContext.getString(R.string.upgrade_current_version),
				PackageUtil.getAppVersion(mContext, mContext.getPackageName()));
		currentVersionText.setText(currentVersionString);
	}
	
	public void showErrorText(){
		mCheckUpdateButton.setText(R.string.upgrade_check_again);
	}
	
	/**
	 * Only the check button receives this listener.
	 */
	public void setFocusChangeListener(OnFocusChangeListener focusListener) {
		mCheckUpdateButton.setOnFocusChangeListener(focusListener);
	}

}
