/*
 * Keeps a separate window-level FocusView highlight in step with this grid's selection, and steers
 * D-pad moves across a grid that has more columns than fit on screen. On focus gain it restores a
 * remembered position and anchors the highlight on that child; the first gain is delayed 200 ms.
 * After that, onItemSelected moves the highlight. onKeyDown blocks moves past row edges and tracks
 * the leftmost visible column in mVisibleColumn. When a move crosses the visible columns, it asks
 * the listener to scroll and selects the target only after DEFAULT_DURATION, while
 * dispatchKeyEvent swallows keys until mSmoothRunnable clears mSmoothing.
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

import com.renmetor.launcher.R;
import com.renmetor.launcher.widget.FocusView;
import com.renmetor.livetv.adapter.FavoriteAdapter;
import com.altetro.alibs.debug.Logx;

public class FavoriteGridView extends GridView implements AdapterView.OnItemSelectedListener {
	private static final String TAG = FavoriteGridView.class.getSimpleName();
	private FocusView mFocusView;
	/**
	 * Position to restore on the next focus gain; saved on focus loss or set by setSelectionBefore
	 * and setCurrentPosition, and reset to 0 once updateFocus uses it.
	 */
	private int mSelectionBeforeFocus = 0;
	/**
	 * True while a delayed scrolled move is pending; dispatchKeyEvent consumes every key until
	 * mSmoothRunnable clears it.
	 */
	private boolean mSmoothing = false;
	private onSelectChangedListener mListener = null;
	private int mNextSelectionPos = -1;
	private final int DEFAULT_DURATION = 300;
	private final int MOVE_DURATION = 120;
	/**
	 * Number of columns treated as visible at once by the right-move scroll checks.
	 */
	public final int DEFAULT_SHOW_COL_COUNT = 3;// 默认显示列
	/**
	 * Created on the constructing thread, so every posted runnable, including the delayed
	 * selections, runs on that thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * 1-based grid column currently shown leftmost; with 1, columns 1 to 3 are visible.
	 */
	private int mVisibleColumn = 1;
	/**
	 * While true, onItemSelected ignores selections and the next focus gain takes the delayed
	 * path.
	 */
	private boolean isFirst = true;
	private final Runnable mFirstFocusRunnable = new Runnable() {

		@Override
		public void run() {
			isFirst = false;
			updateFocus();
		}
	};

	public FavoriteGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOverScrollMode(View.OVER_SCROLL_NEVER);
		setOnItemSelectedListener(this);

	}

	public FavoriteGridView(Context context) {
		this(context, null);
	}

	public FavoriteGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void setListener(onSelectChangedListener l) {
		mListener = l;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The highlight is found by id from the root view, so mFocusView is null until attach and
		// again after detach.
		mFocusView = (FocusView) getRootView().findViewById(R.id.focus_view);
		// A transparent selector leaves the FocusView as the only visible highlight.
		setSelector(android.R.color.transparent);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Cancels a pending first-focus update, which would otherwise dereference mFocusView after
		// it is nulled.
		mHandler.removeCallbacks(mFirstFocusRunnable);
		mFocusView = null;
	}

	public void setFocusViewVisiblity(int visiblity) {
		if (mFocusView != null) {
			mFocusView.setVisibility(visiblity);
		}
		if (visiblity != View.VISIBLE) {
			// Hiding the highlight makes the next focus gain take the delayed first-focus path
			// again.
			isFirst = true;
		}
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		if (gainFocus) {
			if (isFirst) {
				// mFirstFocusRunnable clears isFirst and then runs updateFocus.
				mHandler.postDelayed(mFirstFocusRunnable, 200);
			} else {
				updateFocus();
			}
		} else {
			mHandler.removeCallbacks(mFirstFocusRunnable);
			// Remembered so the next focus gain returns to the same item.
			mSelectionBeforeFocus = getSelectedItemPosition();
			if (mFocusView.isShown()) {
				mFocusView.setVisibility(View.GONE);
			}
		}
		if (mListener != null) {
			mListener.onSelectionChanged(gainFocus,
					getSelectedItemPosition());
		}
	}

	/**
	 * Restores the remembered position if it is within 0 to count-1, otherwise uses the current
	 * selected view. getChildAt counts only laid-out children, so position 7 with first visible 4
	 * gives child 3.
	 */
	private void updateFocus() {
		View view = null;
		if (mSelectionBeforeFocus >= 0
				&& mSelectionBeforeFocus < getCount()) {
			Logx.d(TAG, "Set selection:" + mSelectionBeforeFocus);
			setSelection(mSelectionBeforeFocus);
			view = getChildAt(mSelectionBeforeFocus
					- getFirstVisiblePosition());
		} else {
			view = getSelectedView();
		}
		if (view != null) {
			mFocusView.showCollectionFocus();
			mFocusView.setAnthorView(view);
			mFocusView.setVisibility(View.VISIBLE);
		}
		mSelectionBeforeFocus = 0;
	}

	public void setSelectionBefore(int position) {
		mSelectionBeforeFocus = position;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		long start = System.currentTimeMillis();
		// 1-based position of the selected item; selected index 4 with 3 columns gives position 5
		// and line = calculateLineInGridView(4, 3) = 2.
		final int position = getSelectedItemPosition() + 1;
		int columns = getNumColumns();
		int count = getCount();
		int lastLine = calculateLineInGridView(count - 1, columns);
		int h = 0;
		if (getChildCount() > 0) {
			h = getChildAt(0).getHeight();
		}
		int line = calculateLineInGridView(position - 1, columns);
		int total = (int) Math.ceil((float) (position + 1) / columns);
		// With no selection the key is left unhandled, before the tag cast below.
		if (getSelectedView() == null) {
			return false;
		}
		FavoriteAdapter.ViewHolder holder = (FavoriteAdapter.ViewHolder) getSelectedView().getTag();
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
            if (position == 1) {
                return true;
            }
            // 1-based column of the item to the left (index position-2): with 5 columns and
            // position 6, (6-1)%5 is 0, giving column 5, which is index 4's column.
            int realColumnPosition = (position - 1) % columns == 0 ? columns : (position - 1) % columns;
			// The left target lies before the leftmost visible column, so the view shifts one
			// column left and selects position-2 after DEFAULT_DURATION; returning true keeps
			// GridView from moving itself.
			if (realColumnPosition < mVisibleColumn) {
				mSmoothing = true;
                mVisibleColumn--;
                mHandler.post(new Runnable() {
                    public void run() {
                        if (mListener != null) {
                            mListener.onScroll(true);
                        }
                        mHandler.postDelayed(new Runnable() {
                            public void run() {
                                setSelection(position - 2);
                            }
                        }, DEFAULT_DURATION);
                        mHandler.postDelayed(mSmoothRunnable, DEFAULT_DURATION);
                        playSoundEffect(SoundEffectConstants.getContantForFocusDirection(View.FOCUS_LEFT));
                    }
                });
                return true;
            } else if (position % columns == 1 && line > 1 ) {
                return true;
            } else if (mListener != null) {
                mListener.onIndicatorMove(true);
            }
            break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			// Down is consumed when holder.index equals count or is a nonzero multiple of
			// lastLine.
			if (holder.index == count || (holder.index % lastLine == 0 && holder.index != 0)) {
			    return true;
			} else if (position + columns - 1 < count && !getChildAt(position + columns - 1 - getFirstVisiblePosition()).isShown()) {
			    return true;
			}
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			// Up is consumed on the first row, or when holder.index-1 is a multiple of lastLine.
			if (line == 1 || (holder.index - 1) % lastLine == 0) {
			    return true;
			}
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			if (position == count) {
				return true;
			} else if (!getChildAt(position - getFirstVisiblePosition()).isShown()) {
				// Next item is hidden: move to the nearest shown item in a row above
				for (int i = position - columns; i >= getFirstVisiblePosition(); i = i - columns) {
					if (getChildAt(i - getFirstVisiblePosition()).isShown()) {
						mSmoothing = true;
						final int targetPosition = i;
						// 1-based column of the target; with 5 columns, index 7 gives 8%5 = 3. A
						// showPosition of 3 or more lies past the visible columns and scrolls
						// right; a value of 2 is the rightmost visible column and only moves the
						// indicator.
						int realPosition = (targetPosition + 1) % columns == 0 ? columns : ((targetPosition + 1) % columns);
						int showPosition = realPosition - mVisibleColumn;
						if (showPosition >= DEFAULT_SHOW_COL_COUNT) {
							mVisibleColumn++;
							if (mListener != null) {
								mListener.onScroll(false);
							}
						} else if (showPosition >= (DEFAULT_SHOW_COL_COUNT - 1)) {
							if (mListener != null) {
								mListener.onScrollIndicator(false);
							}
						}
						mHandler.postDelayed(new Runnable() {
							public void run() {
								setSelection(targetPosition);
							}
						}, DEFAULT_DURATION);
						mHandler.postDelayed(mSmoothRunnable, DEFAULT_DURATION);
						playSoundEffect(SoundEffectConstants.getContantForFocusDirection(View.FOCUS_RIGHT));
						// Leaves only the for loop; the key is consumed below even when no shown
						// item was found.
						break;
					}
				}
				return true;
			} else {
				// 1-based column of the right neighbour: with 6 columns, mVisibleColumn 1 and
				// position 3, (3+1)%6 = 4 gives showPosition 3, so the view scrolls right and
				// position is selected after the delay.
				int realPosition = (position + 1) % columns == 0 ? columns : ((position + 1) % columns);
				int showPosition = realPosition - mVisibleColumn;
				if (showPosition >= DEFAULT_SHOW_COL_COUNT && realPosition <= columns) {
					mSmoothing = true;
					mVisibleColumn++;
                    mHandler.post(new Runnable() {
                        public void run() {
                            if (mListener != null) {
                                mListener.onScroll(false);
                            }
                            mHandler.postDelayed(new Runnable() {
                                public void run() {
                                    setSelection(position);
                                }
                            }, DEFAULT_DURATION);
                            mHandler.postDelayed(mSmoothRunnable, DEFAULT_DURATION);
                            playSoundEffect(SoundEffectConstants.getContantForFocusDirection(View.FOCUS_RIGHT));
                        }
                    });
					return true;
				} else if(position != 0 && position % columns == 0) {
					return true;
				} else if (mListener != null) {
					mListener.onIndicatorMove(false);
				}
			}
			break;
		}
		Logx.d(TAG, "onKeyDown duration:" + (System.currentTimeMillis() - start));
		// Any exception from GridView's handling is dropped and leaves handled true, so the key
		// counts as consumed.
		boolean handled = true;
		try {
			handled = super.onKeyDown(keyCode, event);
		} catch (Exception e) {

		}
		return handled;
	}
	
	/**
	 * Sets the 1-based leftmost visible column directly.
	 */
	public void location(int col){
		mVisibleColumn = col;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Keys pass only when no scrolled move is pending and the FocusView allows movement;
		// everything else, not just D-pad keys, is consumed.
		if (!mSmoothing && mFocusView.canMove()) {
			return super.dispatchKeyEvent(event);
		} else {
			return true;
		}
	}

	private Runnable mSmoothRunnable = new Runnable() {

		@Override
		public void run() {
			mSmoothing = false;
		}
	};

	@Override
	public void onItemSelected(AdapterView<?> parent, View view,
			int position, long id) {
		// Ignores selections made before the first delayed focus update or while unfocused, so
		// programmatic setSelection calls do not move the highlight.
		if(isFirst || !isFocused()) {
			return;
		}
		// A visible highlight moves to the new view; a hidden one is anchored on it and shown
		// directly.
		if (mFocusView.isShown()) {
			mFocusView.moveFocus(view);
			if(mListener != null) {
				mListener.onSelectionChanged(true,
						getSelectedItemPosition());
			}
		} else {
			mFocusView.showCollectionFocus();
			mFocusView.setAnthorView(view);
			mFocusView.setVisibilityInTouchMode(View.VISIBLE);
			if (mListener != null) {
				mListener.onSelectionChanged(true,
						getSelectedItemPosition());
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
	 * 1-based row of a 0-based position, i.e. the ceiling of (position+1)/columns: with 3 columns,
	 * position 5 gives row 2 and position 6 gives row 3.
	 */
	private int calculateLineInGridView(int position, int columns) {
		int line = (position + 1) / columns;
		if (((position + 1) % columns) != 0) {
			line = line + 1;
		}
		return line;
	}

	public interface onSelectChangedListener {
		public void onSelectionChanged(boolean hasFocus, int position);

		public void onIndicatorMove(boolean isLeft);

		public void onScrollIndicator(boolean isLeft);

		public void onScroll(boolean isLeft);
	}

	public void resetSelection() {
		mSelectionBeforeFocus = 0;
		mVisibleColumn = 1;
		isFirst = true;
	}

	/**
	 * A showColumn above 2 becomes the third visible column: showColumn 5 gives mVisibleColumn 3,
	 * showing columns 3 to 5.
	 */
	public void setCurrentPosition(int position, int showColumn) {
		mSelectionBeforeFocus = position;
		if(showColumn > 2) {
			mVisibleColumn = showColumn - 2;
		} else {
			mVisibleColumn = 1;
		}
	}
}
