/*
 * Shows the available channels in a horizontally scrolling grid, lets the user toggle each one as
 * a favorite, and keeps a position indicator bar in step with the scroll. show() registers as a
 * channel-list observer, fills the grid and records the current channel's column; the next layout
 * pass then places the indicator and scrolls to that column. Scroll and indicator callbacks from
 * FavoriteGridView drive moveIndicator, which animates the bar one column width per step and
 * queues further steps while one is running. hide() removes the observer and resets scroll and
 * selection.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmetor.launcher.widget.TouchView;
import com.renmetor.lib.alibs.letv.ReportLogUtil;
import com.renmetor.lib.alibs.systemservice.WindowUtil;
import com.renmetor.livetv.R;
import com.renmetor.livetv.adapter.FavoriteAdapter;
import com.altetro.jlibs.utils.MathUtil;
import com.altetro.live.FavoriteManager;
import com.altetro.live.data.ChannelData;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * 喜爱频道视图
 * 
 */
public class FavoriteManagerLayout extends FrameLayout implements AdapterView.OnItemClickListener,
        AChannelsManager.OnChannelListChangedListener, FavoriteGridView.onSelectChangedListener {
    private final String TAG = FavoriteManagerLayout.class.getSimpleName();
    /**
     * Passed to MathUtil.getRowCount to derive the column count and to the adapter; in location()
     * ROW_NUMBER * 3 = 18 is the index beyond which the view scrolls.
     */
    private final int ROW_NUMBER = 6;

    private TextView mTitleTextView;
    private TextView mTotalTextView;
    private FavoriteScrollView mScrollView;
    private FavoriteGridView mGridView;

    private AChannelsManager mChannelManager;

    private FavoriteAdapter mAdapter;
    private FavoriteManager mFm;
    private OnCollectionViewListener mListener;

    private View mPositionIndicator;
    private View mSelectionPositionTip;
    /**
     * Pending indicator moves (true means left), recorded while an animation runs and drained one
     * at a time from onAnimationEnd.
     */
    private Queue<Boolean> mQueue = new LinkedList<Boolean>();
    /**
     * True while the indicator animation runs, making moveIndicator queue a step instead of
     * starting a second animator.
     */
    private boolean mMoving = false;
    private ObjectAnimator mObjectAnimator;

    private int mItemWidth;
    private int mHorizontalSpacing;
    private int mVerticalSpacing;
    /**
     * Width of the indicator bar for one column, computed in updateGridView from the screen width.
     */
    private int mIndicatorWidth;
    private int mPositionTipPadding;
    /**
     * Lets the chanFavoriteAdd report go out only on the first click after each show().
     */
    private boolean mFirstSelected = true;
    private TouchView mTouchView;
    private int mPositionIndicatorX;
    /**
     * Set by show() so that the next onLayout places the indicator once sizes are known.
     */
    private boolean mUpdateVisible = false;
    /**
     * Column of the current channel from setCurrentFocus, or -1 when the grid is empty.
     */
    private int mCurrentPosition = -1;

    /**
     * Set after a favorite toggle and cleared by mHandler after DELAY_MILLIS, so clicks within 200
     * ms of a toggle are ignored.
     */
    private boolean mHandleCollectionFlag = false;

    public FavoriteManagerLayout(Context context) {
        this(context, null, 0);
    }

    public FavoriteManagerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FavoriteManagerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Children must be inflated before initView looks them up by id.
        inflate(context, R.layout.favorite_manager_layout, this);

        initView();
        initData();
    }

    private void initView() {
        mTitleTextView = (TextView) findViewById(R.id.notice_text);
        mTotalTextView = (TextView) findViewById(R.id.channel_totoal_count);

        mScrollView = (FavoriteScrollView) findViewById(R.id.favorite_scroll_view);
        mGridView = (FavoriteGridView) findViewById(R.id.favorite_grid_view);
        mPositionIndicator = findViewById(R.id.position_indicator);
        // Hands the indicator to the scroll view so it can move the bar itself while the user
        // drags in touch mode.
        mScrollView.setScrollView(mPositionIndicator);

        // Searched from the root view, since the touch view lies outside this layout's own
        // children.
        mTouchView = (TouchView) mGridView.getRootView().findViewById(R.id.touch_view);

        mScrollView.setOnTouchListener(mTouchListener);
        mGridView.setOnTouchListener(mTouchListener);
        mGridView.setOnItemClickListener(this);
        mGridView.setListener(this);

        mItemWidth = (int) getResources().getDimension(R.dimen.favorite_grid_item_width);
        mHorizontalSpacing = (int) getResources().getDimension(R.dimen.favorite_item_horizontal_spacing);
        mVerticalSpacing = (int) getResources().getDimension(R.dimen.favorite_item_vertical_spacing);

        mSelectionPositionTip = findViewById(R.id.channel_selection_position_tip);
        mPositionTipPadding = (int) getResources().getDimension(R.dimen.channel_selection_position_tip_padding);
        mPositionIndicatorX = (int) getResources().getDimension(R.dimen.favorite_grid_item_half_height);
    }

    private void initData() {
        mChannelManager = AChannelsManager.getInstance();
        mFm = FavoriteManager.getInstance();
        // Refreshes the title count on every favorite add or remove, whether or not the view is
        // shown.
        mFm.subscribe(new FavoriteManager.FavoriteListener() {

            @Override
            public void onRemoved(String ename) {
                updateTitle();
            }

            @Override
            public void onAdded(String ename) {
                updateTitle();
            }

        });
    }

    /**
     * 显示喜爱频道视图
     */
    public void show() {
        // Keeps the observer from being added a second time while already visible.
        if (!isShown()) {
            mChannelManager.addChannelListObserver(this);
            List<ChannelData> channelList = mChannelManager.getAvailChannelList();
            // With no channels the grid keeps its previous contents and the title and total stay
            // as they were.
            if (!channelList.isEmpty()) {
                updateTitle();
                updateTotal();
                fillGrid(channelList);
            }
            // updateTipPosition uses this column on the layout pass that follows the visibility
            // change.
            this.mCurrentPosition = setCurrentFocus();
            mUpdateVisible = true;
            setVisibility(VISIBLE);
            mGridView.requestFocus();
            mFirstSelected = true;
        }
    }

    /** Lays the channels out in columns; the adapter is created once and afterwards only refilled. */
    private void fillGrid(List<ChannelData> channelList) {
        // The column count comes from the channel count and ROW_NUMBER; updateGridView then sizes
        // the grid to exactly that many columns.
        int col = MathUtil.getRowCount(channelList.size(), ROW_NUMBER);
        mGridView.setNumColumns(col);
        if (mAdapter == null) {
            mAdapter = new FavoriteAdapter(getContext(), channelList, ROW_NUMBER);
            mAdapter.setTouchView(mTouchView);
            mGridView.setAdapter(mAdapter);
        } else {
            mAdapter.updateAdapter(channelList);
        }
        updateGridView(col);
    }

    /**
     * Scrolls so the current channel's column is visible, moves the indicator to it and selects
     * the channel. Past index 18 the view scrolls by (colIndex - 3) column steps, e.g. colIndex 5
     * with item width 200 and spacing 20 scrolls 2 * 220 = 440 px. The indicator shift of
     * (colIndex - 1) bar widths is added to its current x, so it relies on updateGridView having
     * reset the bar to its margin first.
     */
    public void location() {
        int index = mChannelManager.getIndex();
        int colIndex = MathUtil.getRowCount(index, ROW_NUMBER);

        if (index > ROW_NUMBER * 3) {
            int distance = mItemWidth + mHorizontalSpacing;
            mScrollView.scrollBy((colIndex - 3) * distance, 0);
            mGridView.location(colIndex - 3 + 1);
        }
        if (colIndex > 1) {
            mPositionIndicator.setX(mPositionIndicator.getX() + (colIndex - 1) * mIndicatorWidth);
        }
        // Looks up the current channel's grid position by its ename in the adapter's map.
        int mPosition = mAdapter.mPositionMap.get(mChannelManager.getCurrentChannel().getEname());
        mGridView.setSelectionBefore(mPosition);
        mGridView.setSelection(mPosition);
    }

    private void updateTitle() {
        // Wraps the count in a colored font tag so Html.fromHtml highlights just the number inside
        // the localized title.
        String SPEC = "<font color= '#27caff'>" + mChannelManager.getChannelCount("2")
                + "</font>";
        String favorite = String.format(getContext().getString(R.string.tv_favorite_title), SPEC);
        mTitleTextView.setText(Html.fromHtml(favorite));
    }

    private void updateTotal() {
        String totalChannels = String.format(getContext().getString(R.string.tv_geneve_channel_totoal_number),
                mChannelManager.getAvailChannelList().size());
        mTotalTextView.setText(totalChannels);
    }

    /**
     * 隐藏喜爱频道视图
     */
    public void hide() {
        // Removes the observer added in show(), returns the scroll to the start and releases any
        // pending click lock.
        if (isShown()) {
            setVisibility(GONE);
            mChannelManager.removeChannelListObserver(this);
            mScrollView.scrollTo(0, 0);
            mGridView.resetSelection();
            mHandleCollectionFlag = false;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Starts as consumed: a key-down that none of the branches below passes on is swallowed,
        // while key-ups and other actions go to the children.
        boolean ret = true;
        int keyCode = event.getKeyCode();
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Back notifies the listener first, then hides the view.
            if (keyCode == KeyEvent.KEYCODE_BACK && isShown()) {
                if (mListener != null) {
                    mListener.onHide();
                }
                hide();
            }
            else if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                    || keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                    || keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER && isShown()) {
                ret = super.dispatchKeyEvent(event);
            }
        }
        else {
            ret = super.dispatchKeyEvent(event);
        }
        return ret;
    }

    private void updateGridView(int col) {
        // Fixes the grid width to exactly col columns so the scroll view can scroll it; item 200
        // px, spacing 20 px and 5 columns give 1100 px.
        int allWidth = (mItemWidth + mHorizontalSpacing) * col;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(allWidth, LayoutParams.MATCH_PARENT);
        mGridView.setLayoutParams(params);
        mGridView.setColumnWidth(mItemWidth);
        mGridView.setHorizontalSpacing(mHorizontalSpacing);
        mGridView.setVerticalSpacing(mVerticalSpacing);
        mGridView.setStretchMode(GridView.NO_STRETCH);

        DisplayMetrics dm = WindowUtil.getMetrics(getContext());
        int deviceWidth = dm.widthPixels;
        // Shares the screen width minus the tip padding on both sides among the columns; 1920 px,
        // 60 px padding and 5 columns give 1800 / 5 = 360 px per step.
        mIndicatorWidth = (deviceWidth - 2 * mPositionTipPadding) / col;
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mPositionIndicator.getLayoutParams();
        layoutParams.width = mIndicatorWidth;
        // Puts the bar back at its margin with no translation, so later moves count from the first
        // column.
        mPositionIndicator.setX(layoutParams.leftMargin);
        mPositionIndicator.setY(layoutParams.topMargin);
        mPositionIndicator.setTranslationX(0);
        mPositionIndicator.setTranslationY(0);
        mPositionIndicator.setLayoutParams(layoutParams);

        // Only in touch mode does the scroll view get the scale it needs to track the indicator
        // while dragging.
        if (mScrollView.isInTouchMode()) {
            mScrollView.setPostionInfo(mItemWidth, layoutParams.leftMargin, mIndicatorWidth, col);
        }
    }

    @Override
    public void onChannelChanged(int type, Object obj) {
        if (isShown()) {
            // Only this change type refreshes the grid; others are ignored.
            if (type == 257) {
                updateTotal();
                List<ChannelData> channelList = mChannelManager.getAvailChannelList();
                int count = channelList.size();
                if (count > 0) {
                    updateTitle();
                    String strChannel = String.format(getContext().getString(R.string.tv_geneve_channel_totoal_number),
                            count);
                    mTotalTextView.setText(strChannel);
                    fillGrid(channelList);
                    // Returns to the start before location() so its relative scrollBy lands on the
                    // current channel's column.
                    mScrollView.scrollTo(0, 0);
                    location();
                }
            }
        }
    }

    @Override
    public void onCustomChannelSourceRemoved() {
    }

    @Override
    public void onCustomChannelRemoved() {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores positions outside the adapter and any click during the lock set by the previous
        // toggle.
        if (mAdapter != null && mAdapter.getCount() > 0 && position < mAdapter.getCount() && !mHandleCollectionFlag) {

            Object obj = mAdapter.getItem(position);
            if (obj instanceof ChannelData) {
                ChannelData channelData = (ChannelData) obj;
                FavoriteAdapter.ViewHolder holder = (FavoriteAdapter.ViewHolder) view.getTag();

                // Value sent in the status report: 1 when a favorite is removed, 2 when one is
                // added.
                int status;

                String ename = channelData.getEname();
                // 判断是否收藏过
                if (holder.isFavorite) {
                    // 取消喜爱频道
                    status = 1;
                    mFm.remove(ename);
                    // The holder's flag decides which way the next click on this cell toggles, so
                    // it is flipped along with the favorite list.
                    holder.setFavorite(false);
                } else {
                    // 添加喜爱频道
                    status = 2;
                    mFm.add(ename);
                    holder.setFavorite(true);
                }
                // Blocks further toggles until mHandler clears the flag 200 ms later.
                mHandleCollectionFlag = true;
                mHandler.sendEmptyMessageDelayed(MSG_RESET_HANDLE_FLAG, DELAY_MILLIS);

                // The add report is sent once per showing on the first click, whichever way it
                // toggles; the status report follows every click.
                if (mFirstSelected) {
                    String msg = "action=chanFavoriteAdd&chid=" + ename;
                    ReportLogUtil.getInstance(getContext()).reportMsg("tvaction", msg);
                    mFirstSelected = false;
                }
                String msg = "action=chanDtFavoriteAdd&chid=" + ename + "&status=" + status;
                ReportLogUtil.getInstance(getContext()).reportMsg("tvaction", msg);
            }
        }
    }

    @Override
    public void onSelectionChanged(boolean isFocused, int selected) {
    }

    @Override
    public void onScroll(boolean isLeft) {
        int distance;
        if (isLeft) {
            // One scroll step is item width plus horizontal spacing; the indicator moves one bar
            // width in the same direction.
            distance = -(mItemWidth + mHorizontalSpacing);
        } else {
            distance = mItemWidth + mHorizontalSpacing;
        }
        mScrollView.smoothScrollBy(distance, 0);
        moveIndicator(isLeft);
    }

    @Override
    public void onScrollIndicator(boolean isLeft) {
        moveIndicator(isLeft);
    }

    public interface OnCollectionViewListener {
        public void onHide();

        public void onInvisible();
    }

    public void setCollectionViewListener(OnCollectionViewListener listener) {
        mListener = listener;
    }

    /**
     * Animates the bar one indicator width left or right from its current x over 200 ms. While an
     * animation runs the direction is queued and onAnimationEnd starts the next step, so rapid
     * input moves the bar step by step instead of overlapping animations.
     */
    private void moveIndicator(boolean isLeft) {
        if (mMoving) {
            mQueue.offer(isLeft);
        } else {
            mMoving = true;

            PropertyValuesHolder pvhx;
            if (isLeft) {
                pvhx = PropertyValuesHolder.ofFloat("x", mPositionIndicator.getX() - mIndicatorWidth);
            } else {
                pvhx = PropertyValuesHolder.ofFloat("x", mPositionIndicator.getX() + mIndicatorWidth);
            }

            mObjectAnimator = ObjectAnimator.ofPropertyValuesHolder(mPositionIndicator, pvhx);
            mObjectAnimator.setDuration(200);
            mObjectAnimator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                    mMoving = true;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mMoving = false;
                    if (!mQueue.isEmpty()) {
                        boolean left = mQueue.poll();
                        moveIndicator(left);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    mMoving = false;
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
     * Asks the grid to focus the current channel's position and returns its column, or -1 when
     * there is nothing to show.
     */
    private int setCurrentFocus() {
        int columnIndex;
        if (mAdapter == null || mAdapter.getCount() == 0) {
            columnIndex = -1;
        } else {
            int position = mAdapter.getCurrentChannelIndex();
            columnIndex = mAdapter.getColIndex(position);
            mGridView.setCurrentPosition(position, columnIndex);
        }
        return columnIndex;
    }

    /**
     * Places the bar at left margin + bar width * (mCurrentPosition - 1), so position 1 sits at
     * the margin. Past position 3 the content is scrolled by (mCurrentPosition - 3) steps, e.g. 5
     * scrolls 2 * 220 = 440 px; scrollByDx is used so the scroll view's own drag tracking does not
     * move the bar again.
     */
    private void updateTipPosition() {
        if (mCurrentPosition != -1) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mPositionIndicator.getLayoutParams();
            layoutParams.width = mIndicatorWidth;
            mPositionIndicator.setX(layoutParams.leftMargin + mIndicatorWidth * (mCurrentPosition - 1));

            if (mCurrentPosition > 3) {
                int distance = (mItemWidth + mHorizontalSpacing) * (mCurrentPosition - 3);
                mScrollView.scrollByDx(distance);
            }
        }
    }

    /**
     * Hides the touch view once the finger moves or lifts; returns false so the scroll view and
     * grid still handle the event.
     */
    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {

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
        // Runs only on the first layout after show(), when the indicator's layout params are in
        // place.
        if (mUpdateVisible) {
            mUpdateVisible = false;
            updateTipPosition();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Only INVISIBLE notifies the listener; GONE, as set by hide(), does not.
        if (visibility == View.INVISIBLE) {
            if (mListener != null) {
                mListener.onInvisible();
            }
        }
    }

    private final int MSG_RESET_HANDLE_FLAG = 0;
    private final int DELAY_MILLIS = 200;
    /**
     * Clears the click lock that onItemClick sets, DELAY_MILLIS after the toggle.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_RESET_HANDLE_FLAG:
                mHandleCollectionFlag = false;
                break;

            default:
                break;
            }
        }
    };
}
