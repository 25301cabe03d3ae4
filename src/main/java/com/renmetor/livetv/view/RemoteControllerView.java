package com.renmetor.livetv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Play-control layer of the live view. While it is the current layer the arrow keys drive the
 * player: up and down change the channel, left and right the volume. Five seconds after the last
 * key the parent returns to the video layer.
 */
public class RemoteControllerView extends FrameLayout {
	private static final long AUTO_HIDE_TIME = 5000L;

	private LiveTvView mParentView;
	private Runnable mHideRunnable;

	public RemoteControllerView(Context context) {
		this(context, null);
	}

	public RemoteControllerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RemoteControllerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setParentView(LiveTvView liveTvView) {
		mParentView = liveTvView;
	}

	public void show() {
		setVisibility(View.VISIBLE);
		recountDownForInvisible();
	}

	public void hide() {
		if (mHideRunnable != null) {
			removeCallbacks(mHideRunnable);
		}
		setVisibility(View.GONE);
	}

	/**
	 * Each call cancels the previous countdown, so the layer closes 5 s after the last key.
	 */
	private void recountDownForInvisible() {
		if (mHideRunnable != null) {
			removeCallbacks(mHideRunnable);
		}
		postDelayed(mHideRunnable = new Runnable() {
			@Override
			public void run() {
				if (mParentView != null) {
					mParentView.switchLayer(LiveTvView.LayerType.VIDEO_LAYER);
				} else {
					hide();
				}
			}
		}, AUTO_HIDE_TIME);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (mParentView == null) {
			return super.onKeyDown(keyCode, event);
		}
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			mParentView.adjustChannel(true);
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			mParentView.adjustChannel(false);
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			mParentView.adjustVolume(false);
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			mParentView.adjustVolume(true);
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		recountDownForInvisible();
		return true;
	}

	/**
	 * The arrow keys are consumed on release too, since their press was handled here.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			return true;
		default:
			return super.onKeyUp(keyCode, event);
		}
	}
}
