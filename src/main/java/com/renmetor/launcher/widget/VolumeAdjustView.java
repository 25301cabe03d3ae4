/*
 * Shows and changes the music stream volume through a seek bar and the D-pad left and right keys.
 * The constructor sizes the bar to the stream maximum and adds a listener that writes each
 * progress change to AudioManager. volumeUp and volumeDown step mMediaVolume by one, clamp it,
 * apply it and read the level back. The bar moves only when the system kept the requested value;
 * otherwise a toast is shown. mMediaVolume is 0 until initVolume copies the system level into it
 * and into the bar.
 */
package com.renmetor.launcher.widget;

import android.content.Context;
import android.graphics.Rect;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.renmetor.launcher.R;
import com.renmetor.lib.alibs.widget.ToastUtil;

/**
 * @:文件说明:调节音量
 */
public class VolumeAdjustView extends LinearLayout{
    private ImageView mVolumeIcon;
    private SeekBar mVolumnSeek;
    private AudioManager mAudioManager;
    /**
     * Last level this view asked for, kept within 0..mMaxMediaVolume by the step methods and by
     * the bar's range.
     */
    private int mMediaVolume;
    private int mMaxMediaVolume;


    public VolumeAdjustView(Context context, AttributeSet attrs,
                            int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.setting_view_volume, this);
        mVolumnSeek=(SeekBar)findViewById(R.id.seek_volume);
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mMaxMediaVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Progress maps one-to-one onto stream levels, so a maximum of 15 gives bar positions 0 to
        // 15.
        mVolumnSeek.setMax(mMaxMediaVolume);
        mVolumeIcon = (ImageView) findViewById(R.id.volume_icon);
        mVolumnSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                        // fromUser is not checked, so a setProgress call from code also lands here
                        // and writes the volume; FLAG_PLAY_SOUND asks the system for its feedback
                        // sound.
                        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mVolumnSeek.getProgress(), AudioManager.FLAG_PLAY_SOUND);
                        mMediaVolume = mVolumnSeek.getProgress();
                        // If the system holds a different level than the one requested, the toast
                        // is shown and the bar keeps its new position.
                        int real = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        if (real != mMediaVolume) {
                            showToast();
                        }

            }
        });
    }

    public VolumeAdjustView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VolumeAdjustView(Context context) {
        this(context, null, 0);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        mVolumeIcon.setSelected(gainFocus);
        mVolumnSeek.setSelected(gainFocus);
        // The FocusView is looked up by id from the root view on every focus change, and the calls
        // below expect it to be present.
        final FocusView focusView = (FocusView) getRootView().findViewById(R.id.setting_focus);
        if (gainFocus) {
            // A visible focus frame just moves to this view. A hidden one is shown after 500 ms,
            // and only if this view is still on screen then.
            if (focusView.isShown()) {
                focusView.moveFocus(this);
            } else {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isShown()) {
                            focusView.showSettingMenuFocus();
                            focusView.setAnthorView(VolumeAdjustView.this);
                        }
                    }
                }, 500);
            }
        }
    }

    public void initVolume(){
        mMediaVolume=mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        mVolumnSeek.setProgress(mMediaVolume);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Right and left are consumed after stepping the volume; any other key goes to the
        // LinearLayout handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                volumeUp();
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                volumeDown();
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    public void volumeUp(){
        mMediaVolume=mMediaVolume+1;

        // Example: with a maximum of 15 and the level at 15, the step gives 16, which is clamped
        // back to 15 and applied again.
        if(mMediaVolume>=mMaxMediaVolume){
            mMediaVolume=mMaxMediaVolume;
        }
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mMediaVolume, AudioManager.FLAG_PLAY_SOUND);
        int real = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (real == mMediaVolume) {
            // setProgress also fires the seek listener, which writes the same level to the stream
            // a second time.
            mVolumnSeek.setProgress(mMediaVolume);
        } else {
           showToast();
        }
    }

    public void volumeDown(){
        mMediaVolume=mMediaVolume-1;
        // At level 0 the step gives -1, which is clamped to 0, so repeated presses stay at
        // silence.
        if(mMediaVolume<0){
            mMediaVolume=0;
        }
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,mMediaVolume,AudioManager.FLAG_PLAY_SOUND);
        int real=mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if(real==mMediaVolume){
            mVolumnSeek.setProgress(mMediaVolume);
        }else{
            showToast();
        }
    }

    private void showToast() {
        ToastUtil.makeText(getContext(), R.string.hint_android_control_sound_only_mixser, Toast.LENGTH_SHORT).show();
    }
}
