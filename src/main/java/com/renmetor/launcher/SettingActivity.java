/*
 * Shows a two-entry settings menu for remote-control navigation: one entry opens desktop settings,
 * the other the about screen, and either choice closes this screen. A shared FocusView highlight
 * follows whichever entry gains focus. onCreate wires the views, then the listeners, then reads
 * the launch intent, where an optional focus index can move focus to the about entry.
 */
package com.renmetor.launcher;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.renmetor.launcher.app.ICCUtil;
import com.renmetor.launcher.widget.FocusView;

public class SettingActivity extends BaseActivity{
	
	private RelativeLayout settingButton;
	private RelativeLayout aboutButton;
	private FocusView mFocusView;
	/**
	 * On gaining focus, a highlight already on screen is moved to the new entry; otherwise
	 * placement is posted to the view's queue so it runs later on the UI thread, after the pending
	 * layout pass.
	 */
	private View.OnFocusChangeListener mFocusListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(final View v, boolean hasFocus) {
			if (hasFocus) {
				if(mFocusView.isShown())
					mFocusView.moveSettingButton(v);
				else
					v.post(new Runnable() {
						@Override
						public void run() {
							mFocusView.setSettingButton(v);
						}
					});
			}
		}
	};
	/**
	 * 初始化点击事件
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent goSetting;
			switch (v.getId()) {
			case R.id.setting_RL:
				goSetting = new Intent(SettingActivity.this, DesktopSettingActivity.class);
				startActivity(goSetting);
				// finish() takes this menu off the back stack, so backing out of the opened screen
				// does not return here; the about branch does the same.
				finish();
				break;
			case R.id.about_RL:

				ICCUtil.gotoAbout(SettingActivity.this);
				finish();
				break;
			default:
				break;
			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting);
		initView();
		// Listeners must be set before initData, so a focus request there already triggers the
		// highlight placement.
		initListener();
		// initData must follow initView because it calls requestFocus on aboutButton, which is
		// null until then.
		initData();
	}

	private void initView(){
		settingButton = (RelativeLayout) this.findViewById(R.id.setting_RL);
		aboutButton = (RelativeLayout) this.findViewById(R.id.about_RL);
		mFocusView = (FocusView) findViewById(R.id.focus_view);
	}
	private void initData(){
		Intent intent = getIntent();
		if(intent != null){
			// A missing extra or the default 0 leaves focus where the layout puts it; only 1 moves
			// it to the about entry.
			int focusIndex = intent.getIntExtra("focusIndex", 0);
			if(focusIndex==1){
				aboutButton.requestFocus();
			}
		}
	}

	
	private void initListener(){
		settingButton.setOnClickListener(listener);
		aboutButton.setOnClickListener(listener);
		
		settingButton.setOnFocusChangeListener(mFocusListener);
		aboutButton.setOnFocusChangeListener(mFocusListener);
	}
	
	/* 
	 * 作用：关闭当前页面
	 */
	@Override
	public void hideOtherView() {
		finish();
	}
	
	
}
