package com.letv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Seek bar of LetvLabelProgress, which swaps its thumb between the focused and unfocused dots
 * and drives its primary and secondary progress.
 */
public class LetvSeekBar extends SeekBar {

	public LetvSeekBar(Context context) {
		super(context);
	}

	public LetvSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LetvSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
