/*
 * A GridView for search results that draws its highlight through a shared FocusView found in the
 * root view, and leaves the list selector transparent. Key handling wraps selection across row
 * edges with a delayed move and a sound. It also steers up and down between rows itself, and hands
 * focus to a title through a listener when going up from the first row. While a delayed move is
 * pending, mSmoothing makes dispatchKeyEvent swallow every key. Focus loss saves the selected
 * position so the next focus gain restores it, and a downward drag from the top notifies a move
 * listener.
 */
package com.renmetor.launcher.desktop.vod;

import android.annotation.SuppressLint;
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

/**
 * 点播搜索时界面中的GridView
 *
 */
public class ResultGridView extends GridView implements AdapterView.OnItemSelectedListener {

    private static final String TAG = ResultGridView.class.getSimpleName();

    /**
     * Highlight frame looked up from the root view on attach and set to null on detach; the key,
     * focus and selection callbacks below dereference it without a null check, so they expect the
     * view to be attached.
     */
    private FocusView mFocusView;
    /**
     * Target of the last key-driven move; reset to -1 at the start of every onKeyDown.
     */
    private int mNextSelectionPos;
    /**
     * Delay in milliseconds before a wrapped left/right move is applied; the key lock is released
     * later, at 620 ms, so the lock outlasts the move.
     */
    private final int SMOOTH_DURATION = 500;
    /**
     * Position to restore on the next focus gain; saved on focus loss, where it can be -1 when
     * nothing is selected, and reset to 0 after each gain or by resetSelection.
     */
    private int mSelectionBeforeFocus = 0;
    private RankingListResultLayout.MoveListener mMoveListener;
    private Handler mHandler = new Handler();
    /**
     * True from a wrapped left/right key until mSmoothRunnable runs; while set, dispatchKeyEvent
     * consumes every key.
     */
    private boolean mSmoothing = false;
    private SelectionChangedListener mListener = null;
    /**
     * Value handed to backToTitle when going up from the first row; set by setType.
     */
    private int mType = 0;
    /**
     * Y of the last ACTION_DOWN, compared with later move events to detect a downward pull.
     */
    private float startEventY = 0;
    private View mFirstView;

    /**
     * Ends the key lock started by a wrapped left/right move.
     */
    private Runnable mSmoothRunnable = new Runnable() {

        @Override
        public void run() {
            Logx.d(TAG, "mSmoothRunnable.run()");
            mSmoothing = false;
        }
    };

    public ResultGridView(Context context) {
        this(context, null);
    }

    public ResultGridView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.gridViewStyle);
    }

    public ResultGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOverScrollMode(OVER_SCROLL_NEVER);
        // The grid listens to its own selection so that selection changes move the shared focus
        // frame.
        setOnItemSelectedListener(this);
    }

    public void setListener(SelectionChangedListener listener) {
        this.mListener = listener;
    }

    /**
     * Callbacks to the owning screen: onSelectionChanged reports focus and selection changes with
     * the selected position, and backToTitle asks the owner to take focus when UP is pressed on
     * the first row.
     */
    public interface SelectionChangedListener {

        public abstract void onSelectionChanged(boolean isChanged, int position);

        public abstract void backToTitle(int type);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {

        case MotionEvent.ACTION_DOWN:

            startEventY = ev.getY();
            // The first child is captured at touch start; its later getY() shows whether the grid
            // is still scrolled to the top.
            mFirstView = getChildAt(0);
            break;

        case MotionEvent.ACTION_MOVE:

            if (mFirstView != null) {

                // A pull counts only while the first child sits at y == 0 and the finger is more
                // than 200 pixels below its start. The listener is then called on every
                // ACTION_MOVE past that point, not once. With no child at ACTION_DOWN, ACTION_MOVE
                // returns false without reaching the default scrolling.
                if (mFirstView.getY() == 0 && mMoveListener != null && ev.getY() - startEventY > 200) {
                    mMoveListener.move();
                }

            } else {
                return false;
            }
            break;

        case MotionEvent.ACTION_UP:

            break;
        default:
            break;
        }

        return super.onTouchEvent(ev);
    }

    public void setMoveListener(RankingListResultLayout.MoveListener moveListener) {
        this.mMoveListener = moveListener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resolved from the root view, so the frame belongs to the enclosing screen; the
        // transparent selector leaves it as the only highlight.
        mFocusView = (FocusView)getRootView().findViewById(R.id.global_search_focus);
        setSelector(android.R.color.transparent);
    }

    @Override
    protected void onDetachedFromWindow() {
        mFocusView = null;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        Logx.d(TAG, "onFocusChanged(" + gainFocus + ", " + direction + ", " + previouslyFocusedRect + ")");
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (gainFocus) {
            View view;
            // The saved position is reselected, and its child is fetched by its offset from the
            // first visible position. An out-of-range value, such as -1 or an index past a shrunk
            // list, falls back to the current selected view. The frame is shown only when a view
            // was found.
            if (mSelectionBeforeFocus >= 0 && mSelectionBeforeFocus < getCount()) {
                Logx.d(TAG, "Set selection:" + mSelectionBeforeFocus);
                setSelection(mSelectionBeforeFocus);
                view = getChildAt(mSelectionBeforeFocus - getFirstVisiblePosition());
            } else {
                view = getSelectedView();
            }
            if (view != null) {
                mFocusView.showSearchFocus();
                mFocusView.setAnthorView(view);
                mFocusView.setVisibility(View.VISIBLE);
            }
            // Cleared so that a later gain without an intervening loss starts from the first item.
            mSelectionBeforeFocus = 0;
        } else {
            // getSelectedItemPosition returns -1 when nothing is selected; the range check on the
            // next gain then skips the restore.
            mSelectionBeforeFocus = getSelectedItemPosition();
            if (mFocusView.isShown()) {
                mFocusView.setVisibility(View.GONE);
            }
        }
        // Called for both gain and loss, with gainFocus passed as the flag.
        if (mListener != null) {
            mListener.onSelectionChanged(gainFocus, getSelectedItemPosition());
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent event) {
        final long start = System.currentTimeMillis();
        Logx.d(TAG, "getSelectedItemPosition() = " + getSelectedItemPosition());
        Logx.d(TAG, "getNumColumns() = " + getNumColumns());
        Logx.d(TAG, "getCount() = " + getCount());
        Logx.d(TAG, "getFirstVisiblePosition() = " + getFirstVisiblePosition() );
        // Rows are 1-based; a position of -1 (nothing selected, or getCount() - 1 on an empty
        // adapter) gives row 0.
        final int selectedRow = calculateLineInGridView(getSelectedItemPosition(), getNumColumns());
        final int lastRow = calculateLineInGridView(getCount() - 1, getNumColumns());
        mNextSelectionPos = -1;
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_LEFT:
            // if current item is on the left edge and not in the first row
            if (getSelectedItemPosition() % getNumColumns() == 0 && selectedRow > 1) {
                // Wraps to the last item of the previous row; with 4 columns, position 8 (row 3)
                // goes to 7. mSmoothing is set before posting, so keys arriving before the delayed
                // selection runs are already swallowed. The sound plays at once.
                mNextSelectionPos = getSelectedItemPosition() - 1;
                final int leftTarget = mNextSelectionPos;
                mSmoothing = true;
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        mSmoothing = true;
                        mHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                Logx.d(TAG, "update selection for KEYCODE_DPAD_LEFT");
                                setSelection(leftTarget);
                            }
                        }, SMOOTH_DURATION);
                        // Releases the key lock 120 ms after the delayed move; both delays count
                        // from when this outer runnable runs.
                        mHandler.postDelayed(mSmoothRunnable, 620);
                        playSoundEffect(SoundEffectConstants.getContantForFocusDirection(FOCUS_LEFT));
                    }
                });
                return true;
            }
            // The first item has nothing to its left; the key is consumed so focus stays in the
            // grid.
            if (getSelectedItemPosition() == 0) {
                return true;
            }
            break;
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            // if current item is on the right edge and not in the last row
            if (getSelectedItemPosition() % getNumColumns() == (getNumColumns() - 1) && selectedRow < lastRow) {
                // Mirror of the left case: the last column wraps to the first item of the next
                // row, and only when a next row exists; with 4 columns, position 3 goes to 4.
                mNextSelectionPos = getSelectedItemPosition() + 1;
                final int rightTarget = mNextSelectionPos;
                mSmoothing = true;
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        mSmoothing = true;
                        mHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                Logx.d(TAG, "update selection for KEYCODE_DPAD_RIGHT");
                                setSelection(rightTarget);
                            }
                        }, SMOOTH_DURATION);
                        mHandler.postDelayed(mSmoothRunnable, 620);
                        playSoundEffect(SoundEffectConstants.getContantForFocusDirection(FOCUS_RIGHT));
                    }
                });
                return true;
            }
            // The last item consumes RIGHT so focus cannot leave the grid sideways.
            if (getSelectedItemPosition() == getCount() -1) {
                return true;
            }
            break;
        case KeyEvent.KEYCODE_DPAD_UP:

            // The manual step up applies only to a middle row whose item is in the topmost visible
            // row. Other middle rows and the last row use the default handling.
            if (selectedRow > 1 && selectedRow < lastRow) {
                if (getSelectedItemPosition() - getFirstVisiblePosition() < getNumColumns()) {
                    mNextSelectionPos = getSelectedItemPosition() - getNumColumns();
                    setSelection(mNextSelectionPos);
                    playSoundEffect(SoundEffectConstants.getContantForFocusDirection(FOCUS_UP));
                    return true;
                }
            } else if (selectedRow == 1) {
                // On the first row, focus is handed to the title through backToTitle with mType,
                // and UP is consumed even when no listener is set.
                if (mListener != null) {
                    mListener.backToTitle(mType);
                }
                return true;
            }
            break;
        case KeyEvent.KEYCODE_DPAD_DOWN:

            // The manual step down applies only to a middle row whose item is not in the first
            // visible row. The target is clamped to the last item when the next row is partial:
            // with 10 items and 4 columns, position 6 gives 10, clamped to 9.
            if (selectedRow > 1 && selectedRow < lastRow
                && ((getSelectedItemPosition() - getFirstVisiblePosition()) >= getNumColumns())) {
                mNextSelectionPos = getSelectedItemPosition() + getNumColumns();
                if (mNextSelectionPos >= getCount()) {
                    mNextSelectionPos = getCount() - 1;
                }
                setSelection(mNextSelectionPos);
                playSoundEffect(SoundEffectConstants.getContantForFocusDirection(FOCUS_DOWN));
                return true;
            }

            break;
        default:
            break;
        }

        Logx.d(TAG, "onKeyDown duration:" + (System.currentTimeMillis() - start));
        // Any exception from the default key handling is dropped, and the key is reported as
        // consumed.
        try {
            return super.onKeyDown(keyCode, event);
        } catch (Exception e) {
        }
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Logx.d(TAG, "dispatchKeyEvent(" + event + ")");
        // Every key is consumed while a wrapped move is pending or while the frame reports it
        // cannot move, so the selection cannot change until both clear.
        if (mSmoothing || !mFocusView.canMove()) {
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Logx.d(TAG, "onItemSelected(" + parent + ", " + view + ", " + position + ", " + id + ")");
        // Only a focused grid drives the frame. A visible frame is moved to the new view; a hidden
        // one is shown anchored there. Either way, the listener gets the new position.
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
        Logx.d(TAG, "onNothingSelected(" + parent + ")");
        // Hides the frame only in touch mode; during key navigation it stays where it was.
        if (isInTouchMode()) {
            mFocusView.setVisibility(View.GONE);
        }
    }

    /**
     * 1-based row of a 0-based position, equal to ceil((position + 1) / cols). With 4 columns,
     * positions 0 to 3 give 1, and position 4 gives 5/4 = 1 plus 1 for the remainder = 2. Position
     * -1 gives 0.
     */
    private int calculateLineInGridView(int position, int cols) {
        return (position + 1) / cols + (((position + 1) % cols == 0) ? 0 : 1);
    }

    /**
     * Makes the next focus gain select the first item; SearchResultLayout calls this when new
     * results arrive.
     */
    public void resetSelection() {
        mSelectionBeforeFocus = 0;
    }

    public void setType(int type) {
        this.mType = type;
    }
}
