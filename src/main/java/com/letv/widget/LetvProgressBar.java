package com.letv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Loading indicator of the Letv controls; its look comes from the style given in the layout.
 */
public class LetvProgressBar extends ProgressBar {

	public LetvProgressBar(Context context) {
		super(context);
	}

	public LetvProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LetvProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
