package com.renmetor.launcher.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView drawn in the thin Roboto face from assets/Roboto-Thin.ttf. The face is loaded once and
 * shared; when the asset cannot be loaded the default face stays.
 */
public class ThinTextView extends TextView {

	private static final String FONT_PATH = "Roboto-Thin.ttf";
	private static Typeface sThinTypeface;

	public ThinTextView(Context context) {
		super(context);
		applyTypeface(context);
	}

	public ThinTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyTypeface(context);
	}

	public ThinTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyTypeface(context);
	}

	private void applyTypeface(Context context) {
		if (isInEditMode()) {
			return;
		}
		if (sThinTypeface == null) {
			try {
				sThinTypeface = Typeface.createFromAsset(context.getAssets(), FONT_PATH);
			} catch (RuntimeException e) {
				// A missing or unreadable font file leaves the default face.
				return;
			}
		}
		setTypeface(sThinTypeface);
	}
}
