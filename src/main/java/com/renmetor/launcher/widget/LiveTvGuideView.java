/*
 * Shows an overlay guide of four text hints whose compound drawables animate, fading it in and
 * out. show runs a timed sequence. After five seconds the top text goes away and the bottom layout
 * slides up, and three seconds after the slide ends the view hides itself. hide cancels any
 * pending steps and calls the listener one second later. While attached, a receiver for
 * ACTION_CLOSE_SYSTEM_DIALOGS makes the view gone.
 */
package com.renmetor.launcher.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmetor.launcher.R;
import com.renmetor.launcher.util.StringManager;

public class LiveTvGuideView extends FrameLayout {
	private HideReceiver mReceiver;
	private Context mContext;
	private TextView mTopText;
	private TextView mLeftText;
	private TextView mRightText;
	private TextView mBottomText;
	private ImageView mBottomImage;
	private LinearLayout mBottomLayout;
	private HideListener mHideListener;

	public LiveTvGuideView(Context context) {
		this(context, null);
	}

	public LiveTvGuideView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LiveTvGuideView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflate(context, R.layout.live_tv_guide_layout, this);
		mContext = context;
		mReceiver = new HideReceiver();
		mTopText = (TextView) findViewById(R.id.top_text);
		mLeftText = (TextView) findViewById(R.id.left_text);
		mRightText = (TextView) findViewById(R.id.right_text);
		mBottomText = (TextView) findViewById(R.id.instructions_text);
		mBottomImage = (ImageView) findViewById(R.id.instructions_image);
		mBottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
		if (!StringManager.isTv(getContext())) {
			mLeftText.setVisibility(View.INVISIBLE);
		}
		// Starts every compound drawable that is an AnimationDrawable; other drawables and null
		// slots are skipped.
		startAnimationBg(mTopText.getCompoundDrawables());
		startAnimationBg(mLeftText.getCompoundDrawables());
		startAnimationBg(mRightText.getCompoundDrawables());
		startAnimationBg(mBottomText.getCompoundDrawables());
	}

	private void startAnimationBg(Drawable[] drawables) {
		if (drawables != null) {
			for (int i = 0; i < drawables.length; i++) {
				if (drawables[i] instanceof AnimationDrawable) {
					((AnimationDrawable) drawables[i]).start();
				}
			}
		}
	}

	/**
	 * Acts only when the view is not visible, so calling it while shown neither replays the fade
	 * nor posts a second timer.
	 */
	public void show() {
		if (getVisibility() != View.VISIBLE) {
			Animation animation = AnimationUtils.loadAnimation(getContext(),
					android.R.anim.fade_in);
			animation.setDuration(1000);
			startAnimation(animation);
			setVisibility(View.VISIBLE);
			postDelayed(mChangeBottomTextRunnable, 5000);
		}
	}

	/**
	 * Pending sequence steps are removed even when the view is already hidden. The listener call
	 * waits one second, the same length as the fade-out.
	 */
	public void hide() {
		if (getVisibility() == View.VISIBLE) {
			Animation animation = AnimationUtils.loadAnimation(getContext(),
					android.R.anim.fade_out);
			animation.setDuration(1000);
			startAnimation(animation);
			setVisibility(View.GONE);
		}
		removeCallbacks(mChangeBottomTextRunnable);
		removeCallbacks(mShowBottomImageRunnable);
		removeCallbacks(mHideBottomTextRunnable);
		postDelayed(new Runnable() {
			public void run() {
				if (mHideListener != null) {
					mHideListener.onHide();
				}

			}
		}, 1000);
	}

	/**
	 * Last step of the sequence, posted three seconds after the slide-in animation ends.
	 */
	private Runnable mHideBottomTextRunnable = new Runnable() {
		@Override
		public void run() {
			LiveTvGuideView.this.hide();
		}
	};

	private Runnable mShowBottomImageRunnable = new Runnable() {

		@Override
		public void run() {
			float bottomImageHight = mContext.getResources().getDimension(
					R.dimen.live_tv_guide_bottom_image_hight);
			// Starts the bottom layout shifted down by the image height dimension and moves it
			// back to its place in 500 ms. fillAfter keeps it at the end position.
			TranslateAnimation tm = new TranslateAnimation(0, 0,
					bottomImageHight, 0);
			tm.setDuration(500);
			tm.setFillAfter(true);
			tm.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					LiveTvGuideView.this.postDelayed(mHideBottomTextRunnable,
							3000);
				}
			});
			if (mBottomLayout != null) {
				mBottomLayout.startAnimation(tm);
			}
			if (mBottomImage != null) {
				mBottomImage.setVisibility(View.VISIBLE);
			}

		}
	};

	/**
	 * First step of the sequence, run five seconds after show.
	 */
	private Runnable mChangeBottomTextRunnable = new Runnable() {

		@Override
		public void run() {
			if (mTopText != null) {
				mTopText.setVisibility(View.GONE);
			}
			LiveTvGuideView.this.post(mShowBottomImageRunnable);
		}
	};

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		// The receiver is registered on attach and unregistered on detach, keeping each
		// registration paired with one removal.
		mContext.registerReceiver(mReceiver, intentFilter);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mContext.unregisterReceiver(mReceiver);
	}

	public void setHideListener(HideListener listener) {
		mHideListener = listener;
	}

	class HideReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Goes straight to GONE, without the fade or a HideListener call.
			LiveTvGuideView.this.setVisibility(View.GONE);
		}
	};

	public interface HideListener {
		public void onHide();
	}
	
	/**
	 * Drops child references and removes all children. The sequence runnables null-check the top
	 * text, bottom layout and bottom image, so they skip those views after release.
	 */
	public void releaseView(){
	    mBottomLayout = null;
	    mBottomImage = null;
        mTopText = null;
        mLeftText = null;
        mRightText = null;
        mBottomText = null;
        removeAllViews();
	}

}
