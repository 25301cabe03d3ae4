/*
 * Shows a two-item menu, Today and Choose date, and reports which one the user picks. When an item
 * gains focus, the focus view moves onto it, and mSelectMode records the choice (0 for Today, 1
 * for Choose date). A click or the center key passes that index to OnItemClickListener. The menu
 * key closes the dialog, and startMenuAnimation slides and fades the items in one after another.
 */
package com.renmetor.calendar;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.letv.widget.LetvFocusView;
import com.altetro.alibs.debug.Logx;

public class MenuDialog extends Dialog implements View.OnClickListener,
		View.OnFocusChangeListener {

	private TextView mToday; // 今天
	private TextView mChooseDate; // 自选日期

	private RelativeLayout mRootLayout;

	private LetvFocusView mListFocusView;

	/**
	 * Index of the highlighted item, 0 for Today and 1 for Choose date; this is the value handed
	 * to the listener.
	 */
	private int mSelectMode = 0;

	/**
	 * Dereferenced without a null check on click and on the center key, so it must be set before
	 * the dialog takes input.
	 */
	private OnItemClickListener mOnItemClickListener;
	private Context mContext; // 上下文对象

	public MenuDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	public void setOnItemClickListener(
			OnItemClickListener onItemClickListener) {
		mOnItemClickListener = onItemClickListener;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_dialog);

		mRootLayout = (RelativeLayout) findViewById(R.id.root);
		mToday = (TextView) findViewById(R.id.today);
		mChooseDate = (TextView) findViewById(R.id.choose_date);

		// Must come after both items are found, since it sets their focusability.
		setFocus(true);

		mListFocusView = (LetvFocusView) findViewById(R.id.focus);

		mToday.setOnFocusChangeListener(this);
		mChooseDate.setOnFocusChangeListener(this);

		mToday.setOnClickListener(this);
		mChooseDate.setOnClickListener(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Logx.d("MenuDialog", "onWindowFocusChanged");
		// Every window focus change, gained or lost, puts the selection back on Today and hands
		// Today to setAnthorView.
		mSelectMode = 0;
		mToday.requestFocus();
		mListFocusView.setAnthorView(mToday);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {

		// Only a view gaining focus moves the highlight, but mSelectMode is set from the view id
		// on both gain and loss.
		if (hasFocus) {
			mListFocusView.moveFocus(v);
		}

		switch (v.getId()) {
		case R.id.today:
			mSelectMode = 0;
			break;
		case R.id.choose_date:
			mSelectMode = 1;
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Menu closes an open dialog and returns without passing the key to the superclass.
		if (keyCode == KeyEvent.KEYCODE_MENU && isShowing()) {
			dismiss();
			return false;
		}

		switch (keyCode) {
		// Up and down set the index directly, since the menu has exactly two items; the key still
		// goes on to the superclass afterwards.
		case KeyEvent.KEYCODE_DPAD_UP:
			mSelectMode = 0;
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			mSelectMode = 1;
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
			mOnItemClickListener.onItemClick(mSelectMode);
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void setFocus(boolean focusable) {
		mToday.setFocusable(focusable);
		mToday.setFocusableInTouchMode(focusable);
		mChooseDate.setFocusable(focusable);
		mChooseDate.setFocusableInTouchMode(focusable);
	}

	@Override
	public void onClick(View view) {
		mOnItemClickListener.onItemClick(mSelectMode);
	}

	public void startMenuAnimation() {
		startAmimantion(mRootLayout);
	}

	/**
	 * 有序播放动画
	 */
	private void startAmimantion(ViewGroup menuLayout) {
		// Skips child 0 and animates each later child in from i * 99 pixels to the right while
		// fading it in over 500 ms, each starting 20 ms after the one before. Child 3, for
		// example, starts 297 pixels right with a 40 ms offset.
		if (menuLayout != null) {

			int count = menuLayout.getChildCount();

			for (int i = 1; i < count; i++) {
				AnimationSet ani = new AnimationSet(true);
				TranslateAnimation tran = new TranslateAnimation(i * 99, 0, 0,
						0);
				AlphaAnimation alp = new AlphaAnimation(0, 1);
				ani.addAnimation(alp);
				ani.addAnimation(tran);
				ani.setInterpolator(new AccelerateDecelerateInterpolator());
				ani.setDuration(500);
				ani.setStartOffset((i - 1) * 20);
				menuLayout.getChildAt(i).startAnimation(ani);
			}

		}
	}
	
	public interface OnItemClickListener {
		void onItemClick(int index);
	}
}
