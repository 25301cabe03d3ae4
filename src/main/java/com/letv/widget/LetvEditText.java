/*
 * Implements an edit field that stays disabled, unfocusable and cursorless until it is activated
 * by Enter, D-pad center or a touch. It returns to that state on Back, Escape or the IME Done
 * action. A container must first mark it focused through setEditorFocus, because onKeyDown ignores
 * every key otherwise; a touch sets that flag itself. Keys pass through dispatchKeyEventPreIme
 * before the soft keyboard sees them, and then through onKeyDown. Both route activation changes
 * through setActiveStatus, which toggles view state and the keyboard, ignores repeats within 800
 * ms and notifies the activation listener.
 */
package com.letv.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.letv.R;

public class LetvEditText extends EditText {

    private boolean mIsActive = false;
    private boolean mIsFocused = false;
    /**
     * Set when Enter, center or a touch starts activation. The pre-IME stage then swallows the
     * following Enter or center event, typically the release of the activating key, before the
     * keyboard acts on it.
     */
    private boolean mIsActivating = false;
    /**
     * Touch-only switch: when false, onTouchEvent defers entirely to EditText, and a touch never
     * activates the editor.
     */
    private boolean mEnable = true;
    private OnActivationListener mListener = null;
    private OnActionDoneListener mActionListener = null;
    /**
     * Time of the last activation change, starting at construction. With isFastDoubleClick it
     * ignores activations and Done actions within 800 ms; for example, an Enter 500 ms after
     * construction does nothing.
     */
    private long mLastClickTime;

    public interface OnActivationListener {
        public void onEditorActivated(View Editor, boolean activated);
    }

    public interface OnActionDoneListener {
        public void onEditorActionDone(View Editor);
    }

    public LetvEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImeOptions(EditorInfo.IME_ACTION_DONE);
        setCursorVisible(false);
        setEnabled(false);
        setFocusable(false);
        mLastClickTime = System.currentTimeMillis();
        setBackgroundResource(R.drawable.letv_editview_bk_selector);
        setTextColor(context.getResources().getColorStateList(R.drawable.letv_editview_color_selector));
    }

    public void setOnActivationListener(OnActivationListener l) {
        mListener = l;
    }

    public void setOnActionDoneListener(OnActionDoneListener l) {
        mActionListener = l;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("LetvEditText", "=================onKeyDown, keyCode:" + keyCode + ", focus state:"
                + mIsFocused + ", mIsActive:" + mIsActive);
        // Without setEditorFocus(true), every key is reported unhandled and left to the parent.
        if (!mIsFocused) {
            return false;
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_TAB:
                return true;

            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (!mIsActive) {
                    mIsActivating = true;
                    setActiveStatus(true);
                    Log.d("LetvEditText", " dispatchKeyEventPreIme 222222222222222222");
                    return true;
                }
                break;

            case KeyEvent.KEYCODE_ESCAPE:
            case KeyEvent.KEYCODE_BACK:
                if (mIsActive) {
                    setActiveStatus(false);
                    Log.d("LetvEditText", " dispatchKeyEventPreIme 444444444444");
                    return true;
                }
                break;

            default:
                // Only an active editor forwards other keys to EditText for typing and cursor
                // movement; an inactive one reports them unhandled.
                if (mIsActive) {
                    return super.onKeyDown(keyCode, event);
                }
                break;
        }
        return false;
    }

    @Override
    public boolean dispatchKeyEventPreIme (KeyEvent event) {
        int keyCode = event.getKeyCode();
        boolean show = isInputMethodShown();

        Log.d("LetvEditText", "================dispatchKeyEventPreIme, keyCode:" + keyCode + ", show im:"
                + show + ", is active:" + mIsActive + ", mIsActivating :" + mIsActivating);
        // The event action is not checked, so both the press and the release of these keys reach
        // the cases below.
        switch(keyCode) {
            case KeyEvent.KEYCODE_TAB:
                return true;

            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (show && mIsActivating) {
                    mIsActivating = false;
                    Log.d("LetvEditText", " dispatchKeyEventPreIme 11111111111111");
                    return true;
                }
                break;

            case KeyEvent.KEYCODE_ESCAPE:
            case KeyEvent.KEYCODE_BACK:
                // With the keyboard up, Back deactivates the editor here, before the IME would
                // consume the key to close itself.
                if (show && mIsActive) {
                    setActiveStatus(false);
                    Log.d("LetvEditText", " dispatchKeyEventPreIme 3333333333333");
                    return true;
                }
                break;
        }

        return super.dispatchKeyEventPreIme(event);
    }

    public void setEditorFocus(boolean isFocused) {
        if (isFocused) {
            setSelected(true);
        } else {
            setSelected(false);
        }

        mIsFocused = isFocused;
    }

    private void setActiveStatus(boolean isActive) {
        Log.d("LetvEditText", "=======setActiveStatus, isActive : " + isActive);

        // The timestamp is refreshed on every call that is not a rejected activation, including
        // deactivations and calls made while unfocused. As a result, a Back followed by an Enter
        // within 800 ms is ignored.
        if (isActive && isFastDoubleClick(mLastClickTime)) {
            return;
        } else {
            mLastClickTime = System.currentTimeMillis();
        }

        if (!mIsFocused) {
            return;
        }

        if (isActive) {
            setCursorVisible(true);
            setEnabled(true);
            setFocusable(true);
            setFocusableInTouchMode(true);
            requestFocus();
            setSelection(getText().length());
            Log.d("LetvEditText"," showInputMethod ");
            showInputMethod();
        } else {
            setCursorVisible(false);
            setEnabled(false);
            clearFocus();
            setFocusable(false);
            setFocusableInTouchMode(false);
            Log.d("LetvEditText"," hideInputMethod");
            hideInputMethod();
        }

        // Recorded only after the view changes, so the listener below sees the new state; an
        // unfocused call returns earlier and leaves the flag untouched.
        mIsActive = isActive;

        if (mListener != null) {
            mListener.onEditorActivated(this, isActive);
        }
    }

    private void showInputMethod() {
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(this, 0);

        // The Done handler is installed on each activation and removed again in hideInputMethod,
        // so Done is handled only while the editor is active.
        setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                Log.d("LetvEditText", "==================onEditorAction, actionId:" + actionId
                        + ", keyCode:" + (event != null ? event.getKeyCode() : "null"));
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // A Done within 800 ms of the last activation change is swallowed without
                    // deactivating the editor.
                    if (isFastDoubleClick(mLastClickTime) == true) {
                        return true;
                    }

                    if (mIsActive) {
                        /* deactivate the editor after a short delay */
                        Handler handler = new Handler();
                        // Deactivation runs 100 ms later on this thread's looper, while the action
                        // listener is notified at once with the editor still active.
                        handler.postDelayed(hideInput, 100);

                        if (mActionListener != null) {
                            mActionListener.onEditorActionDone(v);
                        }

                        return true;
                    }
                }

                return false;
            }
        });
    }

    public void setEnable(boolean enabled) {
        mEnable = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mEnable) {
            Log.d("LetvEditText"," onTouchEvent  enabled = false");
            return super.onTouchEvent(event);
        }

        switch(event.getAction()) {
            // A touch down on an inactive editor marks it focused and activates it. That event is
            // consumed and never reaches EditText, while later actions such as move or up do.
            case MotionEvent.ACTION_DOWN:
                if (!mIsActive) {
                    mIsFocused = true;
                    mIsActivating = true;
                    setActiveStatus(true);
                }
                break;

            default:
                return super.onTouchEvent(event);
        }

        return true;
    }

    Runnable hideInput = new Runnable() {
        @Override
        public void run() {
            setActiveStatus(false);
        }
    };

    private void hideInputMethod() {
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(getWindowToken(), 0);
        setOnEditorActionListener(null);
    }

    private boolean isInputMethodShown() {
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        return imm.isActive(this);
    }

    private boolean isFastDoubleClick(long lastClick) {
        long time = System.currentTimeMillis();
        long timeD = time - lastClick;
        // A zero or negative gap, such as the same millisecond or a clock moved back, is not
        // counted as fast; a gap of 1 to 799 ms is.
        if (0 < timeD && timeD < 800) {
            return true;
        }
        return false;
    }
}
