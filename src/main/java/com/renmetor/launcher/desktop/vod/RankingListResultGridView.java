/*
 * Shows ranking results in a grid driven by the D-pad. A shared FocusView highlight follows the
 * selected cell, and focus and selection changes are reported to a SelectionChangedListener. The
 * highlight is found through the root view when the grid is attached. onFocusChanged restores the
 * remembered position and shows the highlight, and onItemSelected moves it as the selection
 * changes. onKeyDown handles the row edges itself. Up on the first row calls backToTitle. Left or
 * right at a row end wraps to the neighbouring row after a delay, and dispatchKeyEvent swallows
 * every key while mSmoothing is set.
 */
package com.renmetor.launcher.desktop.vod;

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

import com.renmetor.launcher.R;
import com.renmetor.launcher.widget.FocusView;
import com.altetro.alibs.debug.Logx;

public class RankingListResultGridView extends GridView implements AdapterView.OnItemSelectedListener {
    private static final String TAG = RankingListResultGridView.class.getSimpleName();

    private FocusView mFocusView;

    /**
     * Delay in milliseconds before a wrapped left/right selection is applied; the smoothing flag
     * clears 120 ms after that.
     */
    private final int SMOOTH_DURATION = 500;

    /**
     * Position to restore when focus comes back. It is saved on focus loss and reset to 0 after
     * use, so a first focus gain lands on item 0.
     */
    private int mSelectionBeforeFocus = 0;

    private Context mContext;

    private Handler mHandler = new Handler();

    /**
     * Set from the start of a row wrap until mSmoothRunnable clears it, SMOOTH_DURATION + 120 ms
     * later. dispatchKeyEvent consumes all key events while it is true.
     */
    private boolean mSmoothing = false;

    /**
     * Target position of the current key move, read later by the delayed wrap runnables; -1 when
     * no move has been chosen.
     */
    private int mNextSelectionPos;

    private SelectionChangedListener mListener = null;

    private boolean mIsGlobalSearch = false;

    /**
     * Ranking type passed back through backToTitle so the listener knows which grid is leaving.
     */
    private int mType = 0;

    /**
     * First visible child captured on ACTION_DOWN. Its Y of 0 during a move means the grid is
     * scrolled to the top.
     */
    private View mFirstView;

    /**
     * Y of the latest ACTION_DOWN, used to measure how far a move has pulled down; e.g. down at
     * 100 and moving to 350 is a 250 px pull, over the 200 px threshold.
     */
    private float startEventY = 0;
    private ResultLayout.MoveListener mMoveListener;

    public RankingListResultGridView(Context context) {
        this(context, null);
    }

    public RankingListResultGridView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.gridViewStyle);
    }

    public RankingListResultGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The grid listens to its own selection so the highlight can follow it.
        setOnItemSelectedListener(this);
        mContext = context;
    }

    public void setListener(SelectionChangedListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            startEventY = ev.getY();
            mFirstView = getChildAt(0);
            break;
        case MotionEvent.ACTION_MOVE:
            // Without a child captured on ACTION_DOWN, the move is neither handled here nor passed
            // on to GridView.
            if (mFirstView == null) {
                return false;
            }
            // Pulling down while already at the top notifies the move listener
            if (mFirstView.getY() == 0 && mMoveListener != null && ev.getY() - startEventY > 200) {
                mMoveListener.move();
            }
            break;
        }
        return super.onTouchEvent(ev);
    }

    public void setMoveListener(ResultLayout.MoveListener mMoveListener) {
        this.mMoveListener = mMoveListener;
    }

    public void setIsGlobalSearch(boolean isGlobal) {
        mIsGlobalSearch = isGlobal;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The highlight lives outside this grid in the view tree, so it is looked up through the
        // root view on each attach and dropped on detach.
        mFocusView = (FocusView) getRootView().findViewById(R.id.focusview);
        // The transparent selector leaves the FocusView as the only visible highlight.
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
            View prev = null;
            // Restore only if the saved position still fits the current adapter count; otherwise
            // anchor the highlight to whatever GridView already has selected.
            if (mSelectionBeforeFocus >= 0 && mSelectionBeforeFocus < getCount()) {
                Logx.d(TAG, "Set selection:" + mSelectionBeforeFocus);
                setSelection(mSelectionBeforeFocus);
                // getChildAt takes an index among the visible children, so the adapter position is
                // offset by the first visible position; e.g. saved 7 with first visible 4 gives
                // child 3.
                prev = getChildAt(mSelectionBeforeFocus - getFirstVisiblePosition());
            } else {
                prev = getSelectedView();
            }
            if (prev != null) {
                mFocusView.showSearchFocus();
                mFocusView.setAnthorView(prev);
                mFocusView.setVisibility(View.VISIBLE);
            }
            mSelectionBeforeFocus = 0;
        } else {
            // Remember the position on focus loss so that returning focus lands on the same cell.
            mSelectionBeforeFocus = this.getSelectedItemPosition();
            if (mFocusView.isShown()) {
                mFocusView.setVisibility(View.GONE);
            }
        }
        // The listener hears both gains and losses, along with the current selected position.
        if (mListener != null) {
            mListener.onSelectionChanged(gainFocus, getSelectedItemPosition());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        long t0 = System.currentTimeMillis();

        int pos = getSelectedItemPosition();
        int columns = getNumColumns();
        int count = getCount();
        // Rows are 1-based; e.g. with 4 columns, position 5 is row 2, and 10 items give maxLine 3.
        int line = calculateLineInGridView(pos, columns);
        int maxLine = calculateLineInGridView(count - 1, columns);
        int offsetH = 0;
        int firstPos = 0;
        if (getChildCount() > 0) {
            View view = getChildAt(0);
            offsetH = view.getHeight();
        }
        firstPos = getFirstVisiblePosition();
        mNextSelectionPos = -1;
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_UP:
            // Up is handled here only for rows between the first and the last when the selection
            // sits in the top visible row. It moves one row up by position; e.g. 4 columns, pos 6
            // → 2. Other cases fall through to GridView.
            if (line > 1 && line < maxLine && pos - firstPos < columns) {
                mNextSelectionPos = pos - columns;
                setSelection(mNextSelectionPos);
                playSoundEffect(SoundEffectConstants.getContantForFocusDirection(FOCUS_UP));
                return true;
            } else if (line == 1) {
                if (mListener != null)
                    mListener.backToTitle(mType);
                return true;
            }
            break;
        case KeyEvent.KEYCODE_DPAD_DOWN:
            // Down mirrors up for middle rows when the selection is below the top visible row. The
            // target is clamped to the last item, so a short final row still receives the
            // selection.
            if (line > 1 && line < maxLine && pos - firstPos >= columns) {
                mNextSelectionPos = pos + columns;
                if (mNextSelectionPos >= count) {
                    mNextSelectionPos = count - 1;

                }
                setSelection(mNextSelectionPos);
                playSoundEffect(SoundEffectConstants.getContantForFocusDirection(FOCUS_DOWN));
                return true;
            }
            break;
        case KeyEvent.KEYCODE_DPAD_LEFT:
            // Left at the start of any row after the first wraps to the last cell of the previous
            // row; e.g. 4 columns, pos 8 → 7. Global search skips this wrap.
            if (!mIsGlobalSearch && pos % columns == 0 && line > 1) {
                mNextSelectionPos = pos - 1;
                // Wrap to the previous row after a delay; key events are blocked while smoothing
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        // The flag is set on the handler thread before the delayed selection is
                        // scheduled, so keys are blocked for the whole wait.
                        mSmoothing = true;
                        mHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                Logx.d(TAG, "update selection for KEYCODE_DPAD_LEFT");
                                RankingListResultGridView.this.setSelection(mNextSelectionPos);

                            }
                        }, SMOOTH_DURATION);
                        mHandler.postDelayed(mSmoothRunnable, SMOOTH_DURATION + 120);
                        playSoundEffect(SoundEffectConstants.getContantForFocusDirection(FOCUS_LEFT));
                    }
                });

                return true;
            } else if (pos == 0) {
                return true;
            }
            break;
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            // Right at the end of any row before the last wraps to the first cell of the next row;
            // e.g. 4 columns, pos 3 → 4.
            if (!mIsGlobalSearch && pos % columns == columns - 1 && line < maxLine) {
                mNextSelectionPos = pos + 1;
                // Wrap to the next row after a delay; key events are blocked while smoothing
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        mSmoothing = true;
                        mHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                Logx.d(TAG, "update selection for KEYCODE_DPAD_RIGHT");
                                RankingListResultGridView.this.setSelection(mNextSelectionPos);

                            }
                        }, SMOOTH_DURATION);
                        mHandler.postDelayed(mSmoothRunnable, SMOOTH_DURATION + 120);
                        playSoundEffect(SoundEffectConstants.getContantForFocusDirection(FOCUS_RIGHT));
                    }
                });
                return true;
            } else if (pos == count - 1) {
                return true;
            }
            break;
        }
        Logx.d(TAG, "onKeyDown duration:" + (System.currentTimeMillis() - t0));
        boolean ret = true;
        try {
            // If GridView's handling throws, ret keeps its initial true and the key counts as
            // handled.
            ret = super.onKeyDown(keyCode, event);
        } catch (Exception e) {
        }
        return ret;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Keys are also consumed while the FocusView reports it cannot move, so the selection
        // waits until the highlight can follow it.
        if (mSmoothing || !mFocusView.canMove()) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private Runnable mSmoothRunnable = new Runnable() {

        @Override
        public void run() {
            mSmoothing = false;
        }
    };

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Only a focused grid touches the highlight. A hidden highlight is shown and anchored to
        // the new view; a visible one is moved. Both paths notify the listener.
        if (this.isFocused()) {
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
        // In touch mode there is no selection to track, so the highlight is hidden.
        if (this.isInTouchMode()) {
            mFocusView.setVisibility(View.GONE);
        }
    }

    // Returns the 1-based row of the given position
    private int calculateLineInGridView(int position, int rowSize) {
        int pageSize = rowSize;
        // Ceiling division of the 1-based count by the row size. Position 7 with size 4 gives 8/4
        // = 2 with no remainder, so row 2. Position 8 gives 9/4 = 2 plus 1, so row 3.
        int line = (position + 1) / pageSize + (((position + 1) % pageSize == 0) ? 0 : 1);
        return line;
    }

    /**
     * Makes the next focus gain select item 0 instead of the last remembered cell.
     */
    public void resetSelection() {
        mSelectionBeforeFocus = 0;
    }

    public void setType(int type) {
        mType = type;
    }

    /**
     * Implemented by the owner of the grid to follow the highlighted position and to take focus
     * back when up is pressed on the first row.
     */
    public interface SelectionChangedListener {
        public void onSelectionChanged(boolean gainFocus, int position);

        public void backToTitle(int type);

    }
}
