/*
 * Abstract FrameLayout base that builds focusable tile containers, each wrapping one inflated
 * child layout. Each tile scales up when it gains focus and back down when it loses it, and it can
 * show or hide a shadow background. Every focus change is passed, with the tile's position, to an
 * optional listener. Subclasses call getSquareItemView to build tiles, store them in childLayouts
 * and position them. The container itself is not focusable, so focus moves between tiles, and
 * child clipping is off so an enlarged tile can draw past the container's bounds.
 */
package com.nortator.tvos.appstore.ranklistsdk.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.nortator.tvos.appstore.ranklistsdk.R;

/**
 *  MetroView金属风格View
 */
public abstract class MetroView extends FrameLayout {

    /**
     * When true, tiles keep the shadow background at all times. Tile creation reads this field
     * once, but every focus change reads it again, so changing it later alters focus handling for
     * existing tiles without changing their starting background.
     */
    protected boolean foreverShadow;
    /**
     * Holds the tiles that subclasses build. It stays null until a subclass fills it.
     */
    protected RelativeLayout[] childLayouts;

    /**放大比例**/
    public static float SCALE_ANIMATION_RATE = 1.0895f;

    /**焦点监听事件**/
    OnItemFocusChangeListener onItemFocusChangeListener;
    /**childView基础ID**/
    public static int METRO_VIEW_BASE_ID = 1001011;

    /**是否显示阴影**/
    protected boolean shadow = true;

    public MetroView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * 初始化
     * @param context
     */
    private void initView(Context context) {
        // Lets a scaled-up tile draw outside this view's bounds instead of being cut off at the
        // edge.
        setClipChildren(false);
        setFocusable(false);
    }

    public RelativeLayout[] getChildLayouts() {
        return childLayouts;
    }

    public OnItemFocusChangeListener getOnItemFocusChangeListener() {
        return onItemFocusChangeListener;
    }

    /**
     * 得到一个根据单个childView得到一个包裹childView的方格SquareItem
     * @param context                   context
     * @param layoutId                  layoutID
     * @param innerViewWidth            childView宽
     * @param innerViewHeight           childView高
     * @param foucsZoominOutAnimRate    放大Rate
     * @return
     */
    protected RelativeLayout getSquareItemView(final Context context, final int position, int layoutId, int innerViewWidth, int innerViewHeight,
            final float foucsZoominOutAnimRate) {
        // Passes caption as true, so a focused tile gains the shadow background unless forever
        // shadow is on.
        return getSquareItemView(context, position, layoutId, innerViewWidth, innerViewHeight, foucsZoominOutAnimRate, true);
    }

    /**
     * 得到一个根据单个childView得到一个包裹childView的方格SquareItem
     * @param context                   context
     * @param layoutId                  layoutID
     * @param innerViewWidth            childView宽
     * @param innerViewHeight           childView高
     * @param foucsZoominOutAnimRate    放大Rate
     * @return
     */
    protected RelativeLayout getSquareItemView(final Context context, final int position, int layoutId, int innerViewWidth, int innerViewHeight,
            final float foucsZoominOutAnimRate, final boolean caption) {

        RelativeLayout relativeLayout = null;
        // Both container layouts must contain a RelativeLayout with id rl_metro_item_container,
        // because findViewById below casts the result and calls addView on it.
        if(shadow) {// 如果是显示阴影
            relativeLayout = (RelativeLayout) View.inflate(context, R.layout.metro_view_item_square_container, null);
        } else {
            relativeLayout = (RelativeLayout) View.inflate(context, R.layout.metro_view_item_square_container_without_shadow, null);
        }
        relativeLayout.setFocusable(true);

        // set Shadow
        if(!foreverShadow) {
            // Without forever shadow the tile starts with no background. It gains the shadow only
            // on focus when caption is true.
            relativeLayout.setBackgroundDrawable(null);
        } else {
            relativeLayout.setBackgroundResource(R.drawable.letv_store_shadow);
        }
        relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        RelativeLayout rl_metro_item_container = (RelativeLayout) relativeLayout.findViewById(R.id.rl_metro_item_container);

        // 填入内容
        View innerView = View.inflate(context, layoutId, null);
        // The inner view gets the fixed width and height given by the caller, while the wrapping
        // tile uses WRAP_CONTENT around it.
        rl_metro_item_container.addView(innerView, new RelativeLayout.LayoutParams(innerViewWidth, innerViewHeight));

        // set Foucs Listener
        relativeLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            // Each tile's listener keeps its own running scale animation. It is cancelled at the
            // start of each focus change so a grow and a shrink never run on the view together.
            private AnimatorSet mAnimatorSet;

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // 判断是否需要监听事件
                if (onItemFocusChangeListener != null) {
                    // The listener is told before any animation starts, using the position
                    // captured when the tile was built.
                    onItemFocusChangeListener.onFocusChange(v, hasFocus, position);
                }

                if (mAnimatorSet != null) {
                    mAnimatorSet.cancel();
                    mAnimatorSet = null;
                }
                if (hasFocus) {
                    // Moves the tile to the end of its parent's child list so the enlarged tile
                    // draws on top of its neighbours. The invalidate call redraws the parent in
                    // its new order.
                    v.bringToFront();
                    invalidate();
                    float rate = foucsZoominOutAnimRate;
                    if (v.getAnimation() != null) {
                        v.getAnimation().cancel();
                    }
                    // Clears any view Animation left on the tile so it does not combine with the
                    // property animators below.
                    v.clearAnimation();
                    AnimatorSet scaleSet = new AnimatorSet();
                    // Scales from 1 to the given rate over 240 ms. For example, a rate of 1.0895
                    // grows a 200 px tile to about 218 px. The animation always starts from 1,
                    // even if a cancelled shrink left the tile partly scaled.
                    ObjectAnimator mAnimatorY = ObjectAnimator.ofFloat(v, "scaleY", new float[] { 1, rate });
                    mAnimatorY.setDuration(240);
                    mAnimatorY.setInterpolator(new DecelerateInterpolator());
                    ObjectAnimator mAnimatorX = ObjectAnimator.ofFloat(v, "scaleX", new float[] { 1, rate });
                    mAnimatorX.setDuration(240);
                    mAnimatorX.setInterpolator(new DecelerateInterpolator());
                    scaleSet.playTogether(mAnimatorY, mAnimatorX);
                    scaleSet.start();
                    mAnimatorSet = scaleSet;
                    // The focus shadow appears only for captioned tiles, and only when the shadow
                    // is not already shown permanently.
                    if (caption == true && !foreverShadow) {
                        v.setBackgroundResource(R.drawable.letv_store_shadow);
                    }
                } else {
                    float rate = foucsZoominOutAnimRate;
                    if (v.getAnimation() != null) {
                        v.getAnimation().cancel();
                    }
                    v.clearAnimation();
                    AnimatorSet scaleSet = new AnimatorSet();
                    // Shrinking runs faster than growing, taking 140 ms and going from the rate
                    // back to 1.
                    ObjectAnimator mAnimatorY = ObjectAnimator.ofFloat(v, "scaleY", new float[] { rate, 1 });
                    mAnimatorY.setDuration(140);
                    mAnimatorY.setInterpolator(new DecelerateInterpolator());
                    ObjectAnimator mAnimatorX = ObjectAnimator.ofFloat(v, "scaleX", new float[] { rate, 1 });
                    mAnimatorX.setDuration(140);
                    mAnimatorX.setInterpolator(new DecelerateInterpolator());
                    scaleSet.playTogether(mAnimatorY, mAnimatorX);
                    scaleSet.start();
                    mAnimatorSet = scaleSet;
                    // On blur the shadow is removed unless it is kept permanently.
                    if (!foreverShadow) {
                        v.setBackgroundDrawable(null);
                    }
                }

            }

        });
        return relativeLayout;
    }

    public void setOnItemFocusChangeListener(OnItemFocusChangeListener onItemFocusChangeListener) {
        this.onItemFocusChangeListener = onItemFocusChangeListener;
    }

    /**
     * 设置恒定阴影,默认没有恒定阴影
     *
     * @param foreverShadow
     */
    public void setForeverShadow(boolean foreverShadow) {
        this.foreverShadow = foreverShadow;
    }

    public void setNextUpFocusID(int leftTopViewID) {}

    /**
     * onItemFocusChangeListener焦点监听
     */
    public interface OnItemFocusChangeListener {

        /**
         * onFocusChange
         * @param v         v
         * @param hasFocus  hasFocus
         * @param postion   postion
         */
        public void onFocusChange(View v, boolean hasFocus, int postion);
    }
}
