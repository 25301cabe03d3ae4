/*
 * TextView that paints its text through a vertical white gradient whose alpha fades in or out;
 * setDirection builds the gradient and onDraw applies it.
 */
package com.renmetor.weather.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

import com.altetro.alibs.debug.Logx;

public class ShaderTextView extends TextView {

    private Shader shader;

    public ShaderTextView(Context context) {
        this(context, null);
    }

    public ShaderTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShaderTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDirection(int direction) {
        // Uses the measured height, so call this after layout; before measuring the height is 0
        // and the gradient has no span.
        int height = this.getMeasuredHeight();
        Logx.d("ShaderTextView", "==setDirection======height====" + height);
        // Direction 0 runs from transparent at the top to opaque at the bottom; any other value
        // reverses it. Null positions spread the four colors evenly.
        if (direction == 0) {
            shader = new LinearGradient(0, 0, 0, height, new int[] { 0x00ffffff, 0x55ffffff,
                    0xe6ffffff, 0xffffffff }, null, Shader.TileMode.CLAMP);
        } else {
            shader = new LinearGradient(0, 0, 0, height, new int[] { 0xffffffff, 0xc0ffffff,
                    0x11ffffff, 0x00ffffff }, null, Shader.TileMode.CLAMP);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (shader != null) {
            // The shader stays on the paint for later draws too.
            getPaint().setShader(shader);
        }
        super.onDraw(canvas);
    }
}
