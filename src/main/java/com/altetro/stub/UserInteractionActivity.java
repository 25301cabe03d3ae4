/*
 * Activity that blocks key presses for ten seconds after creation. A TimeoutLocker is locked on
 * creation and the view shows the locked string; its timeout listener switches the text to the
 * open string. While the lock reports locked, onKeyDown logs and toasts each key event and
 * consumes it.
 */
package com.altetro.stub;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.altetro.alibs.R;
import com.altetro.alibs.debug.Logx;
import com.altetro.alibs.interaction.TimeoutListener;
import com.altetro.alibs.interaction.TimeoutLocker;
import com.altetro.alibs.interaction.ToastUtils;

public class UserInteractionActivity extends Activity {
    private String TAG = this.getClass().getSimpleName();

    private TextView tv;
    TimeoutLocker lock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.minimum);

        tv = (TextView) findViewById(R.id.textview_minimum);

        lock = new TimeoutLocker();
        lock.lock(10000); // 10s
        tv.setText(R.string.locked);
        // The listener is attached after lock() has already started the ten-second period.
        lock.setTimeoutListener(new TimeoutListener() {

            @Override
            public void onTimeout() {
                tv.setText(R.string.open);
            }
        });
    }

    @Override
    protected void onDestroy() {
        lock = null;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res;
        if (lock.isLocked()) {
            String msg = "locked: onKeyDown(" + keyCode + ", " + event + ")";
            Logx.d(TAG, msg);
            ToastUtils.showToastLong(this, msg);
            // Returning true consumes the key, so it never reaches the default handling.
            res = true;
        } else {
            res = super.onKeyDown(keyCode, event);
        }

        return res;
    }

}
