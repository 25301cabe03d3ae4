/*
 * Activity with one button that runs RootToolsWrapper.remount and writes the outcome into a result
 * text view. The view is cleared before each run, and the completion callback fills it with the
 * error description for the returned code.
 */
package com.altetro.stub;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.altetro.alibs.R;
import com.altetro.alibs.debug.Logx;
import com.altetro.alibs.security.RootToolsWrapper;

/**
 * Security related operations, such as remount.
 * @see RootToolsWrapper
 */
public class SecurityActivity extends Activity {

    /**
     * Log tag taken from the runtime class's simple name.
     */
    public String TAG = this.getClass().getSimpleName();

    protected TextView tv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.security);

        tv = (TextView) findViewById(R.id.textview_result);

        Button btn = (Button) findViewById(R.id.button_root_remount);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                testcase_remount();
            }
        });

    }

    private void testcase_remount() {
        tv.setText(""); // clear old result
        // The callback acts only on WHAT_EXEC_COMPLETED, where arg1 carries the error code; any
        // code other than ERROR_OK is also logged.
        RootToolsWrapper.remount(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == RootToolsWrapper.WHAT_EXEC_COMPLETED) {
                    if (msg.arg1 != RootToolsWrapper.ERROR_OK) {
                        TextView tv = (TextView) findViewById(R.id.textview_result);
                        tv.setText("result: " + RootToolsWrapper.getErrorDescription(msg.arg1));
                        Logx.d(TAG, String.format("root tools failed. errcode = %d", msg.arg1));
                    }
                    tv.setText("result: " + RootToolsWrapper.getErrorDescription(msg.arg1));
                }
                // Returning false reports the message as not handled by this callback.
                return false;
            }
        });
    }
}
