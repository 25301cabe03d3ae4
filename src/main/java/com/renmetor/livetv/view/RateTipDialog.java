/*
 * Shows a prompt offering to switch the current channel to a lower stream rate. The caller first
 * passes the current rate to setCurrentRate, which arms the prompt only when the channel is not
 * already at its lowest rate. showDelay then schedules the dialog 15 seconds later, and
 * cancelShowOrDismiss either drops that pending show or closes the dialog. Confirming hands the
 * lower stream to each registered RateDownCallback, and either button closes the dialog.
 */
package com.renmetor.livetv.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.renmetor.launcher.R;
import com.renmetor.launcher.desktop.DesktopManager;
import com.renmetor.launcher.widget.FocusView;
import com.altetro.alibs.debug.Logx;

import java.util.ArrayList;
import java.util.List;

public class RateTipDialog extends AlertDialog implements View.OnClickListener {
    private static final String TAG = RateTipDialog.class.getSimpleName();
    private Resources mResources;
    private Window mWindow;
    private AChannelsManager mCm;
    private TextView mMessage;
    private Button mOk;
    private Button mCancel;
    private String mRate;
    /**
     * Set only by setCurrentRate; it gates both showDelay and the delayed runnable, so a later
     * call with the lowest rate also stops a show that is already queued.
     */
    private boolean isNeedShow = false;

    private FocusView mFocusView;

    public RateTipDialog(Context context) {
        super(context);
        mResources = context.getResources();
        mWindow = getWindow();
        mCm = AChannelsManager.getInstance();
    }

    /** shows the dialog after the delay, only on the live tv desktop */
    private Runnable mShowRunnable = new Runnable() {

        @Override
        public void run() {
            // Both conditions are read when the runnable fires, not when it is queued, so leaving
            // desktop index 2 during the wait prevents the show.
            DesktopManager dm = DesktopManager.get(mWindow.getContext());
            if (dm.getCurrentDesktopIndex() == 2
                    && isNeedShow) {
                show();
            }
        }
    };

    private List<RateDownCallback> mCallbacks = new ArrayList<RateTipDialog.RateDownCallback>();
    /**
     * Created with no looper argument, so the delayed show runs on the looper of the thread that
     * built the dialog.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rate_tip);
        // Makes the dialog window fill the screen instead of wrapping its content.
        mWindow.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        mMessage = (TextView) findViewById(R.id.message);
        mOk = (Button) findViewById(R.id.ok);
        mOk.setOnClickListener(this);
        mCancel = (Button) findViewById(R.id.cancel);
        mCancel.setOnClickListener(this);
        mFocusView = (FocusView) findViewById(R.id.focus_view);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Rebuilt on every start, so each show reflects the rate last armed by setCurrentRate and
        // the channel that is current at that moment.
        updateMessage();
    }

    private void updateMessage() {
        // Passes true to getLowerStream here, while onClick passes false for the same rate.
        String message = mResources.getString(R.string.rate_tip, mCm
                .getCurrentChannel().getLowerStream(mRate, true));
        mMessage.setText(message);
    }

    public void setCurrentRate(String rate) {
        if (!mCm.getCurrentChannel().isLowestRate(rate)) {
            mRate = rate;
            isNeedShow = true;
        } else {
            isNeedShow = false;
        }
        Logx.d(TAG, "isNeedShow=" + isNeedShow);
    }

    public void showDelay() {
        if (isNeedShow) {
            Logx.d(TAG, "show stream rate tip dialog after 15s");
            // Removing first makes repeated calls restart the 15 second wait instead of queueing
            // several shows.
            mHandler.removeCallbacks(mShowRunnable);
            mHandler.postDelayed(mShowRunnable, 15000);
        }
    }

    public void cancelShowOrDismiss() {
        // If the dialog is already up, dismissing is enough; otherwise the queued show is removed
        // so it cannot appear later.
        if (isShowing()) {
            dismiss();
        } else {
            Logx.d(TAG, "Buffer has completed, so cancel show dialog");
            mHandler.removeCallbacks(mShowRunnable);
        }
    }

    public void addRateDownCallback(RateDownCallback callback) {
        if (callback != null) {
            mCallbacks.add(callback);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Runs on every gain of window focus and reads the buttons' shown and focused state at
        // that time.
        if (hasWindowFocus) {
            installButtonFocus();
        }
    }

    /** set buttons focus and init focus view */
    private void installButtonFocus() {
        Button focusFlagBtn = null;
        mFocusView.initRateDialog();

        if (mOk.isShown()) {
            mOk.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        mFocusView.moveDialogFocus(v);
                    }
                }
            });
            // Anchors the focus view at once on a button that already holds focus; later focus
            // moves are followed by the listener.
            if (mOk.isFocused()) {
                focusFlagBtn = mOk;
            }
        }

        if (mCancel.isShown()) {
            mCancel.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        mFocusView.moveDialogFocus(v);
                    }
                }
            });
            if (mCancel.isFocused()) {
                focusFlagBtn = mCancel;
            }
        }

        // When neither button is focused, the focus view stays as initRateDialog left it.
        if (focusFlagBtn != null) {
            mFocusView.setDialogAnchorView(focusFlagBtn);
            mFocusView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        final int viewId = v.getId();
        switch (viewId) {
        case R.id.ok:
            // Callbacks run in registration order, and one added twice is called twice.
            for (RateDownCallback callback : mCallbacks) {
                callback.onRateDown(mCm.getCurrentChannel().getLowerStream(
                        mRate, false));
            }
            break;
        case R.id.cancel:
            break;
        }
        // Reached for both buttons, so every click closes the dialog.
        dismiss();
    }

    /** down rate callback interface */
    interface RateDownCallback {
        public void onRateDown(String rate);
    }
}
