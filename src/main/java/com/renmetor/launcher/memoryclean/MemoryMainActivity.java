/*
 * Shows free memory as a percentage and as a level meter made of three clip images (high, mid,
 * low), each used for its own level band, with a clean button. onResume reads used and total
 * memory from MemoryStats, derives a level on the 0–10000 ClipDrawable scale and shows the
 * matching image. Each stepLevel call moves the meter one step, first down to zero and then back
 * up to the target, and calls finishScan once the target is reached. finishScan restores the
 * button and focus and cancels the timer. onPause stops the animation, cancels the timer and
 * resets the phase flag.
 */
package com.renmetor.launcher.memoryclean;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ClipDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renmetor.launcher.R;
import com.renmetor.launcher.util.LetvLog;

import java.util.Timer;

public class MemoryMainActivity extends BaseActivity {

	
	float freedMemory;
	int percent;
	
	TextView cleanButton;

	FrameLayout animationContainer;
	ProgressBar progressBar;
	ImageView imageHigh;
	ImageView imageMid;
	ImageView imageLow;
	
	private ClipDrawable levelHigh;
	private ClipDrawable levelMid;
	ClipDrawable levelLow;
	TextView percentText;
	TextView statusText;
	
	private View contentView;
	private MemoryStats memoryInfo;
	
	/**
	 * Phase flag for stepLevel: false while the meter falls to zero, true while it rises to the
	 * target. onPause resets it to false.
	 */
	boolean levelReached = false;
	
	/**
	 * The current meter level on the ClipDrawable scale of 0–10000.
	 */
	int currentLevel;
	
	private AnimationDrawable scanAnimation;
	
	Timer timer;
	
	/**
	 * Level change per stepLevel call. Going from 7000 down to 0 takes 47 calls, with the last one
	 * clamped to 0.
	 */
	int levelStep = 150;
	int targetLevel = 0;
	
	
	private int percentValue;
    
	private Handler handler = new Handler();
	
	LetvFocusView focusView = null;
	LetvFocusView titleFocusView = null;
	
	LetvTitleButton titleButton = null;
	
	final Handler uiHandler = new UiHandler(this);
    
	private View.OnClickListener clickListener = new ClickListener(this);
	View.OnClickListener backClickListener = new BackClickListener(this);
	private FocusListener focusChangeListener = new FocusListener(this);

	// Moves the level down to zero first, then up to the target level, and finishes the scan there
	static void stepLevel(MemoryMainActivity activity, int target) {
		if(!activity.levelReached){
			Log.e("rendorColor", "flag " + activity.levelReached);
			// A call that finds the level already at 0 only switches the phase and draws nothing.
			if(activity.currentLevel > 0){
				activity.currentLevel -= activity.levelStep;
				if(activity.currentLevel < 0){
					activity.currentLevel = 0;
				}
				activity.updateLevel(activity.currentLevel);
			} else {
				activity.levelReached = true;
			}
		} else {
			Log.e("rendorColor1", "flag1 " + activity.levelReached);
			// A rising step is clamped to the target. For target 7000, a step from 6900 gives
			// 7050, which becomes 7000; the next call finds the level equal to the target and
			// calls finishScan.
			if(activity.currentLevel < target){
				activity.currentLevel += activity.levelStep;
				if(activity.currentLevel >= target){
					activity.currentLevel = target;
				}
				activity.updateLevel(activity.currentLevel);
			} else {
				activity.finishScan();
			}
		}
	}

	static boolean setLevelReached(MemoryMainActivity activity, boolean reached) {
		activity.levelReached = true;
		return true;
	}

	static void setPercent(MemoryMainActivity activity, int level) {
		// Converts a level to a truncated percent, e.g. 7350 → 73.5 → 73.
		activity.percent = (int)(level / 10000.0F * 100.0F);
		activity.percentText.setText("" + String.valueOf(activity.percent));
	}

	static void lockTitleFocus(MemoryMainActivity activity, boolean focusable) {
		activity.setTitleFocusable(false);
	}

	static float getStartProgress(MemoryMainActivity activity) {
		return 0.0F;
	}
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Reuses this instance's inflated content view if it already has one.
    	if (contentView == null) {
        	contentView = LayoutInflater.from(this).inflate(R.layout.activity_memory_clean, null);
        }
    	setContentView(contentView);
    	
    	if (memoryInfo == null) {
    		memoryInfo = new MemoryStats(this);
    	}
        // Posted rather than run inline, so the runnable runs after onCreate returns, when the
        // views below are already bound.
        handler.post(new ScanRunnable(this));
    	
    	focusView = (LetvFocusView) findViewById(R.id.focus_view);
    	// 创建标题焦点View
    	titleFocusView = (LetvFocusView) findViewById(R.id.title_focus_view);
    	// 创建标题按钮
    	titleButton = (LetvTitleButton) findViewById(R.id.custom_title_btn);
    	
    	animationContainer = (FrameLayout)findViewById(R.id.scan);
    	
    	statusText = (TextView) findViewById(R.id.status_text);
    	
    	imageHigh = (ImageView)findViewById(R.id.level_high);
    	imageMid = (ImageView)findViewById(R.id.level_mid);
    	imageLow = (ImageView)findViewById(R.id.level_low);
    	
    	percentText = (TextView)findViewById(R.id.percent_text);

    	cleanButton = (TextView)findViewById(R.id.clean_button);
    	
    	cleanButton.setOnClickListener(clickListener);
    	cleanButton.setOnFocusChangeListener(focusChangeListener);
    	
    	progressBar = (ProgressBar)findViewById(R.id.progress_bar);
    	progressBar.setVisibility(View.INVISIBLE);
    	
    	// The three level images must hold ClipDrawables, or these casts fail.
    	levelHigh = (ClipDrawable)imageHigh.getDrawable();
    	levelMid = (ClipDrawable)imageMid.getDrawable();
    	levelLow = (ClipDrawable)imageLow.getDrawable();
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
        // All three meters are emptied before the current band is drawn.
        levelHigh.setLevel(0);
        levelMid.setLevel(0);
        levelLow.setLevel(0);
        
    	// Both values are divided by 1024, so the ratio is unchanged. Example: total 2048 and used
    	// 1536 give free 512, so the percent is 25 and the level is 2500, which shows the low
    	// image.
    	float used = memoryInfo.getUsedMemory()/1024.0F ;
    	float total = MemoryStats.getTotalMemory()/1024.0F;
    	
    	freedMemory  = total - used;
    	
    	percentValue = (int)(freedMemory/total*100);
    	currentLevel = (int)(freedMemory/total*10000);
    	
    	targetLevel = currentLevel;
    	percentText.setText(""+String.valueOf(percentValue));
    	imageHigh.setVisibility(View.VISIBLE);
    	imageMid.setVisibility(View.VISIBLE);
    	// The same bands as updateLevel: 8000 and up is high, 6000–7999 is mid, and anything lower
    	// is low.
    	if(targetLevel >= 8000){
    		imageHigh.setVisibility(View.VISIBLE);
            statusText.setText(R.string.memory_status_good);
    		levelHigh.setLevel(targetLevel);
    	} else if (targetLevel >= 6000){
    		levelMid.setLevel(targetLevel);
            statusText.setText(R.string.memory_status_normal);
    		imageMid.setVisibility(View.VISIBLE);
    	} else {
    		imageLow.setVisibility(View.VISIBLE);
            statusText.setText(R.string.memory_status_free);
            levelLow.setLevel(targetLevel);
    	}
    	setTitleFocusable(true);
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	if(scanAnimation != null) scanAnimation.stop();
    	// Resetting the flag makes the next scan start with the falling phase.
    	levelReached = false;
    	animationContainer.setVisibility(View.INVISIBLE);

    	progressBar.setVisibility(View.INVISIBLE);
    	cleanButton.setVisibility(View.VISIBLE);
    	cleanButton.setFocusable(true);
    	// The timer may not exist yet if no scan was started.
    	if(timer != null) timer.cancel();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    final void setTitleFocusable(boolean focusable) {
    	titleButton.setFocusable(focusable);
    }
    
    @Override
    public void onWindowFocusChanged(boolean focused) {
    	if( focused && cleanButton.isFocused()) {
    		cleanButton.requestFocus();
    		focusView.hide(cleanButton);
    	}
    	super.onWindowFocusChanged(focused);
    }
    
    public final void showTitleButton(boolean flag) {
        LetvLog.d("MemoryMainActivity", "showTitileBtn " + true);
        // The title update is posted to the handler and runs after the current work finishes.
        handler.post(new TitleRunnable(this));
    }
    
    /**
     * Shows only the image for the band the level falls in and hides the other two.
     */
    private void updateLevel(int level){
    	if(level >= 8000){
    		imageMid.setVisibility(View.INVISIBLE);
    		imageLow.setVisibility(View.INVISIBLE);
    		imageHigh.setVisibility(View.VISIBLE);
    		levelHigh.setLevel(level);
    	} else if (level >= 6000){
    		imageMid.setVisibility(View.VISIBLE);
    		imageLow.setVisibility(View.INVISIBLE);
    		imageHigh.setVisibility(View.INVISIBLE);
    		Log.e("showLevel", "level +" + level);
    		levelMid.setLevel(level);
    	} else {
    		imageMid.setVisibility(View.INVISIBLE);
    		imageHigh.setVisibility(View.INVISIBLE);
    		imageLow.setVisibility(View.VISIBLE);
    		levelLow.setLevel(level);
    	}
    }

    public final void startScanAnimation() {
        animationContainer.setBackgroundResource(R.drawable.memory_scan_animation);
        scanAnimation = (AnimationDrawable)animationContainer.getBackground();
        scanAnimation.start();
	}
    
    /**
     * Ends the scan: hides the animation and progress bar, restores the clean button with focus,
     * makes the title focusable again and cancels the timer.
     */
    final void finishScan(){
    	animationContainer.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.INVISIBLE);
		statusText.setText(R.string.memory_status_clean);
		cleanButton.setText(R.string.one_clean);
		cleanButton.setVisibility(View.VISIBLE);
		cleanButton.requestFocus();
		focusView.setVisibility(View.VISIBLE);
		setTitleFocusable(true);
		timer.cancel();
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity, but the event is still passed to super.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
		}
		// DOWN always brings focus to the clean button if it does not already have it.
		if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if(!cleanButton.isFocused()) {
					cleanButton.requestFocus();
					focusView.hide(cleanButton);
				}
				
			}
		}
		return super.onKeyDown(keyCode, event);
	}
    
}
