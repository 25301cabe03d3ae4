package com.renmetor.launcher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Vertically scrolling container of the teleplay detail page. Like any ScrollView it holds one
 * child, and it scrolls that child so the focused view stays on screen.
 */
public class ScrollLayout extends ScrollView {

	public ScrollLayout(Context context) {
		super(context);
	}

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
