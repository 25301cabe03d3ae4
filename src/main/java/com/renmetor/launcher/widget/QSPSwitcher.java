package com.renmetor.launcher.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A focusable setting row: a menu label and the current choice. Left and right keys step the
 * choice backwards and forwards (wrapping at both ends), and a click steps it forwards. Every step
 * made by the user is reported through OnSettingChangedListener; setValue only loads a stored
 * value and reports nothing.
 *
 * The choices come from setCharSequences or the android:entries attribute, and the label from
 * setMenuLabel or android:text. Without any choices the switcher is an off/on switch with the
 * values 0 and 1, and the value view is activated while the value is 1.
 */
public class QSPSwitcher extends LinearLayout {

	public interface OnSettingChangedListener {
		/**
		 * @param v the switcher whose value changed
		 * @param index the new value, an index into the choices
		 */
		void onSettingChanged(View v, int index);
	}

	protected CharSequence[] mCharSequences;
	protected int mIndex;
	protected TextView mLabelView;
	protected TextView mValueView;
	private OnSettingChangedListener mListener;

	public QSPSwitcher(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setFocusable(true);
		setClickable(true);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				step(1);
			}
		});
	}

	/**
	 * Inflates the row layout into this view and takes its first TextView as the label and its
	 * last one as the value view; what the layout lacks is created here. Then the label and
	 * choices given in XML (android:text, android:entries) are applied.
	 */
	protected void init(Context context, AttributeSet attrs, int layoutId) {
		if (layoutId != 0) {
			LayoutInflater.from(context).inflate(layoutId, this, true);
		}
		TextView first = findTextView(this, true);
		TextView last = findTextView(this, false);
		mLabelView = first;
		mValueView = (last != first) ? last : null;
		if (mLabelView == null) {
			mLabelView = new TextView(context);
			addView(mLabelView, 0, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		if (mValueView == null) {
			mValueView = new TextView(context);
			mValueView.setGravity(Gravity.CENTER);
			addView(mValueView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs,
					new int[] { android.R.attr.entries, android.R.attr.text });
			CharSequence[] entries = a.getTextArray(0);
			CharSequence label = a.getText(1);
			a.recycle();
			if (entries != null) {
				mCharSequences = entries;
			}
			if (label != null) {
				mLabelView.setText(label);
			}
		}
		updateValueView();
	}

	/**
	 * Depth-first search for the first (or last) TextView below the given group.
	 */
	private static TextView findTextView(ViewGroup group, boolean first) {
		int count = group.getChildCount();
		for (int n = 0; n < count; n++) {
			View child = group.getChildAt(first ? n : count - 1 - n);
			if (child instanceof TextView) {
				return (TextView) child;
			}
			if (child instanceof ViewGroup) {
				TextView found = findTextView((ViewGroup) child, first);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public void setOnSettingChangedListener(OnSettingChangedListener listener) {
		mListener = listener;
	}

	/**
	 * Replaces the choices. The current index is kept when it is still inside the new range,
	 * otherwise it falls back to 0.
	 */
	public void setCharSequences(CharSequence[] charSequences) {
		mCharSequences = charSequences;
		if (mIndex < 0 || mIndex >= getCount()) {
			mIndex = 0;
		}
		updateValueView();
	}

	/**
	 * Shows the given value without notifying the listener. A value outside the choices is kept
	 * but shows no text; the next step brings it back into range.
	 */
	public void setValue(int index) {
		mIndex = index;
		updateValueView();
	}

	public int getIndex() {
		return mIndex;
	}

	public void setMenuLabel(String label) {
		if (mLabelView != null) {
			mLabelView.setText(label);
		}
	}

	/**
	 * Number of choices: the given entries, or the two values of an off/on switch.
	 */
	private int getCount() {
		return (mCharSequences != null && mCharSequences.length > 0) ? mCharSequences.length : 2;
	}

	private void step(int delta) {
		int count = getCount();
		mIndex = ((mIndex + delta) % count + count) % count;
		updateValueView();
		if (mListener != null) {
			mListener.onSettingChanged(this, mIndex);
		}
	}

	private void updateValueView() {
		if (mValueView == null) {
			return;
		}
		if (mCharSequences != null && mIndex >= 0 && mIndex < mCharSequences.length) {
			mValueView.setText(mCharSequences[mIndex]);
		} else {
			mValueView.setText("");
		}
		mValueView.setActivated(mIndex != 0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (isEnabled()) {
			if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
				step(-1);
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
				step(1);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
