/*
 * Prompts the user about a scheduled program order with OK and cancel buttons. Both buttons
 * forward the stored channel index and OrderProgramData to an OnClickListener, and a FocusView
 * highlight follows whichever button gains focus. show() schedules a 30-second timeout that
 * removes the order from OrderManager and dismisses the dialog. setOrderData should therefore be
 * called before show, so that the clicks and the timeout use the intended order.
 */
package com.renmetor.launcher.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.renmetor.gems.R;
import com.renmetor.launcher.util.StringManager;
import com.altetro.live.OrderManager;
import com.altetro.live.data.OrderProgramData;

public class OrderPromtDialog extends Dialog implements View.OnFocusChangeListener {
    private TextView mTitle;
    private TextView mOk;
    private TextView mCannel;
    private TextView mMessage;
    private FocusView mFocusView;

    private boolean focusableInTouchMode = false;
    /**
     * Created during construction, so its callbacks run on the thread that built the dialog.
     */
    private Handler mHandler = new Handler();

    private OnClickListener mOnClickListener;
    private OnCancelListener mOnCancelListener;

    private int mChannelIndex = 0;
    private OrderProgramData mOrderProgramData;

    public OrderPromtDialog(Context context, int theme) {
        super(context, theme);
        init();
    }

    protected void init() {
        setContentView(R.layout.order_promt_dialog);
        mTitle = (TextView) findViewById(R.id.title);
        mOk = (TextView) findViewById(R.id.dialog_ok);
        mCannel = (TextView) findViewById(R.id.dialog_cancel);
        mMessage = (TextView) findViewById(R.id.message);
        mFocusView = (FocusView) findViewById(R.id.focus_view);

        // On TV, OK is made focusable in touch mode so it can take focus there; onFocusChange
        // switches this off again once OK has gained focus.
        if (StringManager.isTv(getContext())) {
            mOk.setFocusableInTouchMode(true);
            focusableInTouchMode = true;
        }

        mOk.setText(R.string.language_app_name);
        mCannel.setText(R.string.cancel);

        mOk.setOnFocusChangeListener(this);
        mCannel.setOnFocusChangeListener(this);

        mOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mOnClickListener) {
                    mOnClickListener.onClick(OrderPromtDialog.this, 0, mChannelIndex, mOrderProgramData);
                }
            }
        });

        mCannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mOnClickListener) {
                    mOnClickListener.onClick(OrderPromtDialog.this, 1, mChannelIndex, mOrderProgramData);
                }
            }
        });

    }

    public void setOrderData(int channelIndex, OrderProgramData data) {
        this.mChannelIndex = channelIndex;
        this.mOrderProgramData = data;
    }

    public void setTitle(int arg0) {
        mTitle.setText(arg0);
        mTitle.setVisibility(View.VISIBLE);
    }

    public void setMessage(String mes) {
        mMessage.setText(mes);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // While the FocusView is not yet shown it is only anchored on v; later focus changes move
        // the shown highlight to v.
        if (hasFocus) {
            mFocusView.initDialog();
            if (mFocusView.isShown()) {
                mFocusView.moveDialogFocus(v);
            } else {
                mFocusView.setDialogAnchorView(v);
            }

            if (v.getId() == R.id.dialog_ok && focusableInTouchMode) {
                mOk.setFocusableInTouchMode(false);
            }
        }
    }

    public static interface OnClickListener{
        /**
         * which is 0 for OK and 1 for cancel, as set by the two click handlers in init.
         */
        void onClick(DialogInterface dialog, int which, int channelIndex, OrderProgramData orderProgramData);
    }
    public static interface OnCancelListener{

    }
    public void setOnClickListener(OnClickListener listener) {
        this.mOnClickListener = listener;
    }

    public void setOnCancelListener(OnCancelListener listener) {
        this.mOnCancelListener = listener;
    }

    @Override
    public void show() {
        super.show();
        // Clearing every pending callback makes a repeated show restart the countdown instead of
        // queueing a second timeout.
        mHandler.removeCallbacksAndMessages(null);
        // 30 * 1000 ms is 30 seconds; when it fires, the order is removed before the dialog
        // closes.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                OrderManager.getInstance().remove(mOrderProgramData);
                dismiss();
            }
        }, 30 * 1000);
    }
}
