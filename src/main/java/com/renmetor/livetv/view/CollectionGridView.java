/*
 * A GridView that drives a separate floating highlight (FocusView), looked up from the root view
 * when attached, and moves it to follow focus and selection. On focus loss it saves the selected
 * position and hides the highlight; on focus gain updateFocus restores that position and anchors
 * the highlight there, after a 200 ms delay the first time. onKeyDown intercepts D-pad keys,
 * consuming moves at grid edges and, when a move must scroll a column, notifying the listener and
 * applying the selection after DEFAULT_DURATION. mSmoothing and FocusView.canMove() gate
 * dispatchKeyEvent, so keys are dropped while a delayed move is pending.
 */
package com.renmetor.livetv.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.renmetor.launcher.util.LetvLog;
import com.renmetor.launcher.widget.FocusView;
import com.renmetor.livetv.adapter.ChannelCollectionAdapter;

public class CollectionGridView extends GridView implements
		AdapterView.OnItemSelectedListener {

	private FocusView mFocusView;
	/**
	 * Position restored by updateFocus on the next focus gain; it is saved on focus loss and reset
	 * to 0 after each restore.
	 */
	private int mSelectionBeforeFocus = 0;

	/**
	 * Set while a delayed selection is pending; mSmoothRunnable clears it after the same delay,
	 * and dispatchKeyEvent drops every key until then.
	 */
	boolean mSmoothing = false;
	onSelectChangedListener mListener = null;

	private int mNextSelectionPos = -1;
	private final int DEFAULT_DURATION = 300;
	private final int MOVE_DURATION = 120;
	/**
	 * Number of columns counted as shown at once when deciding whether a move needs a scroll.
	 */
	public final int DEFAULT_SHOW_COL_COUNT = 3;
	/**
	 * Bound to the looper of the thread that constructs the view; every delayed selection and
	 * mSmoothRunnable go through it, so they run in the order posted.
	 */
	Handler mHandler = new Handler();
	/**
	 * 1-based column compared with the target item's column: a target at mVisibleColumn +
	 * DEFAULT_SHOW_COL_COUNT or beyond scrolls forward, one before mVisibleColumn scrolls back.
	 */
	private int mVisibleColumn = 1;
	/**
	 * True until the first delayed highlight is shown; while true onItemSelected does nothing.
	 * Hiding the highlight or resetSelection sets it again.
	 */
	boolean isFirst = true;

	public CollectionGridView(Context context) {
		this(context.getApplicationContext(), null, 0);
	}

	public CollectionGridView(Context context, AttributeSet attrs) {
		this(context.getApplicationContext(), attrs, 0);
	}

	public CollectionGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		setOverScrollMode(OVER_SCROLL_NEVER);
		setOnItemSelectedListener(this);
	}

	public void setListener(onSelectChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The highlight is looked up here, so focus, selection and key handling depend on this
		// having run.
		mFocusView = (FocusView) this.getRootView().findViewById(2131296324);
		setSelector(android.R.color.transparent);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mFocusView = null;
	}

	public void setFocusViewVisiblity(int visibility) {
		if (mFocusView != null)
			mFocusView.setVisibility(visibility);
		// Any visibility other than VISIBLE re-arms the delayed first show in onFocusChanged.
		if (visibility != View.VISIBLE) {
			isFirst = true;
		}
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		if (gainFocus) {
			if (isFirst) {
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						// The view may have lost focus, been detached, or been shown already
						// during the 200 ms wait.
						if (!isFirst || mFocusView == null || !isFocused()) {
							return;
						}
						isFirst = false;
						updateFocus();
					}
				}, 200);
			} else {
				updateFocus();
			}
		} else {
			// Saved so the same item is selected again when focus returns.
			mSelectionBeforeFocus = getSelectedItemPosition();
			if (mFocusView.isShown()) {
				mFocusView.setVisibility(View.GONE);
			}
		}

		// 回调通知
		if (mListener != null) {
			mListener.onSelectionChanged(gainFocus,
					getSelectedItemPosition());
		}
	}

	final void updateFocus() {
		View cur = null;
		if (mSelectionBeforeFocus >= 0
				&& mSelectionBeforeFocus < getCount()) {
			LetvLog.d("Set selection:" + mSelectionBeforeFocus);
			setSelection(mSelectionBeforeFocus);
			// Child indices count from the first visible item, so the adapter position is offset
			// by getFirstVisiblePosition().
			cur = getChildAt(mSelectionBeforeFocus - getFirstVisiblePosition());
		} else {
			cur = getSelectedView();
		}

		if (cur != null) {
			mFocusView.showCollectionFocus();
			mFocusView.setAnthorView(cur);
			mFocusView.setVisibility(View.VISIBLE);
		}
		// Reset so a later restore without a new save selects the first item.
		mSelectionBeforeFocus = 0;
	}

	public void setSelectionBefore(int position) {
		mSelectionBeforeFocus = position;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		long begin = System.currentTimeMillis();
		// 1-based position of the current item, which is also the 0-based index of the next item.
		int selectedPosition = getSelectedItemPosition() + 1;
		int columnCount = getNumColumns();
		int itemCount = getCount();
		// Row count holding the last item, e.g. 8 items in 3 columns gives 3 rows.
		int rowCount = calculateLineInGridView(itemCount - 1, columnCount);
		int rowHeight = 0;
		if (getChildCount() > 0) {
			rowHeight = getChildAt(0).getHeight();
		}
		int currentRow = calculateLineInGridView(selectedPosition - 1, columnCount);
		int scrollrows = (int) Math
				.ceil((float) ((selectedPosition + 1)) / columnCount);

		View selectedView = getSelectedView();
		if (selectedView == null) {
			return false;
		}
		ChannelCollectionAdapter.ViewHolder holder = (ChannelCollectionAdapter.ViewHolder) getSelectedView().getTag();
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			if (selectedPosition == itemCount)
				return true;

			// 如果下一个View没有显示，且在当前显示的下面
			View next = getChildAt(selectedPosition - getFirstVisiblePosition());
			if (next == null || !next.isShown()) {
				for (int i = selectedPosition - columnCount; i >= 0; i = i
						- columnCount) {
					View child = getChildAt(i - getFirstVisiblePosition());
					if (child == null || !child.isShown())
						continue;

					mSmoothing = true;
					// 1-based column of item i, where a remainder of 0 means the last column; e.g.
					// i = 4 with 5 columns gives 5.
					int a = (i + 1) % columnCount == 0 ? columnCount
							: (i + 1) % columnCount;
					if (a - mVisibleColumn >= DEFAULT_SHOW_COL_COUNT) {
						mVisibleColumn++;
						if (mListener != null) {
							mListener.onScroll(false);
						}
					} else if (a - mVisibleColumn >= DEFAULT_SHOW_COL_COUNT - 1) {
						if (mListener != null) {
							mListener.onScrollIndicator(false);
						}
					}
					final int index = i;
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							setSelection(index);
						}
					}, DEFAULT_DURATION);

					mHandler.postDelayed(mSmoothRunnable, DEFAULT_DURATION);
					playSoundEffect(SoundEffectConstants
							.getContantForFocusDirection(View.FOCUS_RIGHT));
					break;
				}
				return true;
			}

			// Column of the next item. With 5 columns, selectedPosition 3 and mVisibleColumn 1: a
			// = 4, 4 - 1 >= 3, so mVisibleColumn becomes 2, onScroll(false) fires and 0-based item
			// 3 is selected 300 ms later.
			int a = (selectedPosition + 1) % columnCount == 0 ? columnCount
					: (selectedPosition + 1) % columnCount;
			if (a - mVisibleColumn >= DEFAULT_SHOW_COL_COUNT && a <= columnCount) {
				mSmoothing = true;
				mVisibleColumn++;
				mHandler.post(new Runnable() {
					public void run() {
						if (mListener != null) {
							mListener.onScroll(false);
						}

						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								setSelection(selectedPosition);
							}
						}, DEFAULT_DURATION);

						mHandler.postDelayed(mSmoothRunnable,
								DEFAULT_DURATION);

						playSoundEffect(SoundEffectConstants
								.getContantForFocusDirection(View.FOCUS_RIGHT));
					}
				});
				return true;
			}

			// A multiple of columnCount means the current item ends its row, so the key is
			// consumed instead of wrapping to the next row.
			if (selectedPosition == 0 || selectedPosition % columnCount != 0) {
				if (mListener != null)
					mListener.onIndicatorMove(false);
				break;
			}
			return true;

		case KeyEvent.KEYCODE_DPAD_LEFT:
			if (selectedPosition == 1)
				return true;

			// Column of the previous item. With selectedPosition 2 and mVisibleColumn 2, b = 1 <
			// 2, so the view scrolls back and selects 0-based item 0.
			int b = (selectedPosition - 1) % columnCount == 0 ? columnCount
					: (selectedPosition - 1) % columnCount;
			if (b < mVisibleColumn) {
				mSmoothing = true;
				mVisibleColumn--;
				mHandler.post(new Runnable() {
					public void run() {
						if (mListener != null) {
							mListener.onScroll(true);
						}

						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								setSelection(selectedPosition - 2);
							}
						}, DEFAULT_DURATION);

						mHandler.postDelayed(mSmoothRunnable,
								DEFAULT_DURATION);

						playSoundEffect(SoundEffectConstants
								.getContantForFocusDirection(View.FOCUS_LEFT));
					}
				});
				return true;
			}

			// 第一个
			if ((selectedPosition) % columnCount == 1 && currentRow > 1) {
				return true;
			}

			if (mListener != null) {
				mListener.onIndicatorMove(true);
			}

			break;

		case KeyEvent.KEYCODE_DPAD_DOWN:
			// 最后一行
			if (holder.index == itemCount || holder.index % rowCount == 0
					&& holder.index != 0) {
				return true;
			}

			// 0-based index selectedPosition + columnCount - 1 is the item directly below the
			// current one.
			View below = getChildAt(selectedPosition + columnCount - 1
					- getFirstVisiblePosition());
			if (selectedPosition + columnCount - 1 < itemCount
					&& (below == null || !below.isShown())) {
				return true;
			}

			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			if (currentRow == 1 || (holder.index - 1) % rowCount == 0) {
				return true;
			}
			break;
		}
		LetvLog.d("onKeyDown duration:" + (System.currentTimeMillis() - begin));
		// Any exception from the default handling is swallowed and the key reported as consumed.
		try {
			return super.onKeyDown(keyCode, event);
		} catch (Exception e) {
			return true;
		}
	}

	/**
	 * Posted after the delayed setSelection with the same delay, so it runs after the selection
	 * and ends the key block.
	 */
	Runnable mSmoothRunnable = new Runnable() {
		@Override
		public void run() {
			mSmoothing = false;
		}
	};

	public void location(int columnIndex) {
		mVisibleColumn = columnIndex;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Keys are swallowed while a move is pending or while the highlight reports it cannot
		// move.
		return mSmoothing || !mFocusView.canMove() ? true : super
				.dispatchKeyEvent(event);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// 避免与onFocusChanged中的updatefocus冲突
		if (isFirst || !isFocused()) {
			return;
		}

		// A visible highlight is moved to the new item; otherwise it is re-anchored and shown.
		if (mFocusView.isShown()) {
			mFocusView.moveFocus(view);
			if (mListener != null) {
				mListener.onSelectionChanged(true, getSelectedItemPosition());
			}
		} else {
			mFocusView.showCollectionFocus();
			mFocusView.setAnthorView(view);
			mFocusView.setVisibilityInTouchMode(View.VISIBLE);

			if (mListener != null) {
				mListener.onSelectionChanged(true, getSelectedItemPosition());
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		if (isInTouchMode()) {
			mFocusView.setVisibility(View.GONE);
		}
	}

	/**
	 * 1-based row of a 0-based index with the given number per row, rounding up: index 7, 3 per
	 * row gives 8 / 3 = 2 plus 1 = 3.
	 */
	private int calculateLineInGridView(int totalItemIndex, int line) {
		int lines = 0;
		lines = (totalItemIndex + 1) / line + (((totalItemIndex + 1) % line == 0)
				? 0 : 1);
		return lines;
	}

	public void resetSelection() {
		mSelectionBeforeFocus = 0;
		mVisibleColumn = 1;
		
		isFirst = true;
	}

	/**
	 * allcount above DEFAULT_SHOW_COL_COUNT puts the last three columns in view: allcount 7 sets
	 * mVisibleColumn to 5, covering 5 through 7.
	 */
	public void setCurrentPosition(int position, int allcount) {
		mSelectionBeforeFocus = position;

		if (allcount > DEFAULT_SHOW_COL_COUNT) {
			mVisibleColumn = allcount - DEFAULT_SHOW_COL_COUNT + 1;
		} else {
			mVisibleColumn = 1;
		}
	}

	/**
	 * Receives focus and selection changes with the current position, onScroll when a move must
	 * scroll a column, and indicator updates from the LEFT and RIGHT key handling.
	 */
	public interface onSelectChangedListener {

		public void onSelectionChanged(boolean gainFocus, int position);

		/**
		 * @param reverse false:正向滚动, true:反向滚动
		 */
		public void onScroll(boolean reverse);

		public void onScrollBy(boolean b);

		public void onIndicatorMove(boolean b);

		public void onScrollIndicator(boolean b);

		public void onScrollToBack();

		public void onScrollToFront();
	}
}
