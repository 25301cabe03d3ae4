/*
 * Shows the splash layout and attaches a six-second fade from opaque to transparent, handing its
 * events to a SplashFadeListener.
 */
package com.renmetor.launcher;

import android.app.Activity;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;

public class T2LauncherSplashActivity extends Activity{
	RelativeLayout  splashLayout ;
    
    /** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {  
	    super.onCreate(savedInstanceState);  
	    setContentView(R.layout.letv_splash);
	    splashLayout = (RelativeLayout )findViewById(R.id.splashlayout);
	    
		final AlphaAnimation animation = new AlphaAnimation(1F, 0F); 
		// 6000 ms: the layout fades over six seconds.
		animation.setDuration(6000);
		splashLayout.setAnimation(animation);
	    
		animation.setAnimationListener(new SplashFadeListener(this));
	}
}
