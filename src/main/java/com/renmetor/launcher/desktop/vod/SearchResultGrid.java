/*
 * Extends a GridView for remote-control navigation, drawing the highlight through a shared
 * FocusView that is looked up in the root view when the grid is attached. On focus gain it
 * restores the position saved at focus loss. It overrides D-pad handling: up from the first line
 * calls backToTitle, up and down in middle lines set the selection directly, and left or right at
 * a line edge wraps to the previous or next line after a 500 ms delay. While that wrap is pending,
 * dispatchKeyEvent swallows all keys until 620 ms have passed. Selection and focus changes go to a
 * SelectionChangedListener, and a downward drag of more than 200 px with the first visible child
 * at the top calls the MoveListener.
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

public class SearchResultGrid
    extends GridView
    implements AdapterView.OnItemSelectedListener {

    private static final String TAG = SearchResultGrid.class.getSimpleName();

    private View mFirstView;
    /**
     * Set in onAttachedToWindow and cleared on detach; focus, key and selection handlers use it
     * without a null check, so they rely on the grid being attached.
     */
    private FocusView mFocusView;
    private SearchRankingView.MoveListener mMoveListener;
    /**
     * Target position read by the delayed wrap runnables; it is reset to -1 at the start of each
     * onKeyDown.
     */
    private int mNextSelectionPos;
    private final int SMOOTH_DURATION = 500;
    /**
     * Position saved on focus loss and restored on the next focus gain, then set back to 0.
     */
    private int mSelectionBeforeFocus = 0;
    private Context mContext;
    private Handler mHandler = new Handler();
    /**
     * True from the start of a left or right wrap until mSmoothRunnable runs SMOOTH_DURATION + 120
     * = 620 ms later; dispatchKeyEvent consumes every key in between.
     */
    private boolean mSmoothing = false;
    private SelectionChangedListener mListener = null;
    /**
     * When true, the left and right line-wrap behaviour is turned off.
     */
    private boolean mIsGlobalSearch = false;
    /**
     * Type passed to backToTitle when up is pressed on the first line.
     */
    private int mType = 0;


    public SearchResultGrid(Context context) {
        this(context, null);
    }

    public SearchResultGrid(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.gridViewStyle);
    }

    public SearchResultGrid(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        setOnItemSelectedListener(this);
        mContext = context;
    }

    public interface SelectionChangedListener {
        void onSelectionChanged(boolean selectionFocused, int selection);

        void backToTitle(int type);
    }

    public void setListener(SelectionChangedListener l) {
        mListener = l;
    }

    private float startEventY = 0;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Records where the gesture starts and which child is first visible at that
                // moment.
                startEventY = ev.getY();
                mFirstView = getChildAt(0);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mFirstView == null)
                    return false;
                // Triggers only while the first visible child sits at the grid's top. For example,
                // a drag from y 100 to y 350 is 250 > 200 and calls move; each later MOVE event
                // past the threshold calls it again.
                if (mFirstView.getY() == 0) {
                    if (mMoveListener != null) {
                        if (ev.getY() - startEventY > 200) {
                            mMoveListener.move();
                        }
                    }
                }
                break;
        }
        // Every touch event still reaches GridView, so scrolling and taps work as usual.
        return super.onTouchEvent(ev);
    }

    public void setMoveListener(SearchRankingView.MoveListener listener) {
        mMoveListener = listener;
    }

    public void setIsGlobalSearch(boolean isGlobalSearch) {
        mIsGlobalSearch = isGlobalSearch;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mFocusView = (FocusView) getRootView().findViewById(R.id.search_focus_view);
        // A transparent selector leaves the FocusView as the only visible highlight.
        setSelector(android.R.color.transparent);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mFocusView = null;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction,
                                  Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

        if (gainFocus) {
            View selectedView = null;
            // Restores the saved position. For example, with saved position 7 and first visible
            // position 4, the view is child 3; if the position is off screen the child is null and
            // no highlight is shown.
            if (mSelectionBeforeFocus >= 0 && mSelectionBeforeFocus < getCount()) {
                Logx.d(TAG, "Set selection:" + mSelectionBeforeFocus);
                setSelection(mSelectionBeforeFocus);
                selectedView = getChildAt(mSelectionBeforeFocus - getFirstVisiblePosition());
            } else {
                selectedView = getSelectedView();
            }

            if (selectedView != null) {
                mFocusView.showSearchFocus();
                mFocusView.setAnthorView(selectedView);
                mFocusView.setVisibility(View.VISIBLE);
            }
            mSelectionBeforeFocus = 0;
        } else {
            // Saves the current position; when nothing is selected this is -1, so the next focus
            // gain falls back to getSelectedView.
            mSelectionBeforeFocus = getSelectedItemPosition();
            if (mFocusView.isShown()) {
                mFocusView.setVisibility(View.GONE);
            }
        }
        if (null != mListener) {
            mListener.onSelectionChanged(gainFocus, getSelectedItemPosition());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        long now = System.currentTimeMillis();
        int selectionPosition = getSelectedItemPosition();
        final int numColumns = getNumColumns();
        final int listCount = getCount();
        // Both values are 1-based line numbers; gridViewRow is the number of the last line, so
        // selectionLineInGridView == gridViewRow means the last line.
        final int selectionLineInGridView = calculateLineInGridView(selectionPosition, numColumns);
        final int gridViewRow = calculateLineInGridView(listCount - 1, numColumns);
        if (getChildCount() > 0) {
            getChildAt(0).getHeight();
        }
        int firstVisiblePosition = getFirstVisiblePosition();
        mNextSelectionPos = -1;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                /*
                 * Move up by hand when the selection is neither on the first nor on the last
                 * line and sits in the first visible row; on the first line go back to the title.
                 */

                if (selectionLineInGridView > 1 &&
                        selectionLineInGridView < gridViewRow &&
                        (selectionPosition - firstVisiblePosition) < numColumns) {
                    mNextSelectionPos = selectionPosition - numColumns;
                    setSelection(mNextSelectionPos);
                    playSoundEffect(SoundEffectConstants
                            .getContantForFocusDirection(View.FOCUS_UP));
                    return true;
                } else if (selectionLineInGridView == 1) {
                    if (null != mListener) {
                        mListener.backToTitle(mType);
                    }
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                /*
                 * Move down by hand when the selection is neither on the first nor on the last
                 * line and is not in the first visible row; clamp to the last item.
                 */

                if (selectionLineInGridView > 1 &&
                        selectionLineInGridView < gridViewRow &&
                        (selectionPosition - firstVisiblePosition) >= numColumns) {
                    mNextSelectionPos = selectionPosition + numColumns;
                    if (mNextSelectionPos >= listCount) {
                        mNextSelectionPos = listCount - 1;
                    }
                    setSelection(mNextSelectionPos);
                    playSoundEffect(SoundEffectConstants
                            .getContantForFocusDirection(View.FOCUS_DOWN));
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (!mIsGlobalSearch &&
                        selectionPosition % numColumns == 0 &&
                        selectionLineInGridView > 1) {
                    mNextSelectionPos = selectionPosition - 1;
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            mSmoothing = true;
                            mHandler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    Logx.d(TAG, "update selection for KEYCODE_DPAD_LEFT");
                                    setSelection(mNextSelectionPos);
                                }

                            }, SMOOTH_DURATION);
                            mHandler.postDelayed(mSmoothRunnable, SMOOTH_DURATION + 120);
                            playSoundEffect(SoundEffectConstants
                              .getContantForFocusDirection(View.FOCUS_LEFT));
                        }
                    });
                    return true;
                } else if (selectionPosition == 0) {
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                /*
                 * Mirror of KEYCODE_DPAD_LEFT: from the last column wrap to the next line.
                 */

                if (!mIsGlobalSearch &&
                        (selectionPosition % numColumns) == (numColumns - 1) &&
                        selectionLineInGridView < gridViewRow) {
                    mNextSelectionPos = selectionPosition + 1;
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            mSmoothing = true;
                            mHandler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    Logx.d(TAG, "update selection for KEYCODE_DPAD_RIGHT");
                                    setSelection(mNextSelectionPos);
                                }

                            }, SMOOTH_DURATION);
                            mHandler.postDelayed(mSmoothRunnable, SMOOTH_DURATION + 120);
                            playSoundEffect(SoundEffectConstants
                              .getContantForFocusDirection(View.FOCUS_RIGHT));
                        }
                    });
                    return true;
                } else if (selectionPosition == listCount - 1) {
                    return true;
                }
        }
        long duration = System.currentTimeMillis() - now;
        Logx.d(TAG, "onKeyDown duration:" + duration);
        boolean result;
        // Any exception from GridView's key handling is swallowed, and the key is then reported as
        // consumed.
        try {
            result = super.onKeyDown(keyCode, event);
        } catch (Exception e) {
            result = true;
        }
        return result;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Applies to every key event, including key-up events, and uses the FocusView's canMove
        // result as the gate whenever no wrap is pending.
        if (mSmoothing || !mFocusView.canMove()) {
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Selections made while the grid is not focused, such as setSelection calls before focus
        // returns, do not move the highlight.
        if (!isFocused()) {
            return;
        }
        // If the highlight is already visible it is moved to the new item; otherwise it is shown
        // anchored on that item.
        if (mFocusView.isShown()) {
            mFocusView.moveFocus(view);
            if (null != mListener) {
                mListener.onSelectionChanged(true, getSelectedItemPosition());
            }
        } else {
            mFocusView.showSearchFocus();
            mFocusView.setAnthorView(view);
            mFocusView.setVisibility(View.VISIBLE);
            if (null != mListener) {
                mListener.onSelectionChanged(true, getSelectedItemPosition());
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // The highlight is hidden only in touch mode.
        if (isInTouchMode()) {
            mFocusView.setVisibility(View.GONE);
        }
    }

    private int calculateLineInGridView(int position, int numColumns) {
        int line = (position + 1) / numColumns;
        return line + (((position + 1) % numColumns == 0) ? 0 : 1);
    }


    /**
     * Ends the key lock that a left or right wrap starts.
     */
    private Runnable mSmoothRunnable = new Runnable() {

        @Override
        public void run() {
            mSmoothing = false;
        }
    };

    public void resetSelection() {
        // Makes the next focus gain select position 0.
        mSelectionBeforeFocus = 0;
    }

    public void setType(int type) {
        mType = type;
    }
}
