package com.nortator.tvos.appstore.ranklistsdk.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.nortator.tvos.appstore.ranklistsdk.R;

/**
 * 焦点框: an overlay view that draws the focus drawable itself, in onDraw, around a target view.
 * The frame glides from its last place to the next target; the listener hears the start and end
 * of each glide. It should cover the area of the views it frames, e.g. added with match_parent
 * sizes on top of them.
 */
public class FocusViewOnDraw extends View {

	/** moveToDestin mode: glide from the current place. */
	public static final int MODE_MOVE = 0;
	/** moveToDestin mode: glide, used once a page has settled after a scroll. */
	public static final int MODE_PAGE = 1;
	/** moveToDestin mode: jump at once, used while the frame is still hidden. */
	public static final int MODE_JUMP = 2;

	private static final int DURATION = 200;

	private Drawable focusDrawable;
	private int delta;

	private final Rect current = new Rect();
	private final Rect from = new Rect();
	private final Rect to = new Rect();
	private boolean placed = false;

	private ValueAnimator animator;
	private OnMoveListener onMoveListener;

	public FocusViewOnDraw(Context context) {
		super(context);
		init();
	}

	public FocusViewOnDraw(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setFocusable(false);
		setWillNotDraw(false);
		focusDrawable = getResources().getDrawable(R.drawable.btn_detail_focus);
	}

	/**
	 * 焦点框超出目标的距离, in pixels on each side.
	 */
	public void setDelta(int delta) {
		this.delta = delta;
	}

	public void setOnMoveListener(OnMoveListener onMoveListener) {
		this.onMoveListener = onMoveListener;
	}

	public void setVisible() {
		setVisibility(View.VISIBLE);
	}

	public void setInvisible() {
		setVisibility(View.INVISIBLE);
	}

	/**
	 * Moves the frame onto the target with the current drawable and delta.
	 *
	 * @param mode MODE_MOVE or MODE_PAGE glide, MODE_JUMP places it at once
	 */
	public void moveToDestin(View target, int mode) {
		if (target == null) {
			return;
		}
		computeRect(target, to);
		if (mode == MODE_JUMP || !placed) {
			if (animator != null) {
				animator.cancel();
			}
			current.set(to);
			placed = true;
			if (onMoveListener != null) {
				onMoveListener.startMove();
			}
			invalidate();
			if (onMoveListener != null) {
				onMoveListener.endMove();
			}
			return;
		}
		if (animator != null) {
			animator.cancel();
		}
		from.set(current);
		animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(DURATION);
		animator.setInterpolator(new DecelerateInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float f = (Float) animation.getAnimatedValue();
				current.set(from.left + Math.round((to.left - from.left) * f),
						from.top + Math.round((to.top - from.top) * f),
						from.right + Math.round((to.right - from.right) * f),
						from.bottom + Math.round((to.bottom - from.bottom) * f));
				invalidate();
			}
		});
		animator.addListener(new Animator.AnimatorListener() {
			private boolean cancelled;

			@Override
			public void onAnimationStart(Animator animation) {
				if (onMoveListener != null) {
					onMoveListener.startMove();
				}
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!cancelled && onMoveListener != null) {
					onMoveListener.endMove();
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				cancelled = true;
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});
		animator.start();
	}

	/**
	 * Same, first setting the frame drawable and how far it reaches past the target.
	 */
	public void moveToDestin(View target, int mode, int drawableId, int delta) {
		focusDrawable = getResources().getDrawable(drawableId);
		this.delta = delta;
		moveToDestin(target, mode);
	}

	/**
	 * The target's bounds in this view's coordinates, grown by delta on each side.
	 */
	private void computeRect(View target, Rect rect) {
		int[] targetLocation = new int[2];
		int[] selfLocation = new int[2];
		target.getLocationInWindow(targetLocation);
		getLocationInWindow(selfLocation);
		int left = targetLocation[0] - selfLocation[0];
		int top = targetLocation[1] - selfLocation[1];
		rect.set(left - delta, top - delta, left + target.getWidth() + delta,
				top + target.getHeight() + delta);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (placed && focusDrawable != null) {
			focusDrawable.setBounds(current);
			focusDrawable.draw(canvas);
		}
	}

	/**
	 * 焦点框移动监听
	 */
	public interface OnMoveListener {
		void startMove();

		void endMove();
	}
}
