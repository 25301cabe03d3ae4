package com.letv.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Focus frame: a view whose background (set by the caller, e.g. focus_highlight) is placed around
 * an anchor view by sizing its own layout params and margins from the anchor's window position.
 * The layout params must be MarginLayoutParams, and the parent should start at the window origin.
 * setAnthorView places it at once; moveFocus glides it there, and moves asked for while one runs
 * wait in a queue, which canMove reports.
 */
public class LetvFocusView extends View implements Animator.AnimatorListener {

    private static final String FOCUS_TAG = "focus";

    /**
     * The frame reaches this far past the left and top of the anchor, and is this much wider and
     * taller than it: 33 px on each side.
     */
    private int offsetX = 33;
    private int offsetY = 33;
    private int offsetWidth = 66;
    private int offsetHeight = 66;

    private int duration = 200;

    private final Queue<View> mQueue = new LinkedList<View>();
    private ObjectAnimator mObjectAnimator;
    private boolean mMoving = false;

    private ViewGroup.MarginLayoutParams mLayoutParams;
    private View mAnthorView;

    public LetvFocusView(Context context) {
        super(context);
        setFocusable(false);
    }

    public LetvFocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(false);
    }

    public LetvFocusView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFocusable(false);
    }

    public View getAnthorView() {
        return mAnthorView;
    }

    /**
     * Places the frame around v at once and shows it. A running glide jumps to its end first. If
     * v is, or holds, a view tagged "focus", the frame fits that view.
     */
    public synchronized void setAnthorView(View v) {
        View anthor = v;
        if (anthor == null) {
            return;
        }
        mQueue.clear();
        if (mObjectAnimator != null) {
            mObjectAnimator.end();
        }
        setVisibility(View.GONE);
        mAnthorView = v;
        if (anthor.findViewWithTag(FOCUS_TAG) != null) {
            anthor = anthor.findViewWithTag(FOCUS_TAG);
        }
        mLayoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        int[] l = new int[2];
        anthor.getLocationInWindow(l);
        mLayoutParams.width = anthor.getWidth() + offsetWidth;
        mLayoutParams.height = anthor.getHeight() + offsetHeight;
        mLayoutParams.leftMargin = l[0] - offsetX;
        mLayoutParams.topMargin = l[1] - offsetY;
        // The margins alone decide the place: position and translation are reset to them.
        setX(mLayoutParams.leftMargin);
        setY(mLayoutParams.topMargin);
        setTranslationX(0);
        setTranslationY(0);
        super.setLayoutParams(mLayoutParams);
        setVisibility(View.VISIBLE);
    }

    /**
     * Glides the frame to v, resizing it on the way. While a glide runs, v waits in the queue and
     * is taken up when the glide ends.
     */
    public synchronized void moveFocus(View v) {
        View targetView = v;
        if (targetView == null) {
            return;
        }
        if (mMoving) {
            mQueue.offer(v);
            return;
        }
        mMoving = true;
        if (mObjectAnimator != null) {
            mObjectAnimator.cancel();
        }
        mAnthorView = v;
        if (targetView.findViewWithTag(FOCUS_TAG) != null) {
            targetView = targetView.findViewWithTag(FOCUS_TAG);
        }
        mLayoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        setVisibility(View.VISIBLE);
        int[] l = new int[2];
        targetView.getLocationInWindow(l);
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("x", l[0] - offsetX);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("y", l[1] - offsetY);
        PropertyValuesHolder pvhW = PropertyValuesHolder.ofFloat("width", getWidth(),
                targetView.getWidth() + offsetWidth);
        PropertyValuesHolder pvhH = PropertyValuesHolder.ofFloat("height", getHeight(),
                targetView.getHeight() + offsetHeight);
        mObjectAnimator = ObjectAnimator.ofPropertyValuesHolder(this, pvhW, pvhH, pvhX, pvhY);
        mObjectAnimator.setDuration(duration);
        mObjectAnimator.addListener(this);
        mObjectAnimator.start();
    }

    /**
     * True when no move is waiting in the queue; a glide may still be running.
     */
    public boolean canMove() {
        return mQueue.isEmpty();
    }

    /**
     * Target of the "width" animation property.
     */
    public void setWidth(float v) {
        if (mLayoutParams != null) {
            mLayoutParams.width = (int) v;
            super.setLayoutParams(mLayoutParams);
        }
    }

    /**
     * Target of the "height" animation property.
     */
    public void setHeight(float v) {
        if (mLayoutParams != null) {
            mLayoutParams.height = (int) v;
            super.setLayoutParams(mLayoutParams);
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {
        mMoving = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        mMoving = false;
        if (!mQueue.isEmpty()) {
            moveFocus(mQueue.poll());
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        mMoving = false;
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
