/*
 * A non-cancelable loading dialog: six dots fall toward a basket view in a staggered, endless
 * loop. onCreateView inflates the layout and hides the dots with a zero-length fade-out. onResume
 * sets running and posts message 0 to LoadingHandler after 30 ms. The handler then builds the
 * animators from on-screen positions and starts them. LoadingAnimatorListener restarts each dot's
 * fade on every fall and stops the loop once onStop clears running. The animator fields are
 * package-private so the listener and the handler can reach them.
 */
package com.nortator.tvos.appstore.ranklistsdk.application.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;

import com.nortator.tvos.appstore.ranklistsdk.R;

public final class LoadingDialog extends DialogFragment {

    /**
     * Bound to the thread that creates the fragment. The 30 ms delay gives the layout a chance to
     * finish before initAnimators reads window positions.
     */
    private Handler handler = new LoadingHandler(this);

    View loadingView1, loadingView2, loadingView3, loadingView4, loadingView5, loadingView6, basketView;

    /**
     * True from onResume to onStop. LoadingAnimatorListener reads it on every repeat.
     */
    boolean running;

    ObjectAnimator translateAnimator1, translateAnimator2, translateAnimator3, translateAnimator4, translateAnimator5, translateAnimator6,
            alphaAnimator1, alphaAnimator2, alphaAnimator3, alphaAnimator4, alphaAnimator5, alphaAnimator6;

    /**
     * Moves translationY from startY to endY over 800 ms, speeding up like a fall. The repeat
     * count of Integer.MAX_VALUE keeps it looping until it is cancelled. For example, startY 100
     * and endY 300 shift the view from 100 to 300 px below its laid-out spot on each cycle.
     */
    private static ObjectAnimator createTranslationAnimator(View view, int startY, int endY) {
        ObjectAnimator translationAnimator = ObjectAnimator.ofPropertyValuesHolder(view, PropertyValuesHolder.ofFloat("translationY", startY, endY));
        translationAnimator.setDuration(800);
        translationAnimator.setRepeatCount(Integer.MAX_VALUE);
        translationAnimator.setInterpolator(new AccelerateInterpolator());
        return translationAnimator;
    }

    /**
     * A 400 ms fade, half of one fall, so a dot is fully visible before it reaches the basket.
     */
    private static ObjectAnimator createAlphaAnimator(View view, float fromAlpha, float toAlpha) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", fromAlpha, toAlpha);
        animator.setDuration(400);
        return animator;
    }

    public static LoadingDialog newInstance() {
        return new LoadingDialog();
    }

    // Builds the falling and fade-in animators from the basket position
    static void initAnimators(LoadingDialog dialog) {
        // getLocationInWindow fills index 0 with x and index 1 with y. Only y is used.
        int[] basketdst = new int[2];
        int[] viewdst = new int[2];
        dialog.basketView.getLocationInWindow(basketdst);
        dialog.loadingView1.getLocationInWindow(viewdst);
        // All six dots start from loadingView1's y, so they are assumed to share one row.
        dialog.translateAnimator1 = createTranslationAnimator(dialog.loadingView1, viewdst[1], basketdst[1]);
        // The delays step down by 133 ms: view 6 starts at 0, view 5 at 133, and so on to view 1
        // at 665 = 5 × 133. The dots therefore fall one after another.
        dialog.translateAnimator1.setStartDelay(665);
        dialog.translateAnimator2 = createTranslationAnimator(dialog.loadingView2, viewdst[1], basketdst[1]);
        dialog.translateAnimator2.setStartDelay(532);
        dialog.translateAnimator3 = createTranslationAnimator(dialog.loadingView3, viewdst[1], basketdst[1]);
        dialog.translateAnimator3.setStartDelay(399);
        dialog.translateAnimator4 = createTranslationAnimator(dialog.loadingView4, viewdst[1], basketdst[1]);
        dialog.translateAnimator4.setStartDelay(266);
        dialog.translateAnimator5 = createTranslationAnimator(dialog.loadingView5, viewdst[1], basketdst[1]);
        dialog.translateAnimator5.setStartDelay(133);
        dialog.translateAnimator6 = createTranslationAnimator(dialog.loadingView6, viewdst[1], basketdst[1]);
        dialog.translateAnimator6.setStartDelay(0);

        // The fade-ins use the same delays as their falls, so each dot appears just as it starts
        // to move.
        dialog.alphaAnimator1 = createAlphaAnimator(dialog.loadingView1, 0, 1f);
        dialog.alphaAnimator1.setStartDelay(665);
        dialog.alphaAnimator2 = createAlphaAnimator(dialog.loadingView2, 0, 1f);
        dialog.alphaAnimator2.setStartDelay(532);
        dialog.alphaAnimator3 = createAlphaAnimator(dialog.loadingView3, 0, 1f);
        dialog.alphaAnimator3.setStartDelay(399);
        dialog.alphaAnimator4 = createAlphaAnimator(dialog.loadingView4, 0, 1f);
        dialog.alphaAnimator4.setStartDelay(266);
        dialog.alphaAnimator5 = createAlphaAnimator(dialog.loadingView5, 0, 1f);
        dialog.alphaAnimator5.setStartDelay(133);
        dialog.alphaAnimator6 = createAlphaAnimator(dialog.loadingView6, 0, 1f);
        dialog.alphaAnimator6.setStartDelay(0);
    }

    static void startAnimators(LoadingDialog dialog) {
        // Only the falling animators get the listener, because their repeats drive the fade
        // restarts.
        dialog.translateAnimator1.addListener(new LoadingAnimatorListener(dialog));
        dialog.translateAnimator2.addListener(new LoadingAnimatorListener(dialog));
        dialog.translateAnimator3.addListener(new LoadingAnimatorListener(dialog));
        dialog.translateAnimator4.addListener(new LoadingAnimatorListener(dialog));
        dialog.translateAnimator5.addListener(new LoadingAnimatorListener(dialog));
        dialog.translateAnimator6.addListener(new LoadingAnimatorListener(dialog));

        // All twelve animators start here. The set delays, not this call order, decide when each
        // dot moves.
        dialog.translateAnimator6.start();
        dialog.alphaAnimator6.start();
        dialog.translateAnimator5.start();
        dialog.alphaAnimator5.start();
        dialog.translateAnimator4.start();
        dialog.alphaAnimator4.start();
        dialog.translateAnimator3.start();
        dialog.alphaAnimator3.start();
        dialog.translateAnimator2.start();
        dialog.alphaAnimator2.start();
        dialog.translateAnimator1.start();
        dialog.alphaAnimator1.start();
    }

    /**
     * DialogFragment needs a public no-argument constructor so the system can recreate it.
     */
    public LoadingDialog() {
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the style is in place before the dialog is built.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Transparent);
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.dialog_loading_store, container, false);
        loadingView1 = layout.findViewById(R.id.vw_loading1);
        loadingView2 = layout.findViewById(R.id.vw_loading2);
        loadingView3 = layout.findViewById(R.id.vw_loading3);
        loadingView4 = layout.findViewById(R.id.vw_loading4);
        loadingView5 = layout.findViewById(R.id.vw_loading5);
        loadingView6 = layout.findViewById(R.id.vw_loading6);
        basketView = layout.findViewById(R.id.vw_loading_basket);
        // Zero-duration fades from 1 to 0, started at once, hide every dot until its fade-in runs.
        ObjectAnimator alphaDismiss1 = createAlphaAnimator(loadingView1, 1f, 0f);
        ObjectAnimator alphaDismiss2 = createAlphaAnimator(loadingView2, 1f, 0f);
        ObjectAnimator alphaDismiss3 = createAlphaAnimator(loadingView3, 1f, 0f);
        ObjectAnimator alphaDismiss4 = createAlphaAnimator(loadingView4, 1f, 0f);
        ObjectAnimator alphaDismiss5 = createAlphaAnimator(loadingView5, 1f, 0f);
        ObjectAnimator alphaDismiss6 = createAlphaAnimator(loadingView6, 1f, 0f);
        AnimatorSet dismissAnimatorSet = new AnimatorSet();
        dismissAnimatorSet.playTogether(alphaDismiss1, alphaDismiss2, alphaDismiss3, alphaDismiss4, alphaDismiss5, alphaDismiss6);
        dismissAnimatorSet.setDuration(0);
        dismissAnimatorSet.start();
        return layout;
    }

    @Override
    public final void onResume() {
        super.onResume();
        running = true;
        // The dialog cannot be cancelled by the user. It closes only when the activity dismisses
        // it.
        setCancelable(false);
        // Message 0 is the only code LoadingHandler acts on.
        handler.sendEmptyMessageDelayed(0, 30);
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Clearing the flag makes LoadingAnimatorListener cancel each falling animator at its next
        // repeat.
        running = false;
        if (animatorSet != null) {
            animatorSet.cancel();
        }
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
    }

    private AnimatorSet animatorSet;

}
