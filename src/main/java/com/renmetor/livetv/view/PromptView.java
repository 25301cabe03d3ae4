/*
 * A LinearLayout that shows playback prompts: a loading message with spinner, an error message, or
 * a download speed and percent readout. showPrompt makes the view visible and picks the mode.
 * updateLoadingSpeed writes the percent and starts an AsyncTask that reads the CDEManager download
 * speed off the UI thread, then shows it in formatted form. The mPip flag selects a
 * picture-in-picture mode. In that mode setPIP swaps progress bars, speed updates and speed-prompt
 * setup are skipped, and the error prompt leaves the background alone.
 */
package com.renmetor.livetv.view;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renmetor.launcher.cde.CDEManager;
import com.renmetor.launcher.util.StringManager;
import com.renmetor.lib.alibs.http.QspHttpRequest;
import com.altetro.alibs.debug.Logx;

import java.text.DecimalFormat;

public class PromptView extends LinearLayout {
    public enum PromptType {
        LOADING, ERROR, SPEED
    }

    private View mLoadingView;
    private TextView mDownloadSpeedTv;
    private TextView mDownloadPercentTv;
    private TextView mDownloadSuggestTv;
    private DecimalFormat mDecimalFormat;
    private boolean mPip = false;
    private QspHttpRequest mHttpRequest;

    public PromptView(Context context) {
        super(context);
        init(context);
    }

    public PromptView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PromptView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_promptview, this);
        mLoadingView = findViewById(R.id.view_prompt_loading);
        mDownloadSpeedTv = (TextView) findViewById(R.id.tv_prompt_speed);
        mDownloadPercentTv = (TextView) findViewById(R.id.tv_prompt_percent);
        mDownloadSuggestTv = (TextView) findViewById(R.id.tv_prompt_suggest);
        mDownloadSuggestTv.setText(StringManager.getText(getContext(), "speed_suggest"));
        // The pattern is the format_download_speed string, a space, then "0.#", so values get at
        // most one decimal digit and trailing zeros are dropped.
        mDecimalFormat = new DecimalFormat(getResources().getString(R.string.format_download_speed) + " 0.#");
    }

    /**
     * Visibility is set before dispatch, so every type makes the view visible even when the branch
     * below changes nothing, as SPEED does in pip mode.
     */
    public void showPrompt(PromptType type, int resId) {
        setVisibility(View.VISIBLE);
        switch (type) {
            case LOADING:
                showLoadingPrompt(resId);
                break;
            case ERROR:
                showErrorPrompt(resId);
                break;
            case SPEED:
                showLoadingSpeed();
                break;
        }
    }

    private void showLoadingPrompt(int msgResId) {
        Logx.d("PromptView", "showLoadingPrompt pip: " + mPip);
        // The loading message reuses the speed TextView; the spinner is shown while percent and
        // suggestion are hidden.
        mDownloadSpeedTv.setText(msgResId);
        mLoadingView.setVisibility(View.VISIBLE);
        mDownloadPercentTv.setVisibility(View.GONE);
        mDownloadSuggestTv.setVisibility(View.GONE);
    }

    private void showErrorPrompt(int msgResId) {
        Logx.d("PromptView", "showErrorPrompt pip: " + mPip);
        if (!mPip) {
            // The black background is set only outside pip mode, and no other prompt resets it.
            setBackgroundColor(Color.BLACK);
        }
        mDownloadSpeedTv.setText(msgResId);
        mLoadingView.setVisibility(View.GONE);
        mDownloadPercentTv.setVisibility(View.GONE);
        mDownloadSuggestTv.setVisibility(View.GONE);
    }

    private void showLoadingSpeed() {
        Logx.d("PromptView", "showLoadingSpeed pip: " + mPip);
        // In pip mode nothing changes here, so the speed prompt shows whatever state setPIP and
        // earlier prompts left.
        if (!mPip) {
            mDownloadSpeedTv.setText(R.string.text_speed_init);
            mDownloadSpeedTv.setVisibility(View.VISIBLE);
            mDownloadPercentTv.setVisibility(View.VISIBLE);
            mDownloadSuggestTv.setVisibility(View.VISIBLE);
        }
    }

    public void hidePrompt() {
        setVisibility(View.GONE);
    }

    public void updateLoadingSpeed(int progress) {
        Logx.d("PromptView", "updateLoadingSpeed: " + progress + " pip: " + mPip);
        // Skipped in pip mode and when the view or an ancestor is not visible or not attached.
        if (mPip || !isShown()) {
            return;
        }

        mDownloadPercentTv.setText(progress + "%");
        // A request that is still pending or running is cancelled before a new speed task starts.
        if (mHttpRequest != null && mHttpRequest.getStatus() != AsyncTask.Status.FINISHED) {
            mHttpRequest.cancel(true);
        }
        new SpeedUpdateTask().execute();
    }

    class SpeedUpdateTask extends AsyncTask<Void, Void, Long> {
        @Override
        protected Long doInBackground(Void... params) {
            long speed = CDEManager.getInstance(getContext()).getDownloadSpeed();
            Logx.d("PromptView", " cde return speed =====  " + speed);
            return speed;
        }

        @Override
        protected void onPostExecute(Long result) {
            updateDownloadSpeed(result);
        }
    }

    private void updateDownloadSpeed(long speed) {
        Logx.d("PromptView", " speed: " + speed);
        mDownloadSpeedTv.setText(formatSpeed(speed));
    }

    /**
     * Negative speeds are clamped to 0. Below 1024 the raw count is shown without the format
     * prefix, for example "800B/s". 1536 becomes prefix + " 1.5" + "KB/s", and 5242880 becomes
     * prefix + " 5" + "MB/s" because "0.#" drops the ".0".
     */
    private String formatSpeed(long speed) {
        if (speed < 0) {
            speed = 0;
        }
        return speed < 1024 ? (speed + "B/s") : (speed < 1024 * 1024 ? (mDecimalFormat.format((float) speed / 1024) + "KB/s") : (speed < 1024 * 1024
                * 1024 ? (mDecimalFormat.format((float) speed / (1024 * 1024)) + "MB/s") : (mDecimalFormat.format((float) speed / (1024 * 1024 * 1024)) + "GB/s")));
    }

    /**
     * Passing false only clears the flag; it does not restore the progress bars or texts hidden
     * when pip was enabled.
     */
    public void setPIP(boolean pip) {
        mPip = pip;
        if (pip) {
            ProgressBar pipPb = (ProgressBar) findViewById(R.id.pb_pip);
            ProgressBar mainPb = (ProgressBar) findViewById(R.id.pb_main);
            pipPb.setVisibility(View.VISIBLE);
            mainPb.setVisibility(View.GONE);
            mDownloadSpeedTv.setVisibility(View.GONE);
            mDownloadPercentTv.setVisibility(View.GONE);
        }
    }
}
