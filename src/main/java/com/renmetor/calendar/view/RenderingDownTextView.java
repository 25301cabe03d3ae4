/*
 * Text view whose glyphs are painted with a vertical white gradient, mostly opaque at the top and
 * fully transparent at the bottom.
 */
package com.renmetor.calendar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

public class RenderingDownTextView extends TextView {
	public RenderingDownTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Vertical gradient: opaque at the top, fading out towards the bottom
		Shader mShader = new LinearGradient(0, 0, 0, getHeight(), new int[] {
				  0xF0FFFFFF, 0x60FFFFFF, 0x00000000}, null, Shader.TileMode.CLAMP);
			// The shader replaces the text color for this draw; it is rebuilt each time so it
			// spans the current height.
			this.getPaint().setShader(mShader);
			super.onDraw(canvas);
	}
}
