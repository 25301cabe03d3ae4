/*
 * A base Activity that checks at creation whether a lock password is stored. While locked, it
 * collects digit key presses into a buffer and clears the buffer on any other key. Every key event
 * still reaches the default handling.
 */
package com.renmetor.memoryclean;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

public class BaseActivity extends Activity{
    private StringBuilder  mPassword = new StringBuilder();
    boolean mIsLocked = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// The lock state is read only once, here, so a password set later has no effect until the
    	// activity is recreated.
    	mIsLocked  =  isLocked();
        super.onCreate(savedInstanceState);
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean ret = true;
    	if ( !mIsLocked) {
    		 ret  = super.onKeyDown(keyCode, event);
    	}else {
            if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
                // Converts the key code to its digit; KEYCODE_7 minus KEYCODE_0 gives 7.
                int number = keyCode - KeyEvent.KEYCODE_0;
                mPassword.append(number + "");
            }else {
                // Any non-digit key discards the digits entered so far.
                mPassword.delete(0, mPassword.length());
            }
            ret  = super.onKeyDown(keyCode, event);
     	}
        return ret;
    }
    private boolean isLocked() {
        // The activity counts as locked when the "pass" entry in the private "lock_info"
        // preferences is non-empty.
        String pass = getSharedPreferences("lock_info", MODE_PRIVATE).getString("pass", "");
        return !TextUtils.isEmpty(pass);
    }
}
