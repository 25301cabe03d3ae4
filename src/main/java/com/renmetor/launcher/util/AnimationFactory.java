/*
 * Supplies ViewFlipper transitions: a rotate-plus-fade pair for a left or right D-pad move, and a
 * rotating pair for flipping a title bar. Each animation is built once on first use and kept in a
 * static field. Its constructor arguments therefore come from the size of whichever flipper made
 * the first call, and later calls reuse them. Each call attaches the caller's listener to the
 * shared animation, replacing the listener an earlier call set.
 */
package com.renmetor.launcher.util;

import android.view.KeyEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ViewFlipper;

import com.renmetor.launcher.animation.Rotate3dAnimation;
import com.renmetor.launcher.animation.TitleBarAnimation;

public class AnimationFactory {
    private static TitleBarAnimation titleBarOutAnimation;
    private static TitleBarAnimation titleBarInAnimation;
    private static AnimationSet inAnimationSetLeft;// 左翻转入场动画
    private static AnimationSet outAnimationSetLeft;// 左翻转出场动画
    private static AnimationSet inAnimationSetRight;// 右翻转入场动画
    private static AnimationSet outAnimationSetRight;// 右翻转出场动画

    /**
     * Only KEYCODE_DPAD_LEFT and KEYCODE_DPAD_RIGHT change anything; any other key leaves the
     * flipper's current animations in place. The listener goes on the outgoing set, so its
     * callbacks follow the view that is leaving.
     */
    public static void bindAnimation(ViewFlipper flipper, int keyCode, Animation.AnimationListener listener) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (inAnimationSetLeft == null) {
                // The flipper's width and half its height are read only here, on the first left
                // move; a flipper that has not been laid out yet reports 0 for both.
                Rotate3dAnimation animation = new Rotate3dAnimation(335, 360, flipper.getWidth(), flipper.getHeight() / 2, 0, true);
                AlphaAnimation animationAlpha = new AlphaAnimation(0.2f, 1.0f);
                // Passing true makes the rotation and the fade share one interpolator, and the
                // set's 1000 ms duration applies to both children.
                AnimationSet animationSet = new AnimationSet(true);
                animationSet.setDuration(1000);
                animationSet.setFillAfter(false);
                animationSet.addAnimation(animation);
                animationSet.addAnimation(animationAlpha);
                inAnimationSetLeft = animationSet;
            }
            flipper.setInAnimation(inAnimationSetLeft);
            if (outAnimationSetLeft == null) {
                Rotate3dAnimation animation = new Rotate3dAnimation(0, 45, 0, flipper.getHeight() / 2, 0, true);
                AlphaAnimation animationAlpha = new AlphaAnimation(0.8f, 0.0f);
                AnimationSet animationSet = new AnimationSet(true);
                animationSet.setDuration(1000);
                animationSet.setFillAfter(false);
                animationSet.addAnimation(animation);
                animationSet.addAnimation(animationAlpha);
                outAnimationSetLeft = animationSet;
            }
            outAnimationSetLeft.setAnimationListener(listener);
            flipper.setOutAnimation(outAnimationSetLeft);
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // The right-hand sets mirror the left-hand ones: 0 to 45 becomes 45 to 0, and 335 to
            // 360 becomes 360 to 335.
            if (inAnimationSetRight == null) {
                Rotate3dAnimation animation = new Rotate3dAnimation(45, 0, 0, flipper.getHeight() / 2, 0, true);
                AlphaAnimation animationAlpha = new AlphaAnimation(0.2f, 1.0f);
                AnimationSet animationSet = new AnimationSet(true);
                animationSet.setDuration(1000);
                animationSet.setFillAfter(false);
                animationSet.addAnimation(animation);
                animationSet.addAnimation(animationAlpha);
                inAnimationSetRight = animationSet;
            }
            flipper.setInAnimation(inAnimationSetRight);
            if (outAnimationSetRight == null) {
                Rotate3dAnimation animation = new Rotate3dAnimation(360, 335, flipper.getWidth(), flipper.getHeight() / 2, 0, true);
                AlphaAnimation animationAlpha = new AlphaAnimation(0.8f, 0.0f);
                AnimationSet animationSet = new AnimationSet(true);
                animationSet.setDuration(1000);
                animationSet.setFillAfter(false);
                animationSet.addAnimation(animation);
                animationSet.addAnimation(animationAlpha);
                outAnimationSetRight = animationSet;
            }
            // The listener is set on every call because the cached set is shared; passing null
            // clears the listener the last caller left.
            outAnimationSetRight.setAnimationListener(listener);
            flipper.setOutAnimation(outAnimationSetRight);
        }
    }

    /**
     * With isRecover false, the flipper flips once and the listener hears the incoming animation.
     * With isRecover true, the listener's onAnimationStart is called directly, so the listener
     * must not be null. After 4000 ms the method then calls itself with false to flip a second
     * time, and that flip reports through the animation.
     */
    public static void bindTitleBarAnim(final ViewFlipper flipper, final boolean isRecover, final Animation.AnimationListener listener) {
        if (titleBarOutAnimation == null) {
            titleBarOutAnimation = new TitleBarAnimation(0, 90, flipper.getWidth() / 2, flipper.getHeight() / 2, 0, true);
            titleBarOutAnimation.setDuration(1000);
            titleBarOutAnimation.setFillAfter(false);
        }
        if (titleBarInAnimation == null) {
            titleBarInAnimation = new TitleBarAnimation(-90, 0, flipper.getWidth() / 2, flipper.getHeight() / 2, 0, true);
            titleBarInAnimation.setDuration(1000);
            titleBarInAnimation.setFillAfter(false);
        }
        // Clearing first stops a listener left by an earlier non-recover call from firing during a
        // recover flip.
        titleBarInAnimation.setAnimationListener(null);
        flipper.setOutAnimation(titleBarOutAnimation);
        flipper.setInAnimation(titleBarInAnimation);
        if (isRecover) {
            listener.onAnimationStart(titleBarInAnimation);
        } else {
            titleBarInAnimation.setAnimationListener(listener);
        }
        flipper.showNext();
        // Flip back to the original title after a delay
        flipper.postDelayed(new Runnable() {

            @Override
            public void run() {
                // 8 * 500 is 4000 ms, so the second flip starts three seconds after the first
                // flip's 1000 ms animation ends. A run queued by a call with false does nothing.
                if (isRecover) {
                    bindTitleBarAnim(flipper, false, listener);
                }
            }
        }, 8 * 500);
    }
}
