/*
 * Compound button that inflates a label and a progress spinner, and lets callers tint the label
 * and show or hide the spinner while a refresh runs. The child views are looked up in
 * onFinishInflate, so the setters work only after inflation.
 */
package com.renmetor.weather.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renmetor.weather.R;

public class RefreshButton extends LinearLayout {

    private static String TAG = "RefreshButton";

    private Context       mContext;

    private TextView      mTextView;
    private ProgressBar   mProgressBar;

    public RefreshButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater rootInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootInflater.inflate(R.layout.weather_refresh_button, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTextView = (TextView) findViewById(R.id.mTextView);
        mProgressBar = (ProgressBar) findViewById(R.id.mProgressBar);
    }

    public void setTextColor(int color) {
        mTextView.setTextColor(color);
    }

    public void showProgress() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        // GONE rather than INVISIBLE frees the spinner's space, so the rest of the layout can
        // reflow.
        mProgressBar.setVisibility(View.GONE);
    }
}
