/*
 * Draws a focus frame that follows the focused view: show animates its position and size onto a
 * target, while hide moves it there at once. Calls to show that arrive during an animation wait in
 * a FIFO queue, and the animation-end callback polls the next one, so queued targets are visited
 * one after another. The animating flag and the pending queue are the state shared by show, the
 * animator callbacks and hide.
 */
package com.renmetor.launcher.memoryclean;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.renmetor.launcher.StyleableAttrs;

import java.util.LinkedList;
import java.util.Queue;

public class LetvFocusView extends View implements Animator.AnimatorListener {
    
    /**
     * A descendant carrying this tag (or the target itself, if tagged) supplies the frame's
     * geometry instead of the target.
     */
    private String focusTag = "focus";
    
    /**
     * Subtracted from the target's window coordinates, so positive values move the frame up and to
     * the left.
     */
    private int offsetX = 0;
    private int offsetY = 0;
    
    /**
     * Added to the target's size; e.g. extraWidth 20 with offsetX 10 leaves 10 px of frame on each
     * side of the target.
     */
    private int extraWidth = 0;
    private int extraHeight = 0;
    
    private ObjectAnimator animator;
    
    private ViewGroup.MarginLayoutParams layoutParams;
    
    private int duration = 200;
    
    /**
     * True from the start of show until the animation ends or is canceled; while it is true, show
     * only queues its argument.
     */
    private boolean animating = false;
    private boolean enabled = false;
    
    // 如果当前正在移动，加入列表等待
    private Queue<View> pendingViews = new LinkedList<View>();
    
    public LetvFocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        setFocusable(false);
        
        // Indices 0 to 4 of the styleable array give offsetX, offsetY, extraWidth, extraHeight and
        // duration; a missing attribute gives 0, so duration then becomes 0, not 200.
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.LetvFocusView);
        
        offsetX = a.getDimensionPixelOffset(0, 0);
        offsetY = a.getDimensionPixelOffset(1, 0);
        
        extraWidth = a.getDimensionPixelOffset(2, 0);
        extraHeight = a.getDimensionPixelOffset(3, 0);
        
        duration = a.getInt(4, 0);
        
        a.recycle();
    }
    
    /**
     * Animates this view onto the given view; while an animation runs,
     * the view is queued instead.
     * 
     * @param focusedView FocusedView
     * 
     **/
    public synchronized final void show(View focusedView) {
        if (focusedView == null) {
            return;
        }
        
        // The flag is claimed before any work, so a nested or later call made while this animation
        // runs is queued behind it.
        if(!animating){
            animating = true;
        } else{
            pendingViews.offer(focusedView);
            return;
        }
        
        if (this.animator != null) {
            this.animator.cancel();
        }
        
        this.setVisibility(View.VISIBLE);
        
        if (focusedView.findViewWithTag(focusTag) != null) {
            focusedView = focusedView.findViewWithTag(focusTag);
        }
        
        int[] coordinate  = new int[2];
        focusedView.getLocationInWindow(coordinate);
        
        int width = focusedView.getWidth();
        int height = focusedView.getHeight();
        
        // Example: a target at window position (100, 50), sized 200x120, with offsets 10 and
        // extras 20, animates x to 90, y to 40, width to 220 and height to 140.
        PropertyValuesHolder tranX = PropertyValuesHolder.ofFloat("x", coordinate[0] - offsetX);
        PropertyValuesHolder tranY = PropertyValuesHolder.ofFloat("y", coordinate[1] - offsetY);

        PropertyValuesHolder w = PropertyValuesHolder.ofFloat("width", this.getWidth(), width + extraWidth);
        PropertyValuesHolder h = PropertyValuesHolder.ofFloat("height", this.getHeight(), height + extraHeight);
        
        // Width and height are driven through setWidth and setHeight below, while x and y go
        // through View.setX and setY.
        animator = ObjectAnimator.ofPropertyValuesHolder(this, w, h, tranX, tranY);
        animator.setDuration(duration);
        animator.addListener(this);
        
        animator.start();
    }
    
    public final boolean isQueueEmpty(){
        return pendingViews.size() > 0 ? false : true;
    }
    
    /**
     * Target of the "width" property that show animates.
     */
    public void setWidth(float width) {
        // Called on every animation frame; the cast requires the parent to supply margin layout
        // params.
        layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        layoutParams.width = (int) width;
        super.setLayoutParams(layoutParams);
    }
    
    /**
     * Target of the "height" property that show animates.
     */
    public void setHeight(float height) {
        layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        layoutParams.height = (int) height;
        super.setLayoutParams(layoutParams);
    }
    
    @Override
    public void onAnimationStart(Animator animation) {
        animating = true;
    }
    
    @Override
    public void onAnimationRepeat(Animator animation) {
        
    }
    
    @Override
    public void onAnimationEnd(Animator animation) {
        // The flag is cleared before show, so the polled view starts animating at once instead of
        // being queued again.
        animating = false;
        if(!pendingViews.isEmpty()){
            show(pendingViews.poll());
        }
    }
    
    @Override
    public void onAnimationCancel(Animator animation) {
        // A cancel does not drain the queue; waiting views stay until a later animation ends or
        // hide clears them.
        animating = false;
    }
    
    /**
     * Moves the indicator onto the given view at once, without animation.
     * 
     * @param focusedView FocusedView
     * 
     **/
    public final void hide(View focusedView) {
        if (focusedView == null) {
            return;
        }
        
        // The queue is cleared before end() because end() fires onAnimationEnd, which would
        // otherwise start the next queued view.
        pendingViews.clear();
        if (this.animator != null) {
            this.animator.end();
        }
        
        this.setVisibility(View.GONE);
        
        if (focusedView.findViewWithTag(focusTag) != null) {
            focusedView = focusedView.findViewWithTag(focusTag);
        }
        
        layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        
        int width = focusedView.getWidth();
        int height = focusedView.getHeight();
        
        int[] coordinate  = new int[2];
        focusedView.getLocationInWindow(coordinate);
        
        layoutParams.width = width + extraWidth;
        layoutParams.height = height + extraHeight;
        
        layoutParams.leftMargin = coordinate[0] - offsetX;
        layoutParams.topMargin = coordinate[1] - offsetY;
        
        this.setX(layoutParams.leftMargin);
        this.setY(layoutParams.topMargin);
        
        // Translation is reset after setX and setY, so the new margins alone place the frame.
        this.setTranslationX(0.0f);
        this.setTranslationY(0.0f);
        
        super.setLayoutParams(layoutParams);
        
        this.setVisibility(View.VISIBLE);
    }
}
