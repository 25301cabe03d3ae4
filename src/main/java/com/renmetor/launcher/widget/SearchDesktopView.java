/*
 * A launcher desktop page with a search box, a ranking list shown while the box is empty, and a
 * result grid shown while it holds text. Typing drives onTextChanged, which swaps the list and the
 * grid, starts the grid search and slides the page up. The back and down keys clear the text or
 * raise the ranking list, and RankingListener lowers it again. The flags isMove, mIsAnimationEnd,
 * mIsShowingResult and mIsShowingRank are shared by these paths. After the view is hidden, a
 * delayed message clears idle-task data.
 */
package com.renmetor.launcher.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renmetor.launcher.R;
import com.renmetor.launcher.desktop.manager.DesktopManager;
import com.renmetor.launcher.task.IdleTaskManager;
import com.renmetor.launcher.util.IMEUtil;
import com.renmetor.launcher.util.LetvLog;
import com.renmetor.launcher.util.QSPToast;
import com.renmetor.launcher.util.StringManager;

import java.util.ArrayList;

public class SearchDesktopView extends FrameLayout implements TextWatcher, View.OnFocusChangeListener,
        SearchResultGrid.SelectionChangedListener {
    private static final int TOAST_SHOW_TIME = 3000;
    private static final int ANIMATION_DURATION = 300;
    private SearchGridView mSearchGrid;
    EditText mSearchEdit;
    SearchRankingListView mSearchRankingListView;
    private GestureDetector mGestureDetector;
    private FrameLayout mSearchPage, mSearchReslut;
    /**
     * The top margin the result frame returns to when the ranking list is lowered.
     */
    private int mSearchResultTopMargin;
    /**
     * The resting top margin of the search page, read from the search_result_top_margin dimension.
     */
    private int mSearchPageTopMargin;
    /**
     * This margin is used negated: while results show, the search page slides to
     * -mSearchResultGridTopMargin.
     */
    private int mSearchResultGridTopMargin;
    /**
     * Saved when this view is hidden and given focus again when it is shown. Once set it is only
     * overwritten on a later hide, never cleared.
     */
    private View mFocusedView;
    // 搜索结果
    private boolean mIsShowingResult = false;
    // 排行榜
    boolean mIsShowingRank = false;
    /**
     * False while either slide animation runs. updateSearchUI and RankingListener.isAnimationEnd
     * read it so that keys pressed mid-animation are swallowed.
     */
    boolean mIsAnimationEnd = true;

    private RankingListener mRankingListener = new RankingListener();

    public SearchDesktopView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchDesktopView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public SearchDesktopView(Context context) {
        this(context, null);
    }

    /**
     * Teardown: it detaches this view's listeners from its children, hides them and leaves all
     * three child fields null.
     */
    public void releaseView() {
        if (mSearchRankingListView != null) {
            mSearchRankingListView.setSearchRankingListener(null);
            mSearchRankingListView.removeAllViews();
            mSearchRankingListView.setVisibility(View.GONE);
            mSearchRankingListView = null;
        }
        if (mSearchGrid != null) {
            mSearchGrid.setSelectionChangedListener(null);
            mSearchGrid.removeAllViews();
            mSearchGrid.setVisibility(View.GONE);
            mSearchGrid = null;
        }
        if (mSearchEdit != null) {
            mSearchEdit.removeTextChangedListener(this);
            mSearchEdit.setOnFocusChangeListener(null);
            mSearchEdit.setOnEditorActionListener(null);
            mSearchEdit = null;
        }
        // The overridden setVisibility checks mSearchRankingListView for null, so this call still
        // runs after the list reference has been dropped.
        removeAllViews();
        setVisibility(View.GONE);
    }

    /**
     * Inflates desktop_search_view into this frame, wires the edit box, grid and ranking list to
     * this view, and caches the three margins used by the animations.
     */
    private void init() {
        LayoutInflater infalter = LayoutInflater.from(getContext());
        infalter.inflate(R.layout.desktop_search_view, this);
        mSearchRankingListView = (SearchRankingListView) findViewById(R.id.search_ranking_view);
        mSearchRankingListView.setSearchRankingListener(mRankingListener);
        mSearchGrid = (SearchGridView) findViewById(R.id.search_grid);
        mSearchGrid.setSelectionChangedListener(this);
        mSearchEdit = (EditText) findViewById(R.id.search_desktop_edit);
        mSearchEdit.addTextChangedListener(this);
        mSearchEdit.setOnFocusChangeListener(this);
        mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Hides the keyboard on any editor action. Returning false leaves the default
                // action handling in place.
                IMEUtil.hideIME(getContext(), v);
                return false;
            }
        });
        mSearchPage = (FrameLayout) findViewById(R.id.search_desktop_page);
        mSearchReslut = (FrameLayout) findViewById(R.id.search_desktop_result);
        mSearchResultTopMargin = (int) getContext().getResources().getDimension(
                R.dimen.search_result_ranking_top_margin);
        mSearchPageTopMargin = (int) getContext().getResources().getDimension(
                R.dimen.search_result_top_margin);
        mSearchResultGridTopMargin = (int) getContext().getResources().getDimension(
                R.dimen.search_grid_top_margin);

        mGestureDetector = new GestureDetector(getContext(), mSimpleOnGestureListener);
    }

    public void hideIME() {
        IMEUtil.hideIME(getContext(), mSearchEdit);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Empty text brings back the ranking list and stops the grid from observing data. isMove
        // is reset as well, so the slide-up block below runs on this path too.
        if (TextUtils.isEmpty(s)) {
            isMove = false;
            mSearchRankingListView.setVisibility(View.VISIBLE);
            mSearchGrid.setVisibility(View.GONE);
            mIsShowingResult = false;
            mSearchGrid.unregisterObserver();

        } else {
            mSearchRankingListView.setVisibility(View.GONE);
            mSearchGrid.setVisibility(View.VISIBLE);
            // A non-empty change re-registers the grid observer and restarts the search with the
            // full current text on every keystroke.
            mSearchGrid.registerObserver();
            mSearchGrid.startSearch(s.toString());

            mIsShowingResult = true;

        }
        // The title hide, slide-up and indicator hide run only when isMove is false. isMove is
        // reset by showTitle(true), by becoming visible and by empty text.
        if (!isMove) {
            isMove = true;
            ((TitleView) getRootView().findViewById(R.id.title_view)).hide();
            // The page's top is animated to a negative value. For example, if the dimension were
            // 100 px, the page would end 100 px above its parent's top edge.
            showUpDownAnimation(mSearchPage, -mSearchResultGridTopMargin);
            setHomeIndicatorShow(false);
        }

    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void setVisibility(int visibility) {
        LetvLog.d("SearchDesktopView", "setVisibility  visibility=" + visibility);
        // Only a change between visible and not visible triggers the restore or save logic.
        // Repeating the same visibility skips both.
        int currentVisibility = getVisibility();
        if (currentVisibility != VISIBLE && visibility == VISIBLE) {
            isMove = false;
            // If focus was saved at the last hide, only that view is refocused and the list/grid
            // state is left as it was. Otherwise the page is reset to the ranking list.
            if (mFocusedView != null) {
                mFocusedView.requestFocus();
            } else {
                // This is posted so the focus request runs after super.setVisibility at the end of
                // this method has made the view visible.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (mSearchEdit != null)
                            mSearchEdit.requestFocus();
                    }
                });
                mSearchRankingListView.setVisibility(View.VISIBLE);
                mSearchGrid.setVisibility(View.GONE);
                mIsShowingResult = false;
                mSearchGrid.unregisterObserver();
            }
        } else if (currentVisibility == VISIBLE && visibility != VISIBLE) {
            // Focus is remembered before super.setVisibility hides the view. findFocus may return
            // null, in which case the next show takes the reset branch.
            mFocusedView = findFocus();
        }
        // Refreshes the ranking list on every call while it is visible, including calls that hide
        // this view.
        if (null != mSearchRankingListView
                && mSearchRankingListView.getVisibility() == View.VISIBLE)
            mSearchRankingListView.refresh();
        super.setVisibility(visibility);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // isShown also reflects ancestors. Showing cancels any pending clear, and hiding schedules
        // one 10000 ms later.
        if (isShown()) {
            if (mHandler != null) {
                mHandler.removeMessages(MSG_CLEAR_DATA);
            }
        } else {
            if (mHandler != null) {
                mHandler.sendEmptyMessageDelayed(MSG_CLEAR_DATA, 10000);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // onFling always returns true, so any fling is consumed here and never reaches the
        // children, even when scrolling is locked or the movement is too short.
        if (mGestureDetector.onTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Back inside the grid only moves focus to the edit box, without clearing the text.
            if (keyCode == KeyEvent.KEYCODE_BACK && mSearchGrid.hasFocus()) {
                mSearchEdit.requestFocus();
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_BACK && mSearchEdit.hasFocus()
                    && !TextUtils.isEmpty(mSearchEdit.getText().toString())) {
                // setText("") first runs onTextChanged, which starts the slide-up. The calls after
                // it restore the title and indicator and start the slide back to
                // mSearchPageTopMargin.
                mSearchEdit.setText("");
                mSearchGrid.setVisibility(View.GONE);
                mSearchRankingListView.setVisibility(View.VISIBLE);
                showTitle(true);
                setHomeIndicatorShow(true);
                showUpDownAnimation(mSearchPage, mSearchPageTopMargin);
                mSearchEdit.setHint(R.string.search_hint_text);
                mIsShowingResult = false;
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && updateSearchUI()) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Returns true to consume the key. While an animation runs, every call is swallowed. When the
     * edit box has focus and the ranking list is shown, the list is raised and given focus.
     * Otherwise it returns false.
     */
    final boolean updateSearchUI() {
        if (!mIsAnimationEnd) {
            return true;
        }
        if (mSearchEdit.hasFocus() && mSearchRankingListView.isShown()) {
            showTitle(false);
            showRankingUpDownAnimation(true);
            setHomeIndicatorShow(false);
            mSearchRankingListView.updateFouces();
            mIsShowingRank = true;
            return true;
        }
        return false;
    }

    public boolean isShowingResult() {
        return mIsShowingResult;
    }

    public boolean isShowingRank() {
        return mIsShowingRank;
    }

    /**
     * 显示或隐藏标题栏
     */
    final void showTitle(boolean show) {
        TitleView titleView = (TitleView) getRootView().findViewById(R.id.title_view);
        // Asking to show an already visible title does nothing: no animation plays and isMove is
        // not reset.
        if (titleView.isShown() && show)
            return;
        titleView.startAnimation(AnimationUtils.loadAnimation(getContext(),
                show ? R.anim.title_show : R.anim.title_hide));
        if (show) {
            // Resetting isMove lets the next text change slide the page up again.
            isMove = false;
            titleView.shouldShowTemporary(false);
        } else {
            titleView.hide();
        }
    }

    private GestureDetector.SimpleOnGestureListener mSimpleOnGestureListener = new
            GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return false;
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

                    // A fling needs more than 120 px of horizontal travel and a horizontal speed
                    // above 100, and only the speed's magnitude is checked. For example, a fling
                    // from x=500 to x=300 gives 200 > 120 and scrolls to the right desktop.
                    if (!DesktopManager.getInstance(getContext()).isScrollLocked() && e1 != null && e2 != null) {
                        if (e1.getX() - e2.getX() < -120 && Math.abs(velocityX) > 100) {
                            toLeftDesktop();
                        } else if (e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 100) {
                            toRightDesktop();
                        }
                    }
                    return true;
                }

                private void toRightDesktop() {
                    DesktopManager.getInstance(getContext()).scrollToRightDesktop();
                }

                private void toLeftDesktop() {
                    DesktopManager.getInstance(getContext()).scrollToLeftDesktop();
                }
            };

    @Override
    public void onSelectionChanged(boolean flag, int gridIndex) {
        if (mSearchGrid.hasFocus()) {
            getResources().getInteger(R.integer.search_number_per_row_ranking);
        }

    }

    boolean isMove = false;

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Any focus change on the edit box hides the screen mask, if the root view has one.
        View mask = getRootView().findViewById(R.id.screen_mask_view);
        if (mask != null)
            mask.setVisibility(View.GONE);
        switch (v.getId()) {
            case R.id.search_desktop_edit:
                if (!hasFocus && mSearchGrid.hasFocus()) {
                    // Shown when the edit box loses focus to the result grid.
                    QSPToast.makeText(getContext(),
                            StringManager.getText(getContext(), "search_toast_hint"),
                            TOAST_SHOW_TIME).show();
                }
                // 推荐视图
                if (hasFocus && mSearchEdit.hasFocus()
                        && TextUtils.isEmpty(mSearchEdit.getText().toString())) {
                    // The edit box gained focus with empty text, so the title, the resting page
                    // position and the home indicator are restored.
                    showTitle(true);
                    showUpDownAnimation(mSearchPage, mSearchPageTopMargin);
                    setHomeIndicatorShow(true);
                }
                break;
        }

    }

    /**
     * 手动调整显示下移的动画;以达到定位的效果。
     *
     * @param view
     * @param topMargin
     */
    private void showUpDownAnimation(final View view, final int topMargin) {

        // Animating "top" calls setTop, which moves the view without a layout pass. A later layout
        // would undo it, so onAnimationEnd commits the final position as layout params.
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, android.animation.PropertyValuesHolder
                .ofInt("top", topMargin));

        AnimatorSet set = new AnimatorSet();
        set.setDuration(ANIMATION_DURATION);
        set.play(animator);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mIsAnimationEnd = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // This commits the animated position as a real top margin so it survives the next
                // layout.
                setSearchPageLayout(topMargin, view);
                mIsAnimationEnd = true;
            }

        });

        set.start();

    }

    /**
     * With isUp true, both frames go to top 0, the edit box is hidden at start and focus moves
     * into the ranking list at the end. With false, they return to their resting margins, and the
     * edit box reappears and takes focus.
     */
    final void showRankingUpDownAnimation(final boolean isUp) {
        ArrayList<Animator> list = new ArrayList<Animator>();

        AnimatorSet set = new AnimatorSet();
        if (isUp) {
            PropertyValuesHolder holder = android.animation.PropertyValuesHolder
                    .ofInt("top", 0);
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(
                    mSearchPage, holder);
            animator.setDuration(ANIMATION_DURATION);
            list.add(animator);

            holder = android.animation.PropertyValuesHolder.ofInt("top", 0);
            animator = ObjectAnimator.ofPropertyValuesHolder(mSearchReslut, holder);
            animator.setDuration(ANIMATION_DURATION);
            list.add(animator);
        } else {
            PropertyValuesHolder holder = android.animation.PropertyValuesHolder
                    .ofInt("top", mSearchPageTopMargin);
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(
                    mSearchPage, holder);
            animator.setDuration(ANIMATION_DURATION);
            list.add(animator);

            holder = android.animation.PropertyValuesHolder.ofInt("top",
                    mSearchResultTopMargin);
            animator = ObjectAnimator.ofPropertyValuesHolder(mSearchReslut, holder);
            animator.setDuration(ANIMATION_DURATION);
            list.add(animator);

        }
        // Both animators share one duration and run together, so this set's single end callback
        // fires once both have finished.
        set.playTogether(list);
        set.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                mIsAnimationEnd = false;
                if (isUp) {
                    mSearchEdit.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setRankingPageLayout(isUp);
                mIsAnimationEnd = true;
                if (isUp) {
                    mSearchRankingListView.initFoucesView();
                } else {
                    mSearchEdit.setVisibility(View.VISIBLE);
                    mSearchEdit.requestFocus();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        set.start();
    }

    /**
     * 排行福记录窗口的布局定位
     *
     * @param isUp
     */
    final void setRankingPageLayout(boolean isUp) {
        // The result frame gets new screen-sized params, while the search page keeps its own
        // params with only the top margin changed. The cast assumes the search page sits in a
        // FrameLayout.
        DisplayMetrics outMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(outMetrics);
        int screenWidth = outMetrics.widthPixels;
        int screenHeight = outMetrics.heightPixels;
        LayoutParams lp = new LayoutParams(screenWidth, screenHeight);
        LayoutParams searchPageLp = (LayoutParams) mSearchPage.getLayoutParams();
        if (isUp) {
            lp.topMargin = 0;
            searchPageLp.topMargin = 0;
        } else {
            lp.topMargin = mSearchResultTopMargin;
            searchPageLp.topMargin = mSearchPageTopMargin;
        }
        mSearchPage.setLayoutParams(searchPageLp);
        mSearchReslut.setLayoutParams(lp);
    }

    /**
     * 以屏幕尺寸重新设定视图的布局，并用 topMargin 定位。
     *
     * @param topMargin
     * @param view
     */
    @SuppressLint("NewApi")
    final void setSearchPageLayout(int topMargin, View view) {
        // The new params replace the view's earlier width, height and gravity with the full
        // display size, keeping only the given top margin.
        DisplayMetrics outMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(outMetrics);
        int screenWidth = outMetrics.widthPixels;
        int screenHeight = outMetrics.heightPixels;
        LayoutParams lp = new LayoutParams(screenWidth, screenHeight);
        lp.topMargin = topMargin;
        view.setLayoutParams(lp);
    }

    public View getCurrentFocusedView() {
        return mFocusedView;
    }

    @Override
    public void setOnHoverListener(OnHoverListener onHoverListener) {
        // The ranking list receives the same hover listener as this view.
        mSearchRankingListView.setOnHoverListener(onHoverListener);
        super.setOnHoverListener(onHoverListener);
    }

    final void setHomeIndicatorShow(boolean isShow) {
        HomeIndicatorLayout indicatorLayout = (HomeIndicatorLayout) getRootView()
                .findViewById(R.id.home_indicator);
        if (isShow)
            indicatorLayout.show();
        else
            indicatorLayout.hide();
    }

    @Override
    public void backToTitle(int mCurrFocusIndex) {
        mSearchEdit.requestFocus();
    }

    public boolean canBack() {
        // True only while the edit box holds focus.
        return mSearchEdit.hasFocus();
    }

    public SearchRankingListView getRankingListView() {
        return mSearchRankingListView;
    }

    private class RankingListener implements SearchRankingListView.SearchRankingListener {

        @Override
        public void exitRankingList() {
            // Reverses updateSearchUI: the title and indicator come back and the ranking list
            // slides down.
            showTitle(true);
            showRankingUpDownAnimation(false);
            setHomeIndicatorShow(true);
            mIsShowingRank = false;
        }

        @Override
        public boolean isAnimationEnd() {
            return mIsAnimationEnd;
        }

        @Override
        public void updateUI() {
            updateSearchUI();
        }

    }

    public void setSearchEdit(String key) {
        // Null or blank keys are ignored. Any other key is set as the text, which runs
        // onTextChanged and starts a search.
        if (null != key && key.trim().length() > 0)
            mSearchEdit.setText(key);
    }

    public static final int MSG_CLEAR_DATA = 1;

    /**
     * The no-argument Handler constructor binds to the looper of the thread that creates this
     * view.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CLEAR_DATA:
                    mHandler.removeMessages(MSG_CLEAR_DATA);
                    // Visibility is rechecked on delivery, using only this view's own flag rather
                    // than isShown, so the data is cleared only if this view is still not VISIBLE.
                    if (getVisibility() != VISIBLE) {
                        IdleTaskManager.getInstance(getContext()).clearData();
                    }
                    break;

                default:
                    break;
            }
        }
    };

}
