/*
 * Shows short toasts through a single shared instance and hides each one after a caller-chosen
 * delay. showToast posts message 1000 to mHandler, and its handler calls cancelToast on the most
 * recent toast.
 */
package com.renmetor.weather.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.renmetor.weather.WeatherApp;
import com.altetro.alibs.debug.Logx;

public class ToastManager {
    private static ToastManager mInstance = null;
    private Toast mToast;
    private Context mContext;

    public static ToastManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ToastManager(context);
        }
        return mInstance;
    }

    private ToastManager() {
    }

    private ToastManager(Context context) {
        mContext = WeatherApp.getApplication();
        if (mContext == null && context != null) {
            mContext = context;
        }
    }

    /**
     * time is the delay in milliseconds before cancelling. The toast is made with LENGTH_SHORT, so
     * a longer time cannot keep it visible past its short duration.
     */
    public void showToast(String text, long time) {
        mToast = Toast.makeText(mContext, text,
                Toast.LENGTH_SHORT);
        mToast.show();
        Logx.d("ToastManager", "showing a toast");
        // Dropping any pending cancel message first stops an older timer from hiding this new
        // toast early.
        mHandler.removeMessages(1000);
        Message delayMsg = mHandler
                .obtainMessage(1000);
        mHandler.sendMessageDelayed(delayMsg, time);
    }

    public void cancelToast() {
        if (mToast != null) {
            mToast.cancel();
        }
    }

    /**
     * A no-argument Handler binds to the Looper of the thread that builds the ToastManager, so the
     * first getInstance call must come from a thread with a Looper.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    cancelToast();
                    break;
                default:
                    break;
            }

        }
    };
}
