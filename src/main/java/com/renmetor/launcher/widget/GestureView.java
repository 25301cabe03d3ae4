/*
 * Shows an edge-gesture hint overlay and turns a hover that reaches its target circle into a
 * desktop switch. A caller passes each motion event to isPositionEdge, which checks whether the
 * raw point lies in a vertically centered band at the left or right screen edge, or in the top or
 * bottom band while desktop index 3 is shown. An allowed edge hit makes the view visible and runs
 * a short fade-in set, then a looping ripple and arrow set for that side. Hovering onto the desk
 * circle sets mStartSwitch, sends a start broadcast and walks mHandler through messages 2 to 5,
 * which hide the view, call switchDestop and clear the flag two seconds later. Leaving the side
 * layout, or calling hide, stops the animation unless a switch is already under way; mDirection,
 * mIsPlayInitAnim, mEndAnim and mStartSwitch are the shared state that gates these paths.
 */
package com.renmetor.launcher.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renmetor.launcher.R;
import com.renmetor.lib.alibs.letv.MotionEventUtil;
import com.renmetor.lib.alibs.systemservice.WindowUtil;

import java.util.ArrayList;
import java.util.Collection;

public class GestureView extends FrameLayout implements View.OnHoverListener{
	private String TAG = "GestureView";
	/**
	 * Screen size in pixels from setScreenSize; a height still at zero makes isPositionEdge read
	 * the metrics again.
	 */
	private int mDeviceWidth = 0;
	private int mDeviceHeight = 0;
	/**
	 * True from startAnimation until stopAnim; while set, isPositionEdge returns false at once and
	 * startAnimation does nothing, so one gesture runs one animation.
	 */
	private boolean mIsPlayInitAnim = false;
	/**
	 * Set when hover enters the desk circle and cleared by handler message 5, or by message 4 when
	 * there is no listener; while set, edge checks, hover exit and hide are all ignored so the
	 * switch sequence can finish.
	 */
	private boolean mStartSwitch = false;
	/**
	 * Height in pixels of the top and bottom bands that page the app desktop in isPositionEdge.
	 */
	private int mTouchBottomTopArea = 0;
	private Context mContext = null;

	// Listener
	private GestureListener mListener = null;

	// Anim
	private float mScale1 = 1.15f;
	/**
	 * The ripple circles grow from 1.05 to mScale1 in the first phase and from mScale1 to mScale2
	 * in the second.
	 */
	private float mScale2 = 1.25f;
	/**
	 * Phase timing in ms: phase one runs from 200 to 600 after the loop starts, phase two from 600
	 * to 1200, so one pass of the loop lasts 1200 ms.
	 */
	private int mScaleDurationTime1 = 400;
	private int mScaleDurationTime2 = 600;	
	private int mScaleBeginTime = 200;
	
	/**
	 * Arrow timing in ms: arrow1 starts at 200 and lasts 800, ending at 1000; arrows 2, 3 and 4
	 * start at 100, 200 and 300 and last 700, 600 and 500, so all three end at 800.
	 */
	private int mMoveBeginTime = 200;
	private int mMoveDurationTime = 500;
	private int mMoveDelayTime = 100;

	/**
	 * Set by stopAnim before it ends the sets, so the end listeners skip their restart; cleared
	 * again by startAnimation.
	 */
	private boolean mEndAnim = false;

	/**
	 * Latches after the first top or bottom band hit so the listener is called once per stay in
	 * the band; cleared by any call that reaches the direction check.
	 */
	private boolean mSwitchAppdesktop = false;

	/**
	 * Side of the current gesture: 1 for the right edge, 0 for the left, -1 before any edge hit.
	 * stopAnim does not reset it, so handler message 4 and later resets still read it.
	 */
	private int mDirection = -1;

	private int mX1 = 0;
	private int mX2 = 0;

	/**
	 * Animators for the right-side loop, gathered here and played together by mAnimRightSet;
	 * mAnimInitRightSet only fades in the desk circle.
	 */
	private Collection<Animator> mAnimRightList = new ArrayList<Animator>();
	private AnimatorSet mAnimRightSet = new AnimatorSet();
	private AnimatorSet mAnimInitRightSet = new AnimatorSet();

	/**
	 * Same three containers for the left side.
	 */
	private Collection<Animator> mAnimLeftList = new ArrayList<Animator>();
	private AnimatorSet mAnimLeftSet = new AnimatorSet();
	private AnimatorSet mAnimInitLeftSet = new AnimatorSet();

	// View
	private ImageView mImgRightArrow1;
	private ImageView mImgRightArrow2;
	private ImageView mImgRightArrow3;
	private ImageView mImgRightArrow4;

	private ImageView mImgLeftArrow1;
	private ImageView mImgLeftArrow2;
	private ImageView mImgLeftArrow3;
	private ImageView mImgLeftArrow4;

	private ImageView mImgCircleBigRight;
	private ImageView mImgCircleSmallRight;
	private ImageView mImgCircleDeskRight;
	
	private ImageView mImgCircleBigLeft;
	private ImageView mImgCircleSmallLeft;
	private ImageView mImgCircleDeskLeft;
	
	/**
	 * Size in pixels of each side hit zone: mTouchWidth measured inward from the screen side,
	 * mTouchHeight as a band centered on the screen height.
	 */
	private int mTouchWidth;
	private int mTouchHeight;
	
	/**
	 * Distances in pixels each arrow slides during one loop; right arrows move by the negative
	 * value, left arrows by the positive one.
	 */
	private float mArrow1;
	private float mArrow2;
	private float mArrow3;
	private float mArrow4;
	
	/**
	 * Side containers that get this view as hover listener while their animation runs, so leaving
	 * them ends the gesture.
	 */
	private FrameLayout mLeftLayout;
	private FrameLayout mRightLayout;

	public GestureView(Context context) {
		this(context, null);
	}

	public GestureView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Inflates the layout into this frame, then looks up views and reads dimensions before
	 * building animators, because each ObjectAnimator is bound to its ImageView field when it is
	 * created. getDimension returns pixels as a float; the touch sizes are truncated to int.
	 */
	public GestureView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;

		inflate(context, R.layout.launcher_gesture_view, this);
		// View
		mImgRightArrow1 = (ImageView) findViewById(R.id.gesture_view_img_right_arrow1);
		mImgRightArrow2 = (ImageView) findViewById(R.id.gesture_view_img_right_arrow2);
		mImgRightArrow3 = (ImageView) findViewById(R.id.gesture_view_img_right_arrow3);
		mImgRightArrow4 = (ImageView) findViewById(R.id.gesture_view_img_right_arrow4);

		mImgLeftArrow1 = (ImageView) findViewById(R.id.gesture_view_img_left_arrow1);
		mImgLeftArrow2 = (ImageView) findViewById(R.id.gesture_view_img_left_arrow2);
		mImgLeftArrow3 = (ImageView) findViewById(R.id.gesture_view_img_left_arrow3);
		mImgLeftArrow4 = (ImageView) findViewById(R.id.gesture_view_img_left_arrow4);

		mImgCircleBigRight = (ImageView) findViewById(R.id.gesture_view_img_circle_big_right);
		mImgCircleSmallRight = (ImageView) findViewById(R.id.gesture_view_img_circle_small_right);
		mImgCircleDeskRight = (ImageView) findViewById(R.id.gesture_view_img_circle_desk_right);
		
		mImgCircleBigLeft = (ImageView) findViewById(R.id.gesture_view_img_circle_big_left);
		mImgCircleSmallLeft = (ImageView) findViewById(R.id.gesture_view_img_circle_small_left);
		mImgCircleDeskLeft = (ImageView) findViewById(R.id.gesture_view_img_circle_desk_left);
		
		mTouchWidth = (int) getResources().getDimension(R.dimen.gesture_gedit_touch_width);
		mTouchHeight = (int) getResources().getDimension(R.dimen.gesture_gedit_touch_height);
		mTouchBottomTopArea = (int) getResources().getDimension(R.dimen.gesture_edit_touch_bottom_top_move);
		
		mArrow1 = getResources().getDimension(R.dimen.gesture_view_arrow1);
		mArrow2 = getResources().getDimension(R.dimen.gesture_view_arrow2);
		mArrow3 = getResources().getDimension(R.dimen.gesture_view_arrow3);
		mArrow4 = getResources().getDimension(R.dimen.gesture_view_arrow4);
		
		mLeftLayout = (FrameLayout)findViewById(R.id.gesture_view_left_layout);
	    mRightLayout = (FrameLayout)findViewById(R.id.gesture_view_right_layout);
		
		loadRightAnimator();
		loadLeftAnimator();
		// Screen size is read once here; isPositionEdge reads it again if the height is still
		// zero.
		setScreenSize();
	}

	/**
	 * Builds the right-side sets. The init set fades the desk circle in over 200 ms; the loop set
	 * fades and grows both ripple circles in two phases and fades and slides four arrows left with
	 * staggered starts. Listeners chain them: the init end attaches the desk hover and starts the
	 * loop, and each loop end resets the views and starts the loop again until mEndAnim is set.
	 */
	private void loadRightAnimator() {
		ObjectAnimator animAlphaCricleDesk = ObjectAnimator.ofFloat(
				mImgCircleDeskRight, "alpha", new float[] { 0f, 1.0f });
		animAlphaCricleDesk.setDuration(200);
		mAnimInitRightSet.play(animAlphaCricleDesk);
		
		// Phase one: the small circle fades in to 0.6 while growing from 1.05 to mScale1, between
		// 200 and 600 ms.
		ObjectAnimator animAlphaCricleSmall1 = ObjectAnimator.ofFloat(
				mImgCircleSmallRight, "alpha", new float[] { 0f, 0.6f });
		animAlphaCricleSmall1.setDuration(mScaleDurationTime1);
		animAlphaCricleSmall1.setStartDelay(mScaleBeginTime);
		mAnimRightList.add(animAlphaCricleSmall1);

		ObjectAnimator animScaleXCricleSmall1 = ObjectAnimator.ofFloat(
				mImgCircleSmallRight, "scaleX", new float[] { 1.05f, mScale1 });

		animScaleXCricleSmall1.setDuration(mScaleDurationTime1);
		animScaleXCricleSmall1.setStartDelay(mScaleBeginTime);
		mAnimRightList.add(animScaleXCricleSmall1);

		ObjectAnimator animScaleYCricleSmall1 = ObjectAnimator.ofFloat(
				mImgCircleSmallRight, "scaleY", new float[] { 1.05f, mScale1 });

		animScaleYCricleSmall1.setDuration(mScaleDurationTime1);
		animScaleYCricleSmall1.setStartDelay(mScaleBeginTime);
		mAnimRightList.add(animScaleYCricleSmall1);

		// The big circle runs the same phase but fades in to full alpha.
		ObjectAnimator animAlphaCricleBig1 = ObjectAnimator.ofFloat(
				mImgCircleBigRight, "alpha", new float[] { 0f, 1.0f });
		animAlphaCricleBig1.setDuration(mScaleDurationTime1);
		animAlphaCricleBig1.setStartDelay(mScaleBeginTime);
		mAnimRightList.add(animAlphaCricleBig1);

		ObjectAnimator animScaleXCricleBig1 = ObjectAnimator.ofFloat(
				mImgCircleBigRight, "scaleX", new float[] { 1.05f, mScale1 });
		animScaleXCricleBig1.setDuration(mScaleDurationTime1);
		animScaleXCricleBig1.setStartDelay(mScaleBeginTime);
		mAnimRightList.add(animScaleXCricleBig1);

		ObjectAnimator animScaleYCricleBig1 = ObjectAnimator.ofFloat(
				mImgCircleBigRight, "scaleY", new float[] { 1.05f, mScale1 });
		animScaleYCricleBig1.setDuration(mScaleDurationTime1);
		animScaleYCricleBig1.setStartDelay(mScaleBeginTime);
		mAnimRightList.add(animScaleYCricleBig1);

		// Phase two starts when phase one ends (200 + 400 = 600 ms) and fades both circles out
		// while they keep growing to mScale2, slowing down toward the end.
		ObjectAnimator animAlphaCricleSmall2 = ObjectAnimator.ofFloat(
				mImgCircleSmallRight, "alpha", new float[] { 0.6f, 0 });
		animAlphaCricleSmall2.setDuration(mScaleDurationTime2);
		animAlphaCricleSmall2.setStartDelay(mScaleBeginTime
				+ mScaleDurationTime1);
		animAlphaCricleSmall2
				.setInterpolator(new DecelerateInterpolator());
		mAnimRightList.add(animAlphaCricleSmall2);

		ObjectAnimator animScaleXCricleSmall2 = ObjectAnimator.ofFloat(
				mImgCircleSmallRight, "scaleX", new float[] { mScale1, mScale2 });
		animScaleXCricleSmall2.setDuration(mScaleDurationTime2);
		animScaleXCricleSmall2.setStartDelay(mScaleBeginTime
				+ mScaleDurationTime1);
		animScaleXCricleSmall2.setInterpolator(new DecelerateInterpolator());
		mAnimRightList.add(animScaleXCricleSmall2);

		ObjectAnimator animScaleYCricleSmall2 = ObjectAnimator.ofFloat(
				mImgCircleSmallRight, "scaleY", new float[] { mScale1, mScale2 });
		animScaleYCricleSmall2.setDuration(mScaleDurationTime2);
		animScaleYCricleSmall2.setStartDelay(mScaleBeginTime
				+ mScaleDurationTime1);
		animScaleYCricleSmall2.setInterpolator(new DecelerateInterpolator());
		mAnimRightList.add(animScaleYCricleSmall2);

		ObjectAnimator animAlphaCricleBig2 = ObjectAnimator
				.ofFloat(mImgCircleBigRight, "alpha",
						new float[] { 1.0f, 0 });
		animAlphaCricleBig2.setDuration(mScaleDurationTime2);
		animAlphaCricleBig2.setStartDelay(mScaleBeginTime
				+ mScaleDurationTime1);
		animAlphaCricleBig2.setInterpolator(new DecelerateInterpolator());
		mAnimRightList.add(animAlphaCricleBig2);

		ObjectAnimator animScaleXCricleBig2 = ObjectAnimator.ofFloat(mImgCircleBigRight,
				"scaleX", new float[] { mScale1, mScale2 });
		animScaleXCricleBig2.setDuration(mScaleDurationTime2);
		animScaleXCricleBig2.setStartDelay(mScaleBeginTime
				+ mScaleDurationTime1);
		animScaleXCricleBig2.setInterpolator(new DecelerateInterpolator());
		mAnimRightList.add(animScaleXCricleBig2);

		ObjectAnimator animScaleYCricleBig2 = ObjectAnimator.ofFloat(mImgCircleBigRight,
				"scaleY", new float[] { mScale1, mScale2 });
		animScaleYCricleBig2.setDuration(mScaleDurationTime2);
		animScaleYCricleBig2.setStartDelay(mScaleBeginTime
				+ mScaleDurationTime1);
		animScaleYCricleBig2.setInterpolator(new DecelerateInterpolator());
		mAnimRightList.add(animScaleYCricleBig2);

		// Arrows fade from 1.0, 0.6, 0.4 and 0.2 down to 0 while sliding left by mArrow1 to
		// mArrow4, the dimmer ones starting earlier and running shorter.
		ObjectAnimator animAlphaRightArrow1 = ObjectAnimator.ofFloat(mImgRightArrow1,
				"alpha", new float[] { 1.0f, 0 });
		animAlphaRightArrow1.setDuration(mMoveDurationTime + 300);
		animAlphaRightArrow1.setStartDelay(mMoveBeginTime);
		animAlphaRightArrow1.setInterpolator(new DecelerateInterpolator());
		mAnimRightList.add(animAlphaRightArrow1);

		ObjectAnimator animTranRightArrow1 = ObjectAnimator.ofFloat(mImgRightArrow1,
				"translationX", new float[] { 0f, -mArrow1 });

		animTranRightArrow1.setDuration(mMoveDurationTime + 300);
		animTranRightArrow1.setStartDelay(mMoveBeginTime);
		animTranRightArrow1.setInterpolator(new DecelerateInterpolator());
		mAnimRightList.add(animTranRightArrow1);

		ObjectAnimator animRightAlphaArrow2 = ObjectAnimator.ofFloat(mImgRightArrow2,
				"alpha", new float[] { 0.6f, 0 });
		animRightAlphaArrow2.setDuration(mMoveDurationTime + 200);
		animRightAlphaArrow2.setStartDelay(mMoveDelayTime);
		animRightAlphaArrow2.setInterpolator(new DecelerateInterpolator());
		mAnimRightList.add(animRightAlphaArrow2);

		ObjectAnimator animTranRightArrow2 = ObjectAnimator.ofFloat(mImgRightArrow2,
				"translationX", new float[] { 0f, -mArrow2 });

		animTranRightArrow2.setDuration(mMoveDurationTime + 200);
		animTranRightArrow2.setStartDelay(mMoveDelayTime);
		animTranRightArrow2.setInterpolator(new DecelerateInterpolator());
		mAnimRightList.add(animTranRightArrow2);

		ObjectAnimator animAlphaRightArrow3 = ObjectAnimator.ofFloat(mImgRightArrow3,
				"alpha", new float[] { 0.4f, 0 });
		animAlphaRightArrow3.setDuration(mMoveDurationTime + 100);
		animAlphaRightArrow3.setStartDelay(mMoveDelayTime * 2);
		animAlphaRightArrow3.setInterpolator(new DecelerateInterpolator());
		mAnimRightList.add(animAlphaRightArrow3);

		ObjectAnimator animTranRightArrow3 = ObjectAnimator.ofFloat(mImgRightArrow3,
				"translationX", new float[] { 0f, -mArrow3 });

		animTranRightArrow3.setDuration(mMoveDurationTime + 100);
		animTranRightArrow3.setStartDelay(mMoveDelayTime * 2);
		animTranRightArrow3.setInterpolator(new DecelerateInterpolator());
		mAnimRightList.add(animTranRightArrow3);

		ObjectAnimator animAlphaRightArrow4 = ObjectAnimator.ofFloat(mImgRightArrow4,
				"alpha", new float[] { 0.2f, 0 });
		animAlphaRightArrow4.setDuration(mMoveDurationTime);
		animAlphaRightArrow4.setStartDelay(mMoveDelayTime * 3);
		animAlphaRightArrow4.setInterpolator(new DecelerateInterpolator());
		mAnimRightList.add(animAlphaRightArrow4);

		ObjectAnimator animTranRightArrow4 = ObjectAnimator.ofFloat(mImgRightArrow4,
				"translationX", new float[] { 0f, -mArrow4 });
		animTranRightArrow4.setDuration(mMoveDurationTime);
		animTranRightArrow4.setStartDelay(mMoveDelayTime * 3);
		animTranRightArrow4.setInterpolator(new DecelerateInterpolator());
		mAnimRightList.add(animTranRightArrow4);

		// playTogether starts every animator at once, so the order seen on screen comes only from
		// each start delay.
		mAnimRightSet.playTogether(mAnimRightList);
		mAnimRightSet.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Restarting from the end callback is what makes the loop; resetLayout first puts
				// scale, alpha and offsets back so each pass starts from the same state, and it
				// acts on the right views because mDirection is 1 while this set runs.
				if (!mEndAnim) {
					resetLayout();
					mAnimRightSet.start();
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		
		mAnimInitRightSet.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				if (!mEndAnim) {
					// The desk circle only gets its hover listener once it has faded in, so a
					// switch cannot start during the 200 ms fade.
					mImgCircleDeskRight.setOnHoverListener(mDeskCricleHover);
					mAnimRightSet.start();
				}
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
	}
	
	/**
	 * Mirror of loadRightAnimator for the left side with the same timings; the arrows slide right
	 * by positive distances, and both cancel callbacks also reset the layout.
	 */
	private void loadLeftAnimator() {
		ObjectAnimator animAlphaCricleDesk = ObjectAnimator.ofFloat(
				mImgCircleDeskLeft, "alpha", new float[] { 0f, 1.0f });
		animAlphaCricleDesk.setDuration(200);
		mAnimInitLeftSet.play(animAlphaCricleDesk);
		
		ObjectAnimator animAlphaCricleSmall1 = ObjectAnimator.ofFloat(
				mImgCircleSmallLeft, "alpha", new float[] { 0f, 0.6f });
		animAlphaCricleSmall1.setDuration(mScaleDurationTime1);
		animAlphaCricleSmall1.setStartDelay(mScaleBeginTime);
		mAnimLeftList.add(animAlphaCricleSmall1);

		ObjectAnimator animScaleXCricleSmall1 = ObjectAnimator.ofFloat(
				mImgCircleSmallLeft, "scaleX", new float[] { 1.05f, mScale1 });

		animScaleXCricleSmall1.setDuration(mScaleDurationTime1);
		animScaleXCricleSmall1.setStartDelay(mScaleBeginTime);
		mAnimLeftList.add(animScaleXCricleSmall1);

		ObjectAnimator animScaleYCricleSmall1 = ObjectAnimator.ofFloat(
				mImgCircleSmallLeft, "scaleY", new float[] { 1.05f, mScale1 });

		animScaleYCricleSmall1.setDuration(mScaleDurationTime1);
		animScaleYCricleSmall1.setStartDelay(mScaleBeginTime);
		mAnimLeftList.add(animScaleYCricleSmall1);

		ObjectAnimator animAlphaCricleBig1 = ObjectAnimator.ofFloat(
				mImgCircleBigLeft, "alpha", new float[] { 0f, 1.0f });
		animAlphaCricleBig1.setDuration(mScaleDurationTime1);
		animAlphaCricleBig1.setStartDelay(mScaleBeginTime);
		mAnimLeftList.add(animAlphaCricleBig1);

		ObjectAnimator animScaleXCricleBig1 = ObjectAnimator.ofFloat(
				mImgCircleBigLeft, "scaleX", new float[] { 1.05f, mScale1 });
		animScaleXCricleBig1.setDuration(mScaleDurationTime1);
		animScaleXCricleBig1.setStartDelay(mScaleBeginTime);
		mAnimLeftList.add(animScaleXCricleBig1);

		ObjectAnimator animScaleYCricleBig1 = ObjectAnimator.ofFloat(
				mImgCircleBigLeft, "scaleY", new float[] { 1.05f, mScale1 });
		animScaleYCricleBig1.setDuration(mScaleDurationTime1);
		animScaleYCricleBig1.setStartDelay(mScaleBeginTime);
		mAnimLeftList.add(animScaleYCricleBig1);

		ObjectAnimator animAlphaCricleSmall2 = ObjectAnimator.ofFloat(
				mImgCircleSmallLeft, "alpha", new float[] { 0.6f, 0 });
		animAlphaCricleSmall2.setDuration(mScaleDurationTime2);
		animAlphaCricleSmall2.setStartDelay(mScaleBeginTime
				+ mScaleDurationTime1);
		animAlphaCricleSmall2
				.setInterpolator(new DecelerateInterpolator());
		mAnimLeftList.add(animAlphaCricleSmall2);

		ObjectAnimator animScaleXCricleSmall2 = ObjectAnimator.ofFloat(
				mImgCircleSmallLeft, "scaleX", new float[] { mScale1, mScale2 });
		animScaleXCricleSmall2.setDuration(mScaleDurationTime2);
		animScaleXCricleSmall2.setStartDelay(mScaleBeginTime
				+ mScaleDurationTime1);
		animScaleXCricleSmall2.setInterpolator(new DecelerateInterpolator());
		mAnimLeftList.add(animScaleXCricleSmall2);

		ObjectAnimator animScaleYCricleSmall2 = ObjectAnimator.ofFloat(
				mImgCircleSmallLeft, "scaleY", new float[] { mScale1, mScale2 });
		animScaleYCricleSmall2.setDuration(mScaleDurationTime2);
		animScaleYCricleSmall2.setStartDelay(mScaleBeginTime
				+ mScaleDurationTime1);
		animScaleYCricleSmall2.setInterpolator(new DecelerateInterpolator());
		mAnimLeftList.add(animScaleYCricleSmall2);

		ObjectAnimator animAlphaCricleBig2 = ObjectAnimator
				.ofFloat(mImgCircleBigLeft, "alpha",
						new float[] { 1.0f, 0});
		animAlphaCricleBig2.setDuration(mScaleDurationTime2);
		animAlphaCricleBig2.setStartDelay(mScaleBeginTime
				+ mScaleDurationTime1);
		animAlphaCricleBig2.setInterpolator(new DecelerateInterpolator());
		mAnimLeftList.add(animAlphaCricleBig2);

		ObjectAnimator animScaleXCricleBig2 = ObjectAnimator.ofFloat(mImgCircleBigLeft,
				"scaleX", new float[] { mScale1, mScale2 });
		animScaleXCricleBig2.setDuration(mScaleDurationTime2);
		animScaleXCricleBig2.setStartDelay(mScaleBeginTime
				+ mScaleDurationTime1);
		animScaleXCricleBig2.setInterpolator(new DecelerateInterpolator());
		mAnimLeftList.add(animScaleXCricleBig2);

		ObjectAnimator animScaleYCricleBig2 = ObjectAnimator.ofFloat(mImgCircleBigLeft,
				"scaleY", new float[] { mScale1, mScale2 });
		animScaleYCricleBig2.setDuration(mScaleDurationTime2);
		animScaleYCricleBig2.setStartDelay(mScaleBeginTime
				+ mScaleDurationTime1);
		animScaleYCricleBig2.setInterpolator(new DecelerateInterpolator());
		mAnimLeftList.add(animScaleYCricleBig2);

		ObjectAnimator animAlphaLeftArrow1 = ObjectAnimator.ofFloat(mImgLeftArrow1,
				"alpha", new float[] { 1.0f, 0f });
		animAlphaLeftArrow1.setDuration(mMoveDurationTime + 300);
		animAlphaLeftArrow1.setStartDelay(mMoveBeginTime);
		animAlphaLeftArrow1.setInterpolator(new DecelerateInterpolator());
		mAnimLeftList.add(animAlphaLeftArrow1);

		ObjectAnimator animTranLeftArrow1 = ObjectAnimator.ofFloat(mImgLeftArrow1,
				"translationX", new float[] { 0f, mArrow1 });

		animTranLeftArrow1.setDuration(mMoveDurationTime + 300);
		animTranLeftArrow1.setStartDelay(mMoveBeginTime);
		animTranLeftArrow1.setInterpolator(new DecelerateInterpolator());
		mAnimLeftList.add(animTranLeftArrow1);

		ObjectAnimator animAlphaLeftArrow2 = ObjectAnimator.ofFloat(mImgLeftArrow2,
				"alpha", new float[] { 0.6f, 0f });
		animAlphaLeftArrow2.setDuration(mMoveDurationTime + 200);
		animAlphaLeftArrow2.setStartDelay(mMoveDelayTime);
		animAlphaLeftArrow2.setInterpolator(new DecelerateInterpolator());
		mAnimLeftList.add(animAlphaLeftArrow2);

		ObjectAnimator animTranLeftArrow2 = ObjectAnimator.ofFloat(mImgLeftArrow2,
				"translationX", new float[] { 0f, mArrow2 });

		animTranLeftArrow2.setDuration(mMoveDurationTime + 200);
		animTranLeftArrow2.setStartDelay(mMoveDelayTime);
		animTranLeftArrow2.setInterpolator(new DecelerateInterpolator());
		mAnimLeftList.add(animTranLeftArrow2);

		ObjectAnimator animAlphaLeftArrow3 = ObjectAnimator.ofFloat(mImgLeftArrow3,
				"alpha", new float[] { 0.4f, 0f });
		animAlphaLeftArrow3.setDuration(mMoveDurationTime + 100);
		animAlphaLeftArrow3.setStartDelay(mMoveDelayTime * 2);
		animAlphaLeftArrow3.setInterpolator(new DecelerateInterpolator());
		mAnimLeftList.add(animAlphaLeftArrow3);

		ObjectAnimator animTranLeftArrow3 = ObjectAnimator.ofFloat(mImgLeftArrow3,
				"translationX", new float[] { 0f, mArrow3 });

		animTranLeftArrow3.setDuration(mMoveDurationTime + 100);
		animTranLeftArrow3.setStartDelay(mMoveDelayTime * 2);
		animTranLeftArrow3.setInterpolator(new DecelerateInterpolator());
		mAnimLeftList.add(animTranLeftArrow3);

		ObjectAnimator animAlphaLeftArrow4 = ObjectAnimator.ofFloat(mImgLeftArrow4,
				"alpha", new float[] { 0.2f, 0f });
		animAlphaLeftArrow4.setDuration(mMoveDurationTime);
		animAlphaLeftArrow4.setStartDelay(mMoveDelayTime * 3);
		animAlphaLeftArrow4.setInterpolator(new DecelerateInterpolator());
		mAnimLeftList.add(animAlphaLeftArrow4);

		ObjectAnimator animTranLeftArrow4 = ObjectAnimator.ofFloat(mImgLeftArrow4,
				"translationX", new float[] { 0f, mArrow4 });
		animTranLeftArrow4.setDuration(mMoveDurationTime);
		animTranLeftArrow4.setStartDelay(mMoveDelayTime * 3);
		animTranLeftArrow4.setInterpolator(new DecelerateInterpolator());
		mAnimLeftList.add(animTranLeftArrow4);

		// Same together-play and restart-on-end loop as the right side.
		mAnimLeftSet.playTogether(mAnimLeftList);
		mAnimLeftSet.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!mEndAnim) {
					resetLayout();
					mAnimLeftSet.start();
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				resetLayout();
			}
		});
		
		mAnimInitLeftSet.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				if (!mEndAnim) {
					mImgCircleDeskLeft.setOnHoverListener(mDeskCricleHover);
					mAnimLeftSet.start();
				}
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				resetLayout();
			}
		});
	}

	/**
	 * Stores the single receiver of paging and switch calls; null is allowed and each call site
	 * checks it.
	 */
	public void setGestureListener(GestureListener listener) {
		mListener = listener;
	}

	/**
	 * Stops the side named by mDirection: removes both hover listeners, hides the desk circle and
	 * ends both sets. mEndAnim must be true before end() so the end listeners skip their restart;
	 * resetLayout then clears the values end() leaves behind. With mDirection at -1 nothing is
	 * touched.
	 */
	private void stopAnim() {
		mIsPlayInitAnim = false;
		mEndAnim = true;
		
		if (mDirection == 1) {
			mRightLayout.setOnHoverListener(null);
			mImgCircleDeskRight.setAlpha(0f);
			mImgCircleDeskRight.setOnHoverListener(null);
			mAnimInitRightSet.end();
			mAnimRightSet.end();
		} else  if (mDirection == 0) {
			mLeftLayout.setOnHoverListener(null);
			mImgCircleDeskLeft.setAlpha(0f);
			mImgCircleDeskLeft.setOnHoverListener(null);
			mAnimInitLeftSet.end();		
			mAnimLeftSet.end();
		}
		
		resetLayout();		
	}
	
	/**
	 * Puts the ripple circles back to scale 1 and alpha 0 and the arrows back to zero offset, only
	 * for the side in mDirection.
	 */
	private void resetLayout(){
		if (mDirection == 1) {
			mImgCircleBigRight.setScaleX(1.0f);
			mImgCircleBigRight.setScaleY(1.0f);
			mImgCircleBigRight.setAlpha(0f);

			mImgCircleSmallRight.setScaleX(1.0f);
			mImgCircleSmallRight.setScaleY(1.0f);		
			mImgCircleSmallRight.setAlpha(0f);
			
			mImgRightArrow1.setTranslationX(0f);
			mImgRightArrow2.setTranslationX(0f);
			mImgRightArrow3.setTranslationX(0f);
			mImgRightArrow4.setTranslationX(0f);
		} else if (mDirection == 0) {
			mImgCircleBigLeft.setScaleX(1.0f);
			mImgCircleBigLeft.setScaleY(1.0f);
			mImgCircleBigLeft.setAlpha(0f);
			
			mImgCircleSmallLeft.setScaleX(1.0f);
			mImgCircleSmallLeft.setScaleY(1.0f);		
			mImgCircleSmallLeft.setAlpha(0f);
			
			mImgLeftArrow1.setTranslationX(0f);
			mImgLeftArrow2.setTranslationX(0f);
			mImgLeftArrow3.setTranslationX(0f);
			mImgLeftArrow4.setTranslationX(0f);
		}		
	}
	
	/**
	 * Hover listener for the side layouts, set in startAnimation. When the pointer leaves the
	 * layout and no switch is under way, the gesture is dropped and the whole view hidden. Returns
	 * true for every event, so the layout consumes all hover events.
	 */
	public boolean onHover(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_HOVER_EXIT:
				if (!mStartSwitch) {
					stopAnim();
					GestureView.this.setVisibility(View.GONE);
				}
	
				break;
		}
		return true;
	}

	/**
	 * Classifies one motion event in raw screen coordinates and returns true when an edge gesture
	 * starts or a top or bottom page band is hit; desktopIndex decides which moves are allowed.
	 */
	public boolean isPositionEdge(MotionEvent event, int desktopIndex) {
		boolean result = false;

		// Once the init animation or a switch is running, further events are refused so the
		// running gesture keeps its direction.
		if (mIsPlayInitAnim || mStartSwitch) {
			return false;
		}
		
		// The metrics may not have been ready at construction, so a zero height triggers a fresh
		// read.
		if (mDeviceHeight == 0) {
			setScreenSize();
		}
		
		// Raw coordinates are screen-based, matching the screen metrics, so the zone test does not
		// depend on where this view is placed.
		int x = (int) event.getRawX();
		int y = (int) event.getRawY();

		//right
		if (x > (mDeviceWidth - mTouchWidth) && (mDeviceHeight - mTouchHeight) / 2 < y
				&& y < (mDeviceHeight + mTouchHeight) / 2 && MotionEventUtil.isHandMotionEvnet(event)) {
			// Right zone: x within mTouchWidth of the right side and y strictly inside a band of
			// height mTouchHeight centered vertically; for example a height of 1080 and
			// mTouchHeight of 400 give 340 < y < 740. MotionEventUtil.isHandMotionEvnet must also
			// accept the event.
			mDirection = 1;
			result = true;
		} else if (x < mTouchWidth && (mDeviceHeight - mTouchHeight) / 2 < y
				&& y < (mDeviceHeight + mTouchHeight) / 2 && MotionEventUtil.isHandMotionEvnet(event)) {
			// Left zone uses the same vertical band with x < mTouchWidth.
			mDirection = 0;
			result = true;
		} else {
			// Outside both side zones, desktop index 3 pages back with the top band (y <
			// mTouchBottomTopArea) and forward with the bottom band (y > height -
			// mTouchBottomTopArea). These return true without any animation and leave mDirection
			// as it was.
			if (y < mTouchBottomTopArea && desktopIndex == 3) {
				if (mListener != null && !mSwitchAppdesktop) {
					mListener.appDeskTopPrevious();
				}
				// The latch stays set, so repeated events inside the band call the listener only
				// once.
				mSwitchAppdesktop = true;
				return true;
			} else if (y > (mDeviceHeight - mTouchBottomTopArea) && desktopIndex == 3) {
				if (mListener != null && !mSwitchAppdesktop) {
					mListener.appDeskTopNext();
				}
				mSwitchAppdesktop = true;
				return true;
			}
		}
		// Any event reaching this point clears the latch, so the next band hit calls the listener
		// again.
		mSwitchAppdesktop = false;
		
		// Limits the direction by desktop index: left is refused at index 1 or below and right at
		// 3 or above, so index 2 allows both and index 3 allows only left. When neither zone
		// matched, result is already false whatever mDirection holds.
		switch (mDirection) {
		case 0:
			if (desktopIndex <= 1) {
				result = false;
			}
			break;
		case 1:
			if (desktopIndex >= 3) {
				result = false;
			}
			break;
		default:
			result = false;
			break;
		}

		// Only an allowed edge hit starts the animation; a refused hit still leaves mDirection set
		// to that side.
		if (result) {
			startAnimation();
		}
		return result;
	}
	
	/**
	 * Hover on the desk circle, attached only after its fade-in. The first enter sets
	 * mStartSwitch, which makes later enters do nothing, broadcasts the start and begins the
	 * switch sequence at handler message 2.
	 */
	private OnHoverListener mDeskCricleHover = new OnHoverListener() {
		
		@Override
		public boolean onHover(View v, MotionEvent event) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_HOVER_ENTER:
                if (!mStartSwitch) {
                    mStartSwitch = true;
                    sendStartSwitchBroadcast();
                    mHandler.sendEmptyMessage(2);
                    
                }
                break;
            }
            return true;
		}
	};
	
	/**
	 * Runs once per gesture: clears the circles, shows the view, gives the side layout the exit
	 * listener, clears mEndAnim so the loop will restart itself, and starts the fade-in set whose
	 * end listener starts the loop.
	 */
	private void startAnimation(){
		if (!mIsPlayInitAnim) {
			clearUI();
			GestureView.this.setVisibility(View.VISIBLE);
			mIsPlayInitAnim = true;
			mEndAnim = false;
			if (mDirection == 1) {
				mRightLayout.setOnHoverListener(this);
			    mAnimInitRightSet.start();
			} else  if (mDirection == 0) {
				mLeftLayout.setOnHoverListener(this);
			    mAnimInitLeftSet.start();
			}
		}		
	}
	
	/**
	 * Sets alpha 0 on all six circles whatever mDirection is; scale and arrow offsets are left to
	 * resetLayout.
	 */
	private void clearUI(){
		mImgCircleDeskRight.setAlpha(0f);
		mImgCircleDeskLeft.setAlpha(0f);
		mImgCircleBigRight.setAlpha(0f);
		mImgCircleSmallRight.setAlpha(0f);
		mImgCircleSmallLeft.setAlpha(0f);
		mImgCircleBigLeft.setAlpha(0f);
	}

	/**
	 * Receiver for this view's actions: the two page calls come from the top and bottom bands, and
	 * switchDestop comes from handler message 4 with mDirection, 1 for right and 0 for left.
	 */
	public static interface GestureListener {
		public void appDeskTopPrevious();

		public void appDeskTopNext();

		public void switchDestop(int direction);
	}
	
	/**
	 * Public way to drop the gesture; like hover exit, it does nothing while a switch is in
	 * progress.
	 */
	public void hide(){
		if (!mStartSwitch) {
			stopAnim();
			GestureView.this.setVisibility(View.GONE);
		}		
	}
	
	/**
	 * Stores width and height in pixels from the metrics WindowUtil returns for this view's
	 * context.
	 */
	@SuppressLint("NewApi")
	private void setScreenSize() {
		DisplayMetrics dm = WindowUtil.getMetrics(getContext());
		mDeviceWidth = dm.widthPixels;
		mDeviceHeight =dm.heightPixels;
	}
	
	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that creates
	 * the view. Messages 2 to 5 form the switch sequence: 50 ms later the view stops and hides, 50
	 * ms after that the listener is called, and mStartSwitch clears 2000 ms later, keeping new
	 * gestures blocked during the switch.
	 */
	final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 1 hides through hide(), so the mStartSwitch guard still applies.
			case 1:
				hide();
				break;
			case 2:
				if(mDirection == 1){
					
				}else if(mDirection == 0){
					
				}
				// Waits 50 ms before stopping the animation and hiding the view.
				mHandler.sendEmptyMessageDelayed(3, 50);
				break;
			case 3:
				// stopAnim leaves mDirection untouched, which message 4 relies on to pass the side
				// to the listener.
				stopAnim();
				GestureView.this.setVisibility(View.GONE);	
				mHandler.sendEmptyMessageDelayed(4, 50);
				break;
			case 4:
				// With a listener, the flag stays set until message 5 arrives 2000 ms after
				// switchDestop; without one there is nothing to wait for, so it clears at once.
				if (mListener != null) {
					mListener.switchDestop(mDirection);
					mHandler.sendEmptyMessageDelayed(5, 2000);
				}else{
					mStartSwitch = false;
				}
			
				break;		
			case 5:				
				mStartSwitch = false;				
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Announces the start of a switch with an action-only broadcast, no extras, sent through the
	 * context given at construction.
	 */
	private void sendStartSwitchBroadcast(){
		Intent intent = new Intent();
		intent.setAction("com.letv.start.switch.desktop");
		mContext.sendBroadcast(intent);
	}

	/**
	 * Sends the finish action in the same action-only form; callers decide when a switch has ended
	 * and call this themselves.
	 */
	public void sendFinishSwitchBroadcast(){
		Intent intent = new Intent();
		intent.setAction("com.letv.finish.switch.desktop");
		mContext.sendBroadcast(intent);
	}
	
}
