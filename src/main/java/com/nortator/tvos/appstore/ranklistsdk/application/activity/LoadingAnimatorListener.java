/*
 * Animation listener for the six falling animators of a LoadingDialog. On each repeat, it restarts
 * the fade-in that belongs to the same dot, so the dot fades in again as it falls again. Once the
 * dialog's running flag is false, the listener cancels the animator at its next repeat, and the
 * loop stops. The start, end and cancel callbacks do nothing.
 */
package com.nortator.tvos.appstore.ranklistsdk.application.activity;

import android.animation.Animator;

final class LoadingAnimatorListener implements Animator.AnimatorListener {

    final LoadingDialog dialog;

    LoadingAnimatorListener(LoadingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onAnimationStart(Animator animation) {

    }

    @Override
    public final void onAnimationEnd(Animator animation) {

    }

    @Override
    public final void onAnimationCancel(Animator animation) {

    }

    @Override
    public final void onAnimationRepeat(Animator animation) {
        // A repeat happens every 800 ms per dot, because the falling animators repeat without end.
        if (dialog.running) {
            if (animation == dialog.translateAnimator1) {
                // The delay is set to 0 so the fade restarts right away. Without it, the
                // first-start stagger of up to 665 ms would delay each restart.
                dialog.alphaAnimator1.setStartDelay(0);
                dialog.alphaAnimator1.start();
            } else if (animation == dialog.translateAnimator2) {
                dialog.alphaAnimator2.setStartDelay(0);
                dialog.alphaAnimator2.start();
            } else if (animation == dialog.translateAnimator3) {
                dialog.alphaAnimator3.setStartDelay(0);
                dialog.alphaAnimator3.start();
            } else if (animation == dialog.translateAnimator4) {
                dialog.alphaAnimator4.setStartDelay(0);
                dialog.alphaAnimator4.start();
            } else if (animation == dialog.translateAnimator5) {
                dialog.alphaAnimator5.setStartDelay(0);
                dialog.alphaAnimator5.start();
            } else if (animation == dialog.translateAnimator6) {
                dialog.alphaAnimator6.setStartDelay(0);
                dialog.alphaAnimator6.start();
            }
        } else {
            // running turns false in the dialog's onStop. Cancelling here ends the endless repeat.
            animation.cancel();
        }
    }
}
