package com.renmetor.launcher.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view about the vertical axis through (centerX, centerY), from fromDegrees to toDegrees,
 * with perspective. While it turns the view also moves away along the z axis: with reverse it
 * goes from 0 to depthZ (moving off), otherwise it comes from depthZ back to 0.
 */
public class Rotate3dAnimation extends Animation {
    private final float mFromDegrees;
    private final float mToDegrees;
    private final float mCenterX;
    private final float mCenterY;
    private final float mDepthZ;
    private final boolean mReverse;
    private Camera mCamera;

    public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY,
            float depthZ, boolean reverse) {
        mFromDegrees = fromDegrees;
        mToDegrees = toDegrees;
        mCenterX = centerX;
        mCenterY = centerY;
        mDepthZ = depthZ;
        mReverse = reverse;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        mCamera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float degrees = mFromDegrees + (mToDegrees - mFromDegrees) * interpolatedTime;
        Matrix matrix = t.getMatrix();

        mCamera.save();
        mCamera.translate(0.0f, 0.0f, depth(interpolatedTime));
        rotate(mCamera, degrees);
        mCamera.getMatrix(matrix);
        mCamera.restore();

        // Turn about the given centre instead of the view's top left corner.
        matrix.preTranslate(-mCenterX, -mCenterY);
        matrix.postTranslate(mCenterX, mCenterY);
    }

    private float depth(float interpolatedTime) {
        return mReverse ? mDepthZ * interpolatedTime : mDepthZ * (1.0f - interpolatedTime);
    }

    /**
     * Applies the turn of the current frame; this one turns about the y axis.
     */
    protected void rotate(Camera camera, float degrees) {
        camera.rotateY(degrees);
    }
}
