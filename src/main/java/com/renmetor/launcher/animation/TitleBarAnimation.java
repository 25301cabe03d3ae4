package com.renmetor.launcher.animation;

import android.graphics.Camera;

/**
 * Flip of a title bar: like Rotate3dAnimation, but the view turns about the horizontal axis
 * through (centerX, centerY), so it tips over top to bottom. 0 to 90 degrees turns the old title
 * away, -90 to 0 brings the new one in.
 */
public class TitleBarAnimation extends Rotate3dAnimation {

    public TitleBarAnimation(float fromDegrees, float toDegrees, float centerX, float centerY,
            float depthZ, boolean reverse) {
        super(fromDegrees, toDegrees, centerX, centerY, depthZ, reverse);
    }

    @Override
    protected void rotate(Camera camera, float degrees) {
        camera.rotateX(degrees);
    }
}
