/*
 * Shows the channel list as a horizontally scrolling grid of at most six rows, where clicking a
 * cell toggles that channel's favourite status, and a position indicator bar marks the current
 * column range. show() registers with ChannelManager, fills the grid and sets mUpdateVisibiled so
 * the next onLayout places the indicator and scroll once; hide() unregisters and resets scroll and
 * selection. Callbacks from CollectionGridView drive the scroll view and the indicator, whose
 * animated moves run one at a time through mQueue and mMoveing. Clicks are throttled by
 * mHandleCollectionFlag, cleared by the handler 200 ms later or by a favourites change.
 */
package com.renmetor.livetv.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmetor.launcher.R;
import com.renmetor.launcher.model.ChannelInfo;
import com.renmetor.launcher.util.ReportLogUtil;
import com.renmetor.launcher.widget.TouchView;
import com.renmetor.livetv.adapter.ChannelCollectionAdapter;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class CollectionManageView extends FrameLayout implements AdapterView.OnItemClickListener, ChannelManager.OnChannelListChangedListener,
        CollectionGridView.onSelectChangedListener {

    /**
     * Rows per column; the grid gets ceil(count / 6) columns, so 20 channels give 4 columns.
     */
    private final int ROW_NUMBER = 6;

    private CollectionGridView mCollectionGridView;

    private ChannelCollectionAdapter mAdapter;

    private TextView mCollectionTitle;

    private TextView mCollectionTotal;

    private int mItemWidth;

    private int mHorizontalSpacing;

    private int mVerticalSpacing;

    private CollectionScrollView mScrollView;

    private ChannelManager mChannelManager;

    private View mPostionIndicator;

    private View mSollectionPostionTip;

    private int mPostionIndicatorX;

    private int mPostionTipPadding;

    private int mIndicatorWidth;

    private ObjectAnimator mObjectAnimator;

    /**
     * Pending indicator moves waiting for the running animation to end; true means left.
     */
    Queue<Boolean> mQueue = new LinkedList<Boolean>();

    /**
     * True while an indicator animation is running, so new moves are queued instead of started.
     */
    boolean mMoveing = false;

    /**
     * Makes the first click after each show() send one extra report; show() sets it back to true.
     */
    private boolean mFirstSelected = true;

    TouchView mTouchView;

    /**
     * Set by show() so that the next onLayout runs updateTipPosition exactly once.
     */
    private boolean mUpdateVisibiled = false;

    /**
     * Column of the current channel from setCurrentFocuse, or -1 when there is none.
     */
    private int mCurrentPostion = -1;

    /**
     * Blocks further clicks while a favourite toggle is pending; reset after DELAY_MILLIS, by a
     * type 2 or 3 change, or by hide().
     */
    boolean mHandleCollectionFlag = false;

    private OnCollectionViewListener mListener;

    private final int MSG_RESET_HANDLE_FLAG = 0;

    private final int DELAY_MILLIS = 200;

    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RESET_HANDLE_FLAG:
                    mHandleCollectionFlag = false;
                    break;
            }
        }
    };

    /**
     * The one- and two-argument constructors pass the application context on to the full
     * constructor.
     */
    public CollectionManageView(Context context) {
        this(context.getApplicationContext(), null, 0);
    }

    public CollectionManageView(Context context, AttributeSet attrs) {
        this(context.getApplicationContext(), attrs, 0);
    }

    /**
     * Inflates the panel, reads sizes from dimension resources, hooks this view up as the grid's
     * click and selection listener, and gives the scroll view the indicator to move.
     */
    public CollectionManageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        View.inflate(context, R.layout.include_collection_manage_panel, this);
        mCollectionGridView = (CollectionGridView) findViewById(R.id.collection_grideview);
        mCollectionTitle = (TextView) findViewById(R.id.collection_title);
        mCollectionTotal = (TextView) findViewById(R.id.collection_total);
        mCollectionGridView.setOnItemClickListener(this);
        mTouchView = (TouchView) mCollectionGridView.getRootView().findViewById(R.id.test_view);
        mScrollView = (CollectionScrollView) findViewById(R.id.collection_scrollview);
        mCollectionGridView.setListener(this);
        mItemWidth = (int) getResources().getDimension(R.dimen.collection_item_width);
        mHorizontalSpacing = (int) getResources().getDimension(R.dimen.collection_hspacing);
        mVerticalSpacing = (int) getResources().getDimension(R.dimen.collection_vspacing);
        mChannelManager = ChannelManager.getInstance(context);
        mPostionIndicator = findViewById(R.id.postion_indicate);
        mSollectionPostionTip = findViewById(R.id.sollection_postion_tip);
        mPostionTipPadding = (int) getResources().getDimension(R.dimen.sollection_postion_tip_padding);
        mPostionIndicatorX = (int) getResources().getDimension(R.dimen.collection_postion_indicator_x);
        mScrollView.setScrollView(mPostionIndicator);
        mScrollView.setOnTouchListener(mTouchListener);
        mCollectionGridView.setOnTouchListener(mTouchListener);
    }

    /**
     * Does nothing if already shown, so the observer is registered at most once per show/hide
     * cycle.
     */
    public void show() {
        if (!isShown()) {
            mChannelManager.addChannelListObserver(this);
            List<ChannelInfo> channelList = mChannelManager
                    .getChannelList("10");
            int size = channelList.size();
            if (channelList != null && size > 0) {
                fillGrid(channelList);
            }
            // Needs the adapter that fillGrid just created or updated; stays -1 when there is no
            // adapter or it is empty.
            mCurrentPostion = setCurrentFocuse();
            mUpdateVisibiled = true;
            setVisibility(View.VISIBLE);
            mCollectionGridView.requestFocus();
            mFirstSelected = true;
        }
    }

    /**
     * Shows the titles and lays the channels out in columns; the adapter is created on the first
     * fill and reused after that.
     */
    private void fillGrid(List<ChannelInfo> channelList) {
        int size = channelList.size();
        updateCollectionTitle();
        String mTitleText = String.format(getContext().getString(
                R.string.live_channel_title), size);
        mCollectionTotal.setText(mTitleText);
        // Float division rounds up a partial last column: 13 channels give ceil(2.17) = 3 columns.
        int mColumnCount = (int) Math.ceil(size / (float) ROW_NUMBER);
        mCollectionGridView.setNumColumns(mColumnCount);
        // The adapter is created on the first fill only; later fills reuse it with the new list.
        if (mAdapter == null) {
            mAdapter = new ChannelCollectionAdapter(getContext(), channelList, ROW_NUMBER);
            mAdapter.setmTouchView(mTouchView);
            mCollectionGridView.setAdapter(mAdapter);
        } else {
            mAdapter.updateAdapter(channelList);
        }
        updateGrideView(mColumnCount);
    }

    /**
     * Scrolls the grid and moves the indicator to the column of the current channel, then selects
     * it. The column number is ceil(index / 6): index 20 gives 20 / 6 + 1 = 4, index 18 gives 3,
     * and index 0 gives 0, so no indicator move.
     */
    public void location() {
        int mCurId = mChannelManager.getCurrentChannelIndex("10");
        int row = (mCurId % ROW_NUMBER) == 0 ? mCurId / ROW_NUMBER : mCurId / ROW_NUMBER + 1;
        // Beyond index 18 (column 4 or later) the view scrolls (column - 3) column widths; index
        // 20 scrolls one width and passes 2 to the grid.
        if (mCurId > 18) {
            int mOffset = mItemWidth + mHorizontalSpacing;
            mScrollView.scrollBy(mOffset * (row - 3), 0);
            mCollectionGridView.location(row - 3 + 1);
        }
        if (row > 1) {
            // Moves the indicator one indicator width per column past the first, starting from its
            // current x.
            mPostionIndicator.setX(mPostionIndicator.getX() + mIndicatorWidth * (row - 1));
        }
        // The adapter's mPosition map turns the current channel's channel_ename into a grid
        // position.
        int setId = mAdapter.mPosition.get(mChannelManager.getCurrentChannel().channel_ename);
        mCollectionGridView.setSelectionBefore(setId);
        mCollectionGridView.setSelection(setId);
    }

    private void updateCollectionTitle() {
        // The favourites count is wrapped in a font tag so Html.fromHtml shows it in colour inside
        // the title.
        String count = "<font color= '#27caff'>" + mChannelManager.getChannelCount("2") + "</font>";
        String mTitleText = String.format(getContext().getString(R.string.live_collection_title),
                count);
        mCollectionTitle.setText(Html.fromHtml(mTitleText));
    }

    private void updateChannelTitle() {
        String mTitleText = String.format(getContext().getString(R.string.live_channel_title),
                mChannelManager.getChannelCount("10"));
        mCollectionTotal.setText(mTitleText);
    }

    public void hide() {
        if (isShown()) {
            setVisibility(View.GONE);
            mChannelManager.removeChannelListObserver(this);
            mScrollView.scrollTo(0, 0);
            mCollectionGridView.resetSelection();
            mHandleCollectionFlag = false;
        }
    }

    /**
     * While the panel is shown, BACK tells the listener and hides the panel. Only D-pad keys, and
     * ENTER while shown, reach the children; every other key-down is consumed by returning true
     * without dispatch. Key-up and other actions always go to the children.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean isHandle = true;
        int key = event.getKeyCode();
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (key == KeyEvent.KEYCODE_BACK && isShown()) {
                if (mListener != null) {
                    mListener.onHide();
                }
                hide();
            } else if ((key == KeyEvent.KEYCODE_DPAD_UP || key == KeyEvent.KEYCODE_DPAD_DOWN
                    || key == KeyEvent.KEYCODE_DPAD_LEFT || key == KeyEvent.KEYCODE_DPAD_RIGHT || key == KeyEvent.KEYCODE_DPAD_CENTER)
                    || (key == KeyEvent.KEYCODE_ENTER && isShown())) {
                isHandle = super.dispatchKeyEvent(event);
            }
        } else {
            isHandle = super.dispatchKeyEvent(event);
        }
        return isHandle;
    }

    /**
     * Sizes the grid to exactly its columns and splits the screen width, minus the tip padding on
     * both sides, evenly into indicator slots. fillGrid only calls this with a non-empty list, so
     * the column count is at least 1. Example: a 1920 px screen, 60 px padding and 4 columns give
     * (1920 - 120) / 4 = 450 px per slot.
     */
    private void updateGrideView(int mColumnCount) {
        int grideViewWidth = (mItemWidth + mHorizontalSpacing) * mColumnCount;
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(grideViewWidth,
                LayoutParams.MATCH_PARENT);
        mCollectionGridView.setLayoutParams(mParams);
        mCollectionGridView.setColumnWidth(mItemWidth);
        mCollectionGridView.setHorizontalSpacing(mHorizontalSpacing);
        mCollectionGridView.setVerticalSpacing(mVerticalSpacing);
        mCollectionGridView.setStretchMode(GridView.NO_STRETCH);

        DisplayMetrics metric = new DisplayMetrics();
        ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getMetrics(metric);
        int screenWidth = metric.widthPixels;
        mIndicatorWidth = (screenWidth - 2 * mPostionTipPadding) / mColumnCount;
        MarginLayoutParams mLayoutParams = (MarginLayoutParams) mPostionIndicator
                .getLayoutParams();
        mLayoutParams.width = mIndicatorWidth;
        // Puts the indicator back at its margin origin with zero translation, so later moves start
        // from the first slot.
        mPostionIndicator.setX(mLayoutParams.leftMargin);
        mPostionIndicator.setY(mLayoutParams.topMargin);
        mPostionIndicator.setTranslationX(0);
        mPostionIndicator.setTranslationY(0);
        mPostionIndicator.setLayoutParams(mLayoutParams);
        // The scroll view only maps its scroll offset to the indicator in touch mode, so only then
        // does it need the sizes.
        if (mScrollView.isInTouchMode()) {
            mScrollView.setPostionInfo(mItemWidth, mLayoutParams.leftMargin, mIndicatorWidth,
                    mColumnCount);
        }
    }

    /**
     * Runs only while the panel is shown. Types 2 and 3 redraw the cells and the favourites title
     * and clear the click throttle. Type 1 refills the grid from the new list, scrolls to the
     * start and relocates to the current channel.
     */
    @Override
    public void onChannelChanged(int type, Object info) {
        if (isShown()) {
            switch (type) {
                case 3:
                case 2:
                    mHandleCollectionFlag = false;
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    updateCollectionTitle();
                    break;
                case 1:
                    updateChannelTitle();
                    List<ChannelInfo> channelList = mChannelManager
                            .getChannelList("10");
                    int size = channelList.size();
                    if (channelList != null && size > 0) {
                        fillGrid(channelList);
                        mScrollView.scrollTo(0, 0);
                        location();
                    }
                    break;
            }
        }
    }

    @Override
    public void onChannelEmpty(boolean empty) {
    }

    /**
     * Toggles the favourite state of the clicked channel from the holder's isCollection flag, then
     * blocks clicks until the handler or a change event clears mHandleCollectionFlag. Status 1 is
     * reported for a removal and 2 for an addition.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mAdapter != null && mAdapter.getCount() > 0 && position < mAdapter.getCount()
                && !mHandleCollectionFlag) {
            Object item = mAdapter.getItem(position);
            if (item instanceof ChannelInfo) {
                ChannelCollectionAdapter.ViewHolder holder = (ChannelCollectionAdapter.ViewHolder) view.getTag();
                String channelId = ((ChannelInfo) item).channelId;
                int oldStatus;
                if (holder.isCollection) {// 已经收藏的取消收藏
                    mChannelManager.removeColletcionChannel(channelId);
                    oldStatus = 1;
                } else {
                    mChannelManager.addCollectionChannel(channelId);
                    oldStatus = 2;
                }
                // Set before the delayed reset is posted, so a second click within 200 ms is
                // ignored.
                mHandleCollectionFlag = true;
                mHandler.sendEmptyMessageDelayed(MSG_RESET_HANDLE_FLAG, DELAY_MILLIS);
                if (mFirstSelected) {
                    String logMsg = "action=chanFavoriteAdd&chid=" + channelId;
                    ReportLogUtil.getInstance(getContext()).reportMsg("tvaction", logMsg);
                    mFirstSelected = false;
                }
                String logMsg = "action=chanDtFavoriteAdd&chid=" + channelId + "&status="
                        + oldStatus;
                ReportLogUtil.getInstance(getContext()).reportMsg("tvaction", logMsg);
            }
        }
    }

    @Override
    public void onSelectionChanged(boolean isTop, int row) {
    }

    /**
     * Scrolls one column width (item width plus spacing) left or right and moves the indicator one
     * slot the same way.
     */
    @Override
    public void onScroll(boolean isLeft) {
        int scollX = isLeft ? -(mItemWidth + mHorizontalSpacing)
                : (mItemWidth + mHorizontalSpacing);
        mScrollView.smoothScrollBy(scollX, 0);
        moveIndicator(isLeft);
    }

    /**
     * Jumps without animation to the first or last scroll position and keeps the current vertical
     * scroll. The last position is (columns - 3) column widths, the same offset onScrollToBack
     * uses.
     */
    @Override
    public void onScrollBy(boolean isTop) {
        if (isTop) {
            mPostionIndicator.setX(mPostionIndicatorX);
            mScrollView.scrollTo(0, mScrollView.getScrollY());
        } else {
            mPostionIndicator.setX(mSollectionPostionTip.getWidth() + mPostionIndicator.getWidth());
            mScrollView.scrollTo((mItemWidth + mHorizontalSpacing)
                    * (mCollectionGridView.getNumColumns() - 3), mScrollView.getScrollY());
        }
    }

    @Override
    public void onScrollIndicator(boolean isLeft) {
        moveIndicator(isLeft);
    }

    @Override
    public void onScrollToFront() {
        mScrollView.smoothScrollTo(0, (int) mScrollView.getY());
    }

    @Override
    public void onScrollToBack() {
        // Offset that leaves the last three columns in view, e.g. 6 columns scroll 3 column
        // widths.
        int w = (mItemWidth + mHorizontalSpacing) * (mCollectionGridView.getNumColumns() - 3);
        mScrollView.smoothScrollTo(w, 0);
    }

    public void setCollectionViewListener(OnCollectionViewListener l) {
        mListener = l;
    }

    /**
     * Animates the indicator x by one slot width over 200 ms. A call made while an animation runs
     * is queued and replayed from onAnimationEnd, so quick repeated moves add up instead of
     * starting from a position in the middle of an animation.
     */
    final void moveIndicator(boolean isLeft) {
        if (mMoveing) {
            mQueue.offer(isLeft);
        } else {
            mMoveing = true;
            // The target is computed from the x at start time, which is where the previous move
            // ended.
            PropertyValuesHolder holder = isLeft ? PropertyValuesHolder.ofFloat("x",
                    mPostionIndicator.getX() - mIndicatorWidth) : PropertyValuesHolder.ofFloat("x",
                    mPostionIndicator.getX() + mIndicatorWidth);

            mObjectAnimator = ObjectAnimator.ofPropertyValuesHolder(mPostionIndicator, holder);
            mObjectAnimator.setDuration(200);
            mObjectAnimator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                    mMoveing = true;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mMoveing = false;
                    // run the next queued move, if any
                    if (!mQueue.isEmpty()) {
                        Boolean newBoolean = mQueue.poll();
                        moveIndicator(newBoolean.booleanValue());
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // Only clears the flag; queued moves stay in mQueue until a later move ends.
                    mMoveing = false;
                }
            });
            mObjectAnimator.start();
        }
    }

    @Override
    public void onIndicatorMove(boolean isLeft) {
        moveIndicator(isLeft);
    }

    /**
     * Tells the grid where the current channel is and returns its column, or -1 when the adapter
     * is missing or empty.
     */
    private int setCurrentFocuse() {
        int col = -1;
        if (mAdapter != null && mAdapter.getCount() != 0) {
            int pos = mAdapter.getCurrentChannelIndex();
            col = mAdapter.getColIndex(pos);
            mCollectionGridView.setCurrentPosition(pos, col);
        }
        return col;
    }

    /**
     * Places the indicator at the current channel's column, e.g. column 5 with 450 px slots lands
     * at leftMargin + 1800. Past column 3 it scrolls (column - 3) column widths through
     * scrollByDx, which keeps the scroll view's own indicator mapping from running during that
     * jump.
     */
    private void updateTipPosition() {
        if(mCurrentPostion != -1) {
            MarginLayoutParams mLayoutParams = (MarginLayoutParams) mPostionIndicator
                    .getLayoutParams();
            mLayoutParams.width = mIndicatorWidth;
            mPostionIndicator.setX(mLayoutParams.leftMargin + mIndicatorWidth * (mCurrentPostion - 1));
            if (mCurrentPostion > 3) {
                int moveX = (mItemWidth + mHorizontalSpacing) * (mCurrentPostion - 3);
                mScrollView.scrollByDx(moveX);
            }
        }
    }

    /**
     * Hides mTouchView on touch move or release; returning false lets the grid and scroll view
     * still handle the event.
     */
    private OnTouchListener mTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_MOVE:
                    mTouchView.setVisibility(View.GONE);
                    break;
            }
            return false;
        }
    };

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The flag is cleared first so the tip is placed only on the first layout after show(),
        // not on every layout.
        if(mUpdateVisibiled) {
            mUpdateVisibiled = false;
            updateTipPosition();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Reacts only to INVISIBLE; hide() uses GONE, so hide() does not trigger onInvisible.
        if(visibility == View.INVISIBLE && mListener != null) {
            mListener.onInvisible();
        }
    }

    public interface OnCollectionViewListener {

        void onHide();

        void onInvisible();
    }
}
