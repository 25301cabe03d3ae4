package com.renmetor.livetv.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.renmetor.launcher.widget.FocusView;
import com.renmetor.launcher.widget.QSPSwitcher;

/**
 * Switcher row of the play menus (display mode, stream rate). The choices are set as an array of
 * labels, and changeStream steps to the next choice as if the user had pressed right. While the
 * row has focus the shared focus frame sits on it.
 */
public class MenuSwitcher extends QSPSwitcher {

	private OnSettingChangedListener mSettingChangedListener;

	public MenuSwitcher(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MenuSwitcher(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, 0);
	}

	/**
	 * Kept here as well, so changeStream can report its step like a key press does.
	 */
	@Override
	public void setOnSettingChangedListener(OnSettingChangedListener listener) {
		super.setOnSettingChangedListener(listener);
		mSettingChangedListener = listener;
	}

	/**
	 * Replaces the labels. The current index is kept while it is still in range.
	 */
	public void setArrayData(CharSequence[] data) {
		setCharSequences(data);
	}

	public CharSequence[] getArrayData() {
		return mCharSequences;
	}

	/**
	 * Moves to the next choice, wrapping after the last one, and reports it to the listener. With
	 * no choices nothing happens.
	 */
	public void changeStream() {
		if (mCharSequences == null || mCharSequences.length == 0) {
			return;
		}
		int count = mCharSequences.length;
		int next = ((getIndex() + 1) % count + count) % count;
		setValue(next);
		if (mSettingChangedListener != null) {
			mSettingChangedListener.onSettingChanged(this, next);
		}
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		if (!gainFocus) {
			return;
		}
		View frame = getRootView().findViewById(R.id.focus_view);
		// Screens without the shared frame (the video player) leave focus drawing to the row.
		if (!(frame instanceof FocusView)) {
			return;
		}
		final FocusView focusView = (FocusView) frame;
		if (focusView.isShown()) {
			focusView.moveFocus(this);
		} else {
			// Same 500 ms reveal as the other menu rows, skipped if the row is gone by then.
			postDelayed(new Runnable() {
				@Override
				public void run() {
					if (isShown()) {
						focusView.showSettingMenuFocus();
						focusView.setAnthorView(MenuSwitcher.this);
					}
				}
			}, 500);
		}
	}
}
