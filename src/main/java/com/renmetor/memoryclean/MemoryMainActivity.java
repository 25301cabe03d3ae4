/*
 * Shows how full memory is, as a percentage and as a clipped gauge layer whose color follows the
 * level out of 10000: green below 6000, orange from 6000, red from 8000. onResume measures used
 * and total memory through AppMeminfo and sets the starting level. Pressing the button kills
 * background processes, measures again, starts a rotating animation and a Timer that posts a
 * message every 50 ms. On each tick the handler moves the gauge down to zero and back up to the
 * new level, updating the percentage. completeClean then cancels the timer and relabels the button
 * so that the next press closes the screen.
 */
package com.renmetor.memoryclean;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ClipDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.letv.R;
import com.letv.widget.LetvFocusView;
import com.letv.widget.LetvTitleButton;
import com.altetro.alibs.debug.Logx;

import java.util.Timer;
import java.util.TimerTask;

/**内存清理**/
public class MemoryMainActivity extends BaseActivity {
	
	private FrameLayout frame1;
	private ProgressBar pb_rotate;
	private TextView clearSpeed;
	private Timer timer;
	private TextView clean;
	private ImageView mRed, mGreen, mOrange;
	/**
	 * Starting percentage (0 to 100), shown before any clean.
	 */
	private int initRadio;
	/**
	 * Gauge position on the ClipDrawable scale of 0 to 10000. It is set at resume and moved by
	 * step on each timer tick.
	 */
	private int initLevel;
	private TextView cleantips;
	private float usedMemorySize;
	private float memoryTotalSize;
	private AppMeminfo appmeminfo;
	/**
	 * False during the falling half of the sweep and true once the gauge has reached zero.
	 * UnInitialize resets it.
	 */
	private boolean sweepRising = false;
	private ClipDrawable gdrawable,rdrawable,odrawable;
	private AnimationDrawable animationDrawable1;
	private int speed;
	private int step = 150;
	private boolean isFromPhone = false;
	/**
	 * Level measured at the last resume. It caps the sweep's target so the gauge never rises above
	 * where it started, and it sets step on each press.
	 */
	private int mBaseLevel = 0;
	/**
	 * Used only to post title-button work to the main thread's queue.
	 */
	private Handler mHandler = new Handler();
	
	
	private LetvFocusView mFocusView = null;
	private LetvFocusView mBtnFocusView = null;
	private LetvTitleButton mTitleBtn = null;
	private View rootView;
	
	/**
	 * Runs on the main thread and receives the timer ticks. The bar sweeps in two phases. While
	 * sweepRising is false, the level falls by step until it reaches 0. Then it rises by step up to
	 * currentLevel, and completeClean follows.
	 */
	final Handler handler = new Handler() {
		// 4369 is the code the cleaning Timer sends; any other message is ignored.
		public void handleMessage(android.os.Message msg) {
			if(msg.what==4369){
				Logx.d("MemoryMainActivity", "message initLevel" + initLevel);
			// Target level from the figures measured after the kill: 1200 used of 2000 gives 0.6 ×
			// 10000 = 6000.
			int currentLevel = (int) ((usedMemorySize / memoryTotalSize)*10000);
			  Logx.d("MemoryMainActivity", "while currentLevel = " + currentLevel);
			  
			  if (currentLevel > mBaseLevel){
				  currentLevel = mBaseLevel;
			  }
			synchronized (MemoryMainActivity.class) {
			
				// The branch follows the target level. In the red and orange branches renderColor
				// drives the sweep through showLevel, which swaps layers as the moving level
				// crosses 6000 and 8000. The green branch moves only the green layer.
				if (currentLevel >= 8000) {
					Logx.e("red","initLevel >= RED" + initLevel);
					renderColor(currentLevel);
					showSpeed(initLevel);
				} else if (currentLevel >= 6000) {
					Logx.e("orange","initLevel >= ORANGE" + initLevel);
					renderColor(currentLevel);
					showSpeed(initLevel);
				} else {
					mOrange.setVisibility(View.INVISIBLE);
					mRed.setVisibility(View.INVISIBLE);
				    mGreen.setVisibility(View.VISIBLE);
				    Logx.e("green","initLevel="+initLevel+"currentLevel"+currentLevel);
					// 判断进度是否到底
				    if(!sweepRising) {
						if (initLevel > 0) {
							initLevel = initLevel - step;
							if(initLevel < 0){initLevel = 0;}
							gdrawable.setLevel(initLevel);
						    
						} else {
							// Switching phase uses a tick of its own with no level change; the
							// rise starts on the next tick.
							sweepRising = true;
						}
					}else {
							if( initLevel < currentLevel){
								initLevel = initLevel + step;
								if(initLevel > currentLevel){
									initLevel = currentLevel;
								}
								gdrawable.setLevel(initLevel);
							
							} else {
								 // Reached only on the tick after the level equals the target, so
								 // the gauge rests on the final value before the clean is marked
								 // done.
								 completeClean();
							}
						}
				    showSpeed(initLevel);
					
				    }
			}
		 }
		
	 };
  };
  
  OnClickListener memoryListener = new OnClickListener() {
		public void onClick(View v) {
			
			String ok = getString(R.string.clean_ok);
			// The label becomes clean_ok only in completeClean, so a press after a finished clean
			// closes the screen instead of starting another one.
			if(clean.getText().equals(ok)){
				finish();
			}else {
				
			    // step grows with the starting level, so the sweep takes a similar time at any
			    // level. With mBaseLevel 7000, step is 200: 35 ticks down and up to 35 ticks back,
			    // about 3.5 s at 50 ms per tick. With mBaseLevel 0, step is 60.
			    step = (mBaseLevel+3000)/50;
		        
				AppMeminfo.killBgProcessByWhiteList(MemoryMainActivity.this);
				// Measured again, so the sweep rises back to the memory in use after the kill.
				usedMemorySize = memoryTotalSize - appmeminfo.getAvailableMemory() / 1024.0F;
				
				startAnimation();
				
				pb_rotate.setVisibility(View.VISIBLE);
				clean.setVisibility(View.INVISIBLE);
				mFocusView.setVisibility(View.INVISIBLE);
				mBtnFocusView.setVisibility(View.INVISIBLE);
				String	cleaning =getString(R.string.clean_begin);
			
				setTitleButtonFocusEnable(false);
				cleantips.setText(cleaning);
				frame1.setVisibility(View.VISIBLE);
				// The Timer runs on its own thread and only sends messages, so every view change
				// happens on the main thread in handler. It starts at once and repeats every 50 ms
				// until completeClean or UnInitialize cancels it.
				timer = new Timer();
				timer.schedule(new TimerTask() {
				public void run() {	
					Message msg = new Message();
					msg.what = 4369;
					handler.sendMessage(msg);
				}
			  }, 0,50);
			}
			
									
	     }
	};
	
    
    /**
     * The post is deferred until onCreate returns. By then initView, called after this, has looked
     * up mTitleBtn, which the posted code needs.
     */
    private void initTitleButton(){
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				showTitileBtn(true);	
			}
		});
    
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(rootView == null){
			rootView = LayoutInflater.from(this).inflate(R.layout.memory_clean, null);
		}
		
		setContentView(rootView);
		
		// Created once per instance; initViewShow on every resume reads memory through it.
		if (appmeminfo == null){
			appmeminfo = new AppMeminfo(this);
			
		}
		
		initTitleButton();
		
		initView();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Memory is measured again on each resume, so coming back from the custom clean screen
		// shows fresh figures and a reset gauge.
		initViewShow();
		
		setTitleButtonFocusEnable(true);
	}
	
	
	
	
	
	@Override
	protected void onPause() {
		super.onPause();
		// This stops the animation, cancels the timer and resets sweepRising, so a sweep that is
		// paused midway does not keep ticking in the background.
		UnInitialize();
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}

	
	/**
	 * The three gauge images must hold ClipDrawables, because their level (0 to 10000) sets how
	 * much of each layer shows; the casts fail otherwise.
	 */
	private void initView(){
		mFocusView = (LetvFocusView)findViewById(R.id.focus_view);
		mBtnFocusView = (LetvFocusView)findViewById(R.id.btn_focus_view);
		mTitleBtn = (LetvTitleButton)findViewById(R.id.memeroy_title_btn);
		frame1 = (FrameLayout)findViewById(R.id.frame1);
		cleantips = (TextView) findViewById(R.id.clean_scanning);
		mRed = (ImageView) findViewById(R.id.layer_list_red);
		mOrange = (ImageView) findViewById(R.id.layer_list_orange);
		mGreen = (ImageView) findViewById(R.id.layer_list_green);
		clearSpeed = (TextView) findViewById(R.id.clear_speed_txt); 
		clean = (TextView) findViewById(R.id.clean_scan);
		clean.setOnClickListener(memoryListener);
		clean.setOnFocusChangeListener(buttonFocusListener);
		pb_rotate = (ProgressBar) findViewById(R.id.progressBar1);
		pb_rotate.setVisibility(View.INVISIBLE);
		rdrawable = (ClipDrawable) mRed.getDrawable();
		odrawable = (ClipDrawable) mOrange.getDrawable();	
		gdrawable = (ClipDrawable) mGreen.getDrawable();
	}

	private void initViewShow(){
		rdrawable.setLevel(0);
		odrawable.setLevel(0);
		gdrawable.setLevel(0);
		// Both values are divided by 1024 in the same way, so the ratio behind each level is the
		// same whatever unit AppMeminfo reports.
		float availableMemorySize = appmeminfo.getAvailableMemory()  / 1024.0F;
		memoryTotalSize = appmeminfo.getTotalMemory()  / 1024.0F;
		//机身内存已用容量与总容量的比值
		usedMemorySize = memoryTotalSize- availableMemorySize;
				
		// Casts truncate: 1500 used of 2000 gives initRadio 75 and initLevel 7500.
		initRadio = (int) ((usedMemorySize / memoryTotalSize) * 100);
		initLevel = (int) ((usedMemorySize / memoryTotalSize) *10000);
		mBaseLevel = initLevel;

		clearSpeed.setText(""+String.valueOf(initRadio));
		mRed.setVisibility(View.VISIBLE);
		mOrange.setVisibility(View.VISIBLE);
		// All three layers were set to level 0 above, so only the one layer that subinit sets
		// shows content, even though red and orange were just made visible.
		subinit(initLevel);
		
		
	}
	private void setTitleButtonFocusEnable(boolean bEnable){
		mTitleBtn.setFocusable(bEnable);
	}
	
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// If the button still holds focus when the window gets focus back, the focus frame is
		// anchored to it again.
		if (hasFocus && clean.isFocused()) {
			clean.requestFocus();
			mFocusView.setAnthorView((View)clean);
		} 
		super.onWindowFocusChanged(hasFocus);
	}
	
	
	
	
	
	/**
	 * Both branches post to mHandler so the change runs on the main thread. Showing the button
	 * also sets its title and wires it to open the custom clean screen.
	 */
	public void showTitileBtn(boolean bShow) {
		
		Logx.d("MemoryMainActivity", "showTitileBtn "+bShow);
		if (bShow) {
			mHandler.post(new Runnable() {
				public void run() {
					mTitleBtn.setVisibility(View.VISIBLE);
					mTitleBtn.setTitle(getString(R.string.custom_clear));
					mTitleBtn.setOnClickListener(customCleanListener);
					
				}
			});
		} else {
			mHandler.post(new Runnable() {
				public void run() {
					
					mTitleBtn.setVisibility(View.GONE);
				}
			});
		}
	}
	
	/**
	 * Unlike showLevel, it hides no layers and also sets the tip text that matches the starting
	 * color.
	 */
	private void subinit(int level){
		
	
		if (level >= 8000) {
			mRed.setVisibility(View.VISIBLE);
			cleantips.setText(R.string.memory_red_tip);
			rdrawable.setLevel(level);
		} else if (level >= 6000) {
			odrawable.setLevel(level);
			cleantips.setText(R.string.memory_orange_tip);
			mOrange.setVisibility(View.VISIBLE);
		} else {
			mGreen.setVisibility(View.VISIBLE);
			cleantips.setText(R.string.memory_green_tip);
			gdrawable.setLevel(level);
		}
	}
	
	/*
	 * 根据不同level显示不同图层
	 */
	private void showLevel(int level){
		
		// Exactly one layer shows for any level: 7000 shows only orange at 7000, and 5999 shows
		// only green.
		if(level >= 8000){
			mOrange.setVisibility(View.INVISIBLE);
			mGreen.setVisibility(View.INVISIBLE);
			mRed.setVisibility(View.VISIBLE);
			rdrawable.setLevel(level);
		}else if(level >= 6000){
			mOrange.setVisibility(View.VISIBLE);
			mGreen.setVisibility(View.INVISIBLE);
			mRed.setVisibility(View.INVISIBLE);
			Logx.e("showLevel","level +"+level);
			odrawable.setLevel(level);
		}else{
			mOrange.setVisibility(View.INVISIBLE);
			mRed.setVisibility(View.INVISIBLE);
		    mGreen.setVisibility(View.VISIBLE);
			gdrawable.setLevel(level);
		}
		
	}
	
	/**
	 * Puts the screen back in its idle layout. The timer is null until the first press, hence the
	 * check. initLevel is not reset here; initViewShow on the next resume does that.
	 */
	private void UnInitialize() {
		
		stopAnimation();
		sweepRising = false;
		frame1.setVisibility(View.INVISIBLE);
		pb_rotate.setVisibility(View.INVISIBLE);
		clean.setVisibility(View.VISIBLE);
		clean.setFocusable(true);
		
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * The background must be an AnimationDrawable for the cast. It is kept in a field so
	 * stopAnimation can stop it later.
	 */
	public void startAnimation() {
		frame1.setBackgroundResource(R.drawable.rotate_infinated);
		animationDrawable1 = (AnimationDrawable) frame1.getBackground();
		animationDrawable1.start();
	}

	public void stopAnimation() {
		if (animationDrawable1!=null) {
			animationDrawable1.stop();
		}
	}

	/**
	 * The same two-phase sweep as the handler's green branch, but drawn through showLevel so the
	 * color follows the moving level. For example, a target of 8500 falls through orange and green
	 * to 0, then rises back through orange to red.
	 */
	private void renderColor(int currentLevel){
		if (!sweepRising) {
			Logx.e("rendorColor","sweepRising "+sweepRising);
			if (initLevel > 0) {
				initLevel = initLevel - step;
				if(initLevel < 0){initLevel = 0;}
				showLevel(initLevel);
			} else {
				sweepRising = true;
			}
		}else {
			Logx.e("rendorColor1","sweepRising "+sweepRising);
			if( initLevel < currentLevel){
				initLevel = initLevel + step;
				if(initLevel >= currentLevel){
					initLevel = currentLevel;
				}
				showLevel(initLevel);
			} else {
				 completeClean();
			}
		}
	}
	
	/**
	 * Converts a level to a whole percentage by truncation: 7499 shows as 74.
	 */
	private void showSpeed(int initLevel){
		float f = ((float)initLevel)/10000;
	
	 speed = (int)(100*f);
	
		
	 clearSpeed.setText(""+String.valueOf(speed));
	}
	
	/**
	 *  完成
	 */
	private void completeClean() {
		// Hides the progress views, relabels and focuses the button, then cancels the timer so no
		// further ticks are scheduled.
		frame1.setVisibility(View.INVISIBLE);
		pb_rotate.setVisibility(View.INVISIBLE);
		cleantips.setText(R.string.memory_clean_tip);
		clean.setText(R.string.clean_ok);
		clean.setVisibility(View.VISIBLE);
		clean.requestFocus();
		mFocusView.setVisibility(View.VISIBLE);
		
		setTitleButtonFocusEnable(true);
		timer.cancel();
	}
	
	
	/**
	 * Back finishes the activity and the key still passes to super. A D-pad down press moves focus
	 * to the clean button and anchors the focus frame there if it was elsewhere.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		
		//焦点移动到清理按钮
		if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN){
			if(!clean.isFocused()){
				clean.requestFocus();
				mFocusView.setAnthorView((View)clean);
			}
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	
	
	private ButtonFocusListener buttonFocusListener = new ButtonFocusListener();
	/**
	 * Gaining focus moves the frame to the button, sliding it if the frame is already shown and
	 * anchoring it otherwise. Losing focus hides that frame and shows the second one on the title
	 * button, the other focusable control here.
	 */
	class ButtonFocusListener implements OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				if (mFocusView.isShown()) {
					mFocusView.moveFocus(v);
				} else {
					mFocusView.setAnthorView(v);
					mBtnFocusView.setVisibility(View.INVISIBLE);
				}
			} else {
				mFocusView.setVisibility(View.INVISIBLE);
				mBtnFocusView.setAnthorView(mTitleBtn);
				mBtnFocusView.setVisibility(View.VISIBLE);
			} 
		}
	}
	
	/**
	 * Opens the custom clean screen. The counts shown here are measured again in onResume when the
	 * user comes back.
	 */
	OnClickListener customCleanListener = new OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(MemoryMainActivity.this, MemoryCustomCleanActivity.class);
			MemoryMainActivity.this.startActivity(intent);
		}
	};
	
}
