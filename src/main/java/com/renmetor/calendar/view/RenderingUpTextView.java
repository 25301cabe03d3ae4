/*
 * Text view whose glyphs are painted with a vertical white gradient, transparent at the top and
 * mostly opaque at the bottom.
 */
package com.renmetor.calendar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

public class RenderingUpTextView extends TextView {
	public RenderingUpTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Vertical gradient: transparent at the top, opaque towards the bottom
		Shader mShader = new LinearGradient(0, 0, 0, getHeight(), new int[] {
				 0x00000000, 0x60FFFFFF, 0XF0FFFFFF}, null, Shader.TileMode.CLAMP);

			// With null positions the three colors fall at the top, middle and bottom; the shader
			// is rebuilt per draw to follow height changes.
			this.getPaint().setShader(mShader);
			super.onDraw(canvas);
		 
	}
}
