/*
 * Combines a label, a LetvEditText and a warning icon into one row and keeps its own focus flag,
 * because the inner editor responds to keys only after setEditorFocus(true). setFocus and
 * setEnable pass that flag down and recolor the label. Key presses are forwarded to the editor, so
 * Enter activates it, and Back also checks the text through an optional validation listener.
 */
package com.letv.widget;

import android.graphics.Rect;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LetvLabelEditText extends LinearLayout  {

    private TextView mLabelText;
    private LetvEditText mEditText;
    private ImageView mWarningIcon;
    private int sNormalColor;
    private int sHighLightColor;
    private int sDisableColor;
    private OnInputValidationListener mListener = null;
    /**
     * Reported by hasFocus instead of Android focus, so hasFocus follows setFocus and setEnable.
     */
    private boolean mIsFocused;

    public void setFocus(boolean focus) {
        if (focus) {
            mEditText.setEditorFocus(true);
            mLabelText.setTextColor(sHighLightColor);

        } else {
            mEditText.setEditorFocus(false);
            mLabelText.setTextColor(sNormalColor);
        }

        mIsFocused = focus;
    }

    public void setEnable(boolean enabled){
        setEnabled(enabled);
        if(enabled == false){
            mLabelText.setTextColor(sDisableColor);
            // Enabling leaves the colors as they are. The focus flag is set to the enabled state
            // either way, so enabling also marks the editor focused.
            mEditText.setTextColor(sDisableColor);
        }
        mEditText.setEditorFocus(enabled);
        mIsFocused = enabled;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        // While disabled, focus changes leave the grey colors from setEnable in place.
        if (isEnabled()) {
            Log.d("LetvLabelEditText", "onFocusChanged " + gainFocus);
            if (gainFocus) {
                mLabelText.setTextColor(sHighLightColor);
                mEditText.setTextColor(sHighLightColor);
            } else {
                mLabelText.setTextColor(sNormalColor);
                mEditText.setTextColor(sNormalColor);
            }
        }
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    public boolean hasFocus() {
        return mIsFocused;
    }

    public void setLabel(String text) {
        mLabelText.setText(text);
    }

    public void setHint(String text) {
        mEditText.setHint(text);
    }

    public void setEditTextWidth(int width) {
        LinearLayout.LayoutParams linearParams =
                (LinearLayout.LayoutParams)mEditText.getLayoutParams();

        // The width is in pixels, and the cast requires the editor to sit in a LinearLayout.
        linearParams.width = width;
        mEditText.setLayoutParams(linearParams);
    }

    public EditText getEditText() {
        return mEditText;
    }

    public void setEditText(String text) {
        mEditText.setText(text);
    }

    public String getEditString() {
        return mEditText.getText().toString();
    }

    public void setOnInputValidationListener(OnInputValidationListener l) {
        mListener = l;
    }

    public void showWarningIndicator(boolean isShow) {
        mWarningIcon.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
    }

    public void setOnActivationListener(LetvEditText.OnActivationListener l) {
        mEditText.setOnActivationListener(l);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back goes to the editor first, which deactivates it if active, and the current
                // text is then validated. The warning shows only when a listener rejects the text,
                // and it is hidden when there is no listener.
                consumed = mEditText.onKeyDown(keyCode, event);

                boolean showWarning = false;
                if (mListener != null) {
                    showWarning = !mListener.onInputValidated(mEditText.getText().toString());
                }

                showWarningIndicator(showWarning);
                break;

            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                // Enter and center reach the editor, which activates only when it is focused and
                // inactive.
                consumed = mEditText.onKeyDown(keyCode, event);
                break;

            default:
                // Any other key gets default LinearLayout handling rather than going to the
                // editor.
                consumed = super.onKeyDown(keyCode, event);
                break;
        }

        return consumed;
    }

    protected LetvLabelEditText() {
        super(null);
    }

    public interface OnInputValidationListener {
        public boolean onInputValidated(String val);
    }
}
