/*
 * A GridView for remote-key and touch navigation of search results, which draws its highlight with
 * a separate FocusView instead of the built-in selector. Key handling uses 1-based row numbers to
 * jump rows directly. From the top row, the up key hands focus back to a title through the
 * listener. Left and right wrap across rows after a 500 ms delay, and every key is swallowed
 * meanwhile. Losing focus saves the selected position and regaining focus restores it. Dragging
 * down from the top reports to the move listener.
 */
package com.renmetor.launcher.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.renmetor.launcher.util.LetvLog;

public class SearchResultGrid extends GridView implements AdapterView.OnItemSelectedListener {

	private final int SMOOTH_DURATION = 500;
	/**
	 * Position to select on the next focus gain. It is saved when focus is lost and reset to 0
	 * after use or by resetSelection.
	 */
	private int mSelectionBeforeFocus = 0;
	Handler mHandler = new Handler();
	/**
	 * Target of a pending row-wrap move. The delayed runnables read it when they fire.
	 */
	int mNextSelectionPos;
	/**
	 * True for 620 ms after a row wrap starts. While it is true, dispatchKeyEvent swallows every
	 * key.
	 */
	boolean mSmoothing = false;
	private FocusView mFocusView;
	private SelectionChangedListener mListener = null;
	private boolean mIsGlobalSearch = false;
	private Context mContext;

	private int mType = 0;

	private float startEventY = 0;
	private View mFirstView;
	private SearchRankingView.MoveListener mMoveListener;

	public SearchResultGrid(Context context) {
		this(context, null);
	}

	public SearchResultGrid(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.gridViewStyle);
	}

	public SearchResultGrid(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOverScrollMode(OVER_SCROLL_NEVER);
		setOnItemSelectedListener(this);
		this.mContext = context;
	}

	public interface SelectionChangedListener {
		void onSelectionChanged(boolean hasFocus, int position);

		void backToTitle(int type);
	}

	public void setListener(SelectionChangedListener l) {
		mListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Records the start of the gesture and which child is first, for the drag test on
			// later move events.
			startEventY = event.getY();
			mFirstView = getChildAt(0);
			break;
		case MotionEvent.ACTION_MOVE:
			if (mFirstView == null) {
				return false;
			}
			// Fires only when the first child sits at the top edge and the finger has moved more
			// than 200 px downward from the down point. It fires again on each later move event
			// past that distance. The event still goes to the GridView afterwards.
			if (mFirstView.getY() == 0 && mMoveListener != null && (event.getY() - startEventY) > 200) {
				mMoveListener.move();
			}
			break;
		default:
			break;
		}
		result = super.onTouchEvent(event);

		return result;
	}

	public void setMoveListener(SearchRankingView.MoveListener listener) {
		mMoveListener = listener;
	}

	public void setIsGlobalSearch(boolean isGlobal) {
		mIsGlobalSearch = isGlobal;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The FocusView is looked up by a fixed numeric id from the root view. Setting a
		// transparent selector hides the GridView's own highlight so that only the FocusView marks
		// the selection.
		mFocusView = (FocusView) getRootView().findViewById(2131296267);
		setSelector(android.R.color.transparent);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mFocusView = null;
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		if (gainFocus) {

			View selectedView = null;
			// The saved position can be -1 if nothing was selected when focus was lost.
			// Out-of-range values fall back to the current selected view. The child index is the
			// position minus the first visible position.
			if (mSelectionBeforeFocus >= 0 && mSelectionBeforeFocus < getCount()) {
				LetvLog.d("Set selection:" + mSelectionBeforeFocus);
				setSelection(mSelectionBeforeFocus);
				selectedView = getChildAt(mSelectionBeforeFocus - getFirstVisiblePosition());
			} else {
				selectedView = getSelectedView();
			}
			if (null != selectedView) {
				mFocusView.showSearchFocus();
				mFocusView.setAnthorView(selectedView);
				mFocusView.setVisibility(View.VISIBLE);
			}
			// Reset so that a later focus gain without a new save starts at item 0.
			mSelectionBeforeFocus = 0;

		} else {
			mSelectionBeforeFocus = getSelectedItemPosition();
			if (mFocusView.isShown()) {
				mFocusView.setVisibility(View.GONE);
			}
		}
		if (mListener != null) {
			mListener.onSelectionChanged(gainFocus, getSelectedItemPosition());
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		long start = System.currentTimeMillis();
		int currentPosition = getSelectedItemPosition();
		int numColumns = getNumColumns();
		int count = getCount();

		// With 4 columns and 14 items, position 9 gives row (10 / 4) + 1 = 3, and the last item,
		// 13, gives row (14 / 4) + 1 = 4.
		int curLine = calculateLineInGridView(currentPosition, numColumns);
		int lastLine = calculateLineInGridView(count - 1, numColumns);

		int itemHeight = 0;
		if (getChildCount() > 0) {
			itemHeight = getChildAt(0).getHeight();
		}
		int first = getFirstVisiblePosition();

		mNextSelectionPos = -1;

		switch (keyCode) {

		case KeyEvent.KEYCODE_DPAD_UP:
			// Handled here only on a middle row while the item is in the first visible row: it
			// jumps one row up directly. With 4 columns, first visible 8 and current 9, it selects
			// 5. On row 1 the key is consumed, and the listener, if set, is told to go back to the
			// title.
			if (curLine > 1 && curLine < lastLine && (currentPosition - first) < numColumns) {
				mNextSelectionPos = currentPosition - numColumns;
				setSelection(mNextSelectionPos);
				playSoundEffect(SoundEffectConstants.getContantForFocusDirection(FOCUS_UP));
				return true;
			} else if (curLine == 1) {
				if (mListener != null) {
					mListener.backToTitle(mType);
				}
				return true;
			}
			break;

		case KeyEvent.KEYCODE_DPAD_DOWN:
			// Handled here only on a middle row while the item is below the first visible row. The
			// target is clamped to the last item: with 4 columns and 14 items, 11 + 4 = 15 becomes
			// 13.
			if (curLine > 1 && curLine < lastLine && ((currentPosition - first) >= numColumns)) {
				mNextSelectionPos = currentPosition + numColumns;
				if (mNextSelectionPos >= count) {
					mNextSelectionPos = count - 1;
				}
				setSelection(mNextSelectionPos);
				playSoundEffect(SoundEffectConstants.getContantForFocusDirection(FOCUS_DOWN));
				return true;
			}
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			// Outside global search, the left key in the first column wraps to the last item of
			// the row above. The selection changes after 500 ms, and mSmoothing clears at 620 ms.
			// On item 0 the key is consumed with no move.
			if (!mIsGlobalSearch && (currentPosition % numColumns == 0) && curLine > 1) {
				mNextSelectionPos = currentPosition - 1;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mSmoothing = true;
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								LetvLog.d("update selection for KEYCODE_DPAD_LEFT");
								setSelection(mNextSelectionPos);
							}
						}, SMOOTH_DURATION);
						mHandler.postDelayed(mSmoothRunnable, SMOOTH_DURATION + 120);
						playSoundEffect(SoundEffectConstants.getContantForFocusDirection(FOCUS_LEFT));
					}
				});
				return true;
			} else if (currentPosition == 0) {
				return true;
			}
			break;

		case KeyEvent.KEYCODE_DPAD_RIGHT:
			// This mirrors the left key: outside global search, the right key in the last column,
			// when not on the last row, wraps to the first item of the next row. On the last item
			// the key is consumed.
			if (!mIsGlobalSearch && ((currentPosition % numColumns) == (numColumns - 1)) && (curLine < lastLine)) {
				mNextSelectionPos = currentPosition + 1;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mSmoothing = true;
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								LetvLog.d("update selection for KEYCODE_DPAD_RIGHT");
								setSelection(mNextSelectionPos);
							}
						}, SMOOTH_DURATION);
						mHandler.postDelayed(mSmoothRunnable, SMOOTH_DURATION + 120);
						playSoundEffect(SoundEffectConstants.getContantForFocusDirection(FOCUS_RIGHT));
					}
				});
				return true;
			} else if (currentPosition == count - 1) {
				return true;
			}
			break;
		default:
			break;
		}
		LetvLog.d("onKeyDown duration:" + (System.currentTimeMillis() - start));
		try {
			return super.onKeyDown(keyCode, event);
		} catch (Exception e) {
			// 异常时视为按键已处理
			return true;
		}
	}

	Runnable mSmoothRunnable = new Runnable() {
		@Override
		public void run() {
			mSmoothing = false;
		}
	};

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// All keys are consumed while a row wrap is running or while the FocusView reports that it
		// cannot move yet.
		if (mSmoothing || !mFocusView.canMove())
			return true;
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The highlight follows the selection only while the grid has focus. If it is already
		// shown it moves to the new view; otherwise it is shown and anchored there. The listener
		// is told either way.
		if (isFocused()) {

			if (mFocusView.isShown()) {
				mFocusView.moveFocus(view);
				if (mListener != null) {
					mListener.onSelectionChanged(true, getSelectedItemPosition());
				}
			} else {
				mFocusView.showSearchFocus();
				mFocusView.setAnthorView(view);
				mFocusView.setVisibility(View.VISIBLE);
				if (mListener != null) {
					mListener.onSelectionChanged(true, getSelectedItemPosition());
				}
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// The highlight is hidden only in touch mode. With key navigation it stays where it was.
		if (isInTouchMode()) {
			mFocusView.setVisibility(View.GONE);
		}
	}

	private int calculateLineInGridView(int position, int numColumns) {
		int result = 0;
		// Returns a 1-based row number: the full rows before position + 1, plus 1 if that count is
		// not a whole number of rows. Position 0 gives row 1, and with 4 columns position 3 gives
		// 4 / 4 = 1.
		result = ((position + 1) / numColumns + (((position + 1) % numColumns == 0) ? 0 : 1));
		return result;
	}

	public void resetSelection() {
		mSelectionBeforeFocus = 0;
	}

	public void setType(int type) {
		mType = type;
	}

}
