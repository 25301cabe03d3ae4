/*
 * A launcher desktop page that holds a search box, a ranking list view and a search result grid.
 * Typing into the box swaps the ranking list for the grid, and property animations slide the page
 * up or down while the shared title bar and home indicator are hidden or shown. The flags
 * mIsAnimationEnd and isMove are shared by the animation, key and text paths: the first blocks
 * DPAD_DOWN while a slide runs, and the second stops each keystroke from restarting the slide.
 * Horizontal flings switch desktops through DesktopManager, and once the page has been hidden for
 * ten seconds the ranking data is cleared through a handler message.
 */
package com.renmetor.launcher.desktop;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.badoo.mobile.util.WeakHandler;
import com.renmetor.launcher.R;
import com.renmetor.launcher.desktop.vod.RankingListAndResultView;
import com.renmetor.launcher.desktop.vod.RankingListResultGridView;
import com.renmetor.launcher.desktop.vod.SearchResultGridView;
import com.renmetor.launcher.util.StringManager;
import com.renmetor.launcher.widget.HomeIndicatorLayout;
import com.renmetor.launcher.widget.TitleView;
import com.renmetor.lib.alibs.systemservice.IMEUtil;
import com.renmetor.lib.alibs.systemservice.WindowUtil;
import com.renmetor.lib.alibs.widget.ToastUtil;
import com.renmetor.lib.vod.RankingListManager;
import com.altetro.alibs.debug.Logx;

import java.util.ArrayList;
import java.util.Collection;

public class SearchDesktop extends FrameLayout implements
        Handler.Callback, TextWatcher, View.OnFocusChangeListener, RankingListResultGridView.SelectionChangedListener {
    public static final String TAG = SearchDesktop.class.getSimpleName();
    /**
     * Focused child captured when the page goes from visible to hidden; on the next show it gets
     * focus back, and while it is null the page falls back to the ranking list and focuses the
     * search box.
     */
    private View mFocusedView;
    private SearchResultGridView mSearchResultGridView;
    private RankingListAndResultView mRankingListAndResultView;
    private FrameLayout mSearchPage;
    private FrameLayout mResultLayout;
    private EditText mSearchEdit;
    private boolean mIsShowingResult = false;
    private boolean mIsShowingRank = false;
    /**
     * Shared by both slide animations: false from an animation's start until its end.
     * updateSearchUI reads it, and RankingListener exposes it to the ranking view.
     */
    private boolean mIsAnimationEnd = true;
    private RankingListener mRankingListener = new RankingListener();
    private WeakHandler mHandler = new WeakHandler(this);
    private int mSearchResultTopMargin;
    private int mSearchPageTopMargin;
    private int mSearchResultGridTopMargin;
    private GestureDetector mGestureDetector;
    /**
     * Only onFling is used. A finger moving right by more than 120 px goes to the left desktop,
     * and moving left goes to the right desktop.
     */
    private GestureDetector.SimpleOnGestureListener mSimpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // While DesktopManager is mid-switch the fling is swallowed, so a second fling cannot
            // start another switch.
            if (DesktopManager.get(getContext()).isSwitching()) {
                return true;
            }
            if (e1 == null || e2 == null) {
                return true;
            }

            // Example: down at x=100 and up at x=300 gives 100-300=-200, which is below -120, so
            // with a horizontal speed over 100 this switches to the left desktop. A 100 px drag
            // hits neither branch, but the fling is still reported as handled.
            if (e1.getX() - e2.getX() < -120
                    && Math.abs(velocityX) > 100) {
                toLeftDesktop();
            } else if (e1.getX() - e2.getX() > 120
                    && Math.abs(velocityX) > 100) {
                toRightDesktop();
            }

            return true;
        }

        private void toRightDesktop() {
            DesktopManager.get(getContext()).switchToRightDesktop();
        }

        private void toLeftDesktop() {
            DesktopManager.get(getContext()).switchToLeftDesktop();
        }
    };

    public SearchDesktop(Context context) {
        this(context, null);
    }

    public SearchDesktop(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchDesktop(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Only what=1 is handled. It is posted with a 10 s delay by onVisibilityChanged and cancelled
     * there when the page is shown again; returning false leaves the message unconsumed.
     */
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // clear ranking data once the desktop has stayed hidden
                mHandler.removeMessages(1);
                // Checks this view's own visibility, not isShown, so data is kept if the page was
                // made visible again even while an ancestor is still hidden.
                if (getVisibility() != View.VISIBLE) {
                    RankingListManager.getInstance(getContext()).clearData();
                }
                break;
            default:
                break;
        }

        return false;
    }

    /**
     * Detaches every listener this class registered and drops the child views. After this the view
     * fields are null, so methods that use them directly must not be called again.
     */
    public void releaseView() {
        if (null != mRankingListAndResultView) {
            mRankingListAndResultView.setSearchRankingListener(null);
            mRankingListAndResultView.removeAllViews();
            mRankingListAndResultView.setVisibility(View.GONE);
            mRankingListAndResultView = null;
        }

        if (null != mSearchResultGridView) {
            mSearchResultGridView.setSelectionChangedListener(null);
            mSearchResultGridView.removeAllViews();
            mSearchResultGridView.setVisibility(View.GONE);
            mSearchResultGridView = null;
        }

        if (null != mSearchEdit) {
            mSearchEdit.removeTextChangedListener(this);
            mSearchEdit.setOnFocusChangeListener(null);
            mSearchEdit.setOnEditorActionListener(null);
            mSearchEdit = null;
        }
        removeAllViews();
        // Goes through the overridden setVisibility. Its null check on the ranking view is what
        // lets this call run after that field was cleared above.
        this.setVisibility(View.GONE);
    }

    /**
     * Inflates search_desktop into this frame and wires this instance as the text watcher, the
     * focus listener of the search box and the grid's selection listener. The three dimensions are
     * pixel values truncated to int and used as target top margins by the slide animations.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.search_desktop, this);
        mRankingListAndResultView = (RankingListAndResultView) findViewById(R.id.search_ranking_lay);
        mRankingListAndResultView.setSearchRankingListener(mRankingListener);

        mSearchResultGridView = (SearchResultGridView) findViewById(R.id.search_result_gridview);
        mSearchResultGridView.setSelectionChangedListener(this);

        mSearchEdit = (EditText) findViewById(R.id.edit_search_area);
        mSearchEdit.addTextChangedListener(this);
        mSearchEdit.setOnFocusChangeListener(this);
        // The listener only logs and returns false, so the editor action still gets its default
        // handling.
        mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Logx.d(TAG, "onEditorAction(" + v + ", " + actionId + ", " + event + ")");
                return false;
            }
        });

        mSearchPage = (FrameLayout) findViewById(R.id.search_page);
        mResultLayout = (FrameLayout) findViewById(R.id.search_lay);

        mSearchResultTopMargin = (int) (getContext().getResources().getDimension(R.dimen.desktop_hot_searchresult_list_margin_top));
        mSearchPageTopMargin = (int) (getContext().getResources().getDimension(R.dimen.desktop_hot_list_margin_top));
        mSearchResultGridTopMargin = (int) (getContext().getResources().getDimension(R.dimen.desktop_search_result_margin_top));

        mGestureDetector = new GestureDetector(getContext(), mSimpleOnGestureListener);
    }

    public void hideIME() {
        IMEUtil.hideSoftInput(getContext(), mSearchEdit);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Set by the first non-empty text change once the page has slid up. It is cleared by empty
     * text, by showTitle(true) and when the page becomes visible, so the next non-empty text
     * slides the page again.
     */
    boolean isMove = false;

    @Override
    public void onTextChanged(final CharSequence s, int start, int before, int count) {
        if (TextUtils.isEmpty(s)) {
            isMove = false;
            mRankingListAndResultView.setVisibility(View.VISIBLE);
            mSearchResultGridView.setVisibility(View.GONE);
            mIsShowingResult = false;
            mSearchResultGridView.unregisterObserver();

            showTitle(true);
            setHomeIndicatorShow(true);
            // Slides the page back down to its resting margin after the text is cleared.
            showUpDownAnimation(mSearchPage, mSearchPageTopMargin);
        } else {

            mRankingListAndResultView.setVisibility(View.GONE);
            mSearchResultGridView.setVisibility(View.VISIBLE);

            mSearchResultGridView.registerObserver();
            mSearchResultGridView.startSearch(s.toString());
            mIsShowingResult = true;
        }

        // Runs only on the first change after isMove is reset, so each keystroke does not restart
        // the slide. The empty-text branch resets isMove and restores the title instead, so this
        // block runs only for non-empty text.
        if (!isMove && !TextUtils.isEmpty(s)) {
            isMove = true;
            TitleView titleView = (TitleView) getRootView().findViewById(R.id.title_layout);
            titleView.hide();

            // The negative target moves the page above the frame's top edge by the grid margin,
            // making room for the results.
            showUpDownAnimation(mSearchPage, -mSearchResultGridTopMargin);

            setHomeIndicatorShow(false);
        }

    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * Runs its bookkeeping before super.setVisibility, so getVisibility() here still gives the old
     * value and only real visible/hidden transitions are acted on.
     */
    @Override
    public void setVisibility(int visibility) {
        int preVisibility = getVisibility();
        String vis = String.format("%d->%d", preVisibility, visibility);
        Logx.d(TAG, "setVisibility(" + vis + ")");
        Logx.d(TAG, "mFocusedView: " + mFocusedView);
        if (preVisibility != View.VISIBLE && visibility == View.VISIBLE) {
            Logx.d(TAG, "to visible");
            isMove = false;

            if (mFocusedView != null) {
                mFocusedView.requestFocus();
            } else {

                // With no remembered focus, the search box gets focus 1.5 s later. The runnable
                // checks mSearchEdit because releaseView may have cleared it in the meantime.
                postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (null != mSearchEdit) {
                            mSearchEdit.requestFocus();
                            Logx.d(TAG, "mSearchEdit.requestFocus()");
                        }
                    }
                }, 1500L);

                mRankingListAndResultView.setVisibility(View.VISIBLE);
                mSearchResultGridView.setVisibility(View.GONE);
                mIsShowingResult = false;
                mSearchResultGridView.unregisterObserver();
            }

        } else if (preVisibility == View.VISIBLE && visibility != View.VISIBLE) {
            Logx.d(TAG, "to NOT visible");
            mFocusedView = findFocus();
            Logx.d(TAG, "mFocusedView: " + mFocusedView);
        }

        // Runs on every call, including hide calls, whenever the ranking view is itself visible.
        if (null != mRankingListAndResultView
                && mRankingListAndResultView.getVisibility() == View.VISIBLE) {
            mRankingListAndResultView.refresh();
        }

        super.setVisibility(visibility);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        Logx.d(TAG, "onVisibilityChanged(" + changedView + ", " + visibility + ")");
        super.onVisibilityChanged(changedView, visibility);
        if (isShown()) {
            if (mHandler != null) {
                mHandler.removeMessages(1);
            }
        } else {
            if (mHandler != null) {
                mHandler.sendEmptyMessageDelayed(1, 10000L);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When the detector reports the event handled, as for a recognised fling,
        // super.dispatchTouchEvent is skipped and children never receive that event.
        return mGestureDetector.onTouchEvent(ev) || super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        Logx.d(TAG, "onFocusChanged(" + gainFocus + ", " + direction + ", " + previouslyFocusedRect + ")");
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Logx.d(TAG, "dispatchKeyEvent(" + event + ")");
        int keyCode = event.getKeyCode();
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Back from the result grid only returns focus to the search box. Back from a box
            // holding text clears it, and back from an empty box falls through to the default
            // handling.
            if (keyCode == KeyEvent.KEYCODE_BACK && mSearchResultGridView.hasFocus()) {
                mSearchEdit.requestFocus();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_BACK && mSearchEdit.hasFocus() && !TextUtils.isEmpty(mSearchEdit.getText().toString())) {
                // setText fires onTextChanged synchronously, which already swaps in the ranking
                // list, shows the title and indicator and moves the page back to its margin.
                // The calls below repeat that.
                mSearchEdit.setText("");
                mSearchResultGridView.setVisibility(View.GONE);
                mRankingListAndResultView.setVisibility(View.VISIBLE);

                showTitle(true);
                setHomeIndicatorShow(true);

                showUpDownAnimation(mSearchPage, mSearchPageTopMargin);

                mSearchEdit.setHint(R.string.search_hint);
                mIsShowingResult = false;
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                // DPAD_DOWN is consumed only when updateSearchUI says so; otherwise normal focus
                // search moves focus down.
                if (updateSearchUI()) {
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Returns true when the key should be consumed. That happens either because a slide is still
     * running, or because the search box had focus while the ranking list was shown and the page
     * slid into the ranking list. Example: with the animation finished, the box focused and the
     * result grid showing, it returns false.
     */
    private boolean updateSearchUI() {
        // while an animation runs the key is consumed
        boolean fucused = !mIsAnimationEnd;
        if (mIsAnimationEnd) {// 动画执行结束之前不允许按键
            if (mSearchEdit.hasFocus()) {
                if (mRankingListAndResultView.isShown()) {
                    showTitle(false);
                    showRankingUpDownAnimation(true);
                    setHomeIndicatorShow(false);
                    mRankingListAndResultView.updateFouces();
                    mIsShowingRank = true;
                    fucused = true;
                }
            }
        }
        return fucused;
    }

    public boolean isShowingResult() {
        return mIsShowingResult;
    }

    public boolean isShowingRank() {
        return mIsShowingRank;
    }

    /**
     * Showing animates only when the title is not already visible; hiding always animates. The
     * show branch also resets isMove so the next typed text slides the page up again.
     */
    private void showTitle(boolean isShow) {
        TitleView titleView = (TitleView) getRootView().findViewById(R.id.title_layout);

        if (!titleView.isShown() || !isShow) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), isShow ? R.anim.translate_show : R.anim.translate_hide);
            titleView.startAnimation(animation);
            if (isShow) {
                isMove = false;
                titleView.shouldShowTemporary(false);
            } else {
                titleView.hide();
            }
        }
    }

    public void onSelectionChanged(boolean isFocused, int selected) {
        if (mSearchResultGridView.hasFocus()) {
            int searchGridColumns = getResources().getInteger(R.integer.search_grid_columns);
            if (selected / searchGridColumns < 1) {
            }
        }
    }

    private void showUpDownAnimation(final View animatorView, final int topMargin) {
        // Animates the view's integer "top" property from its current position to topMargin in 300
        // ms. The end listener then turns the final position into a layout margin.
        PropertyValuesHolder pvhTop = PropertyValuesHolder.ofInt("top", topMargin);
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(animatorView, pvhTop);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        animatorSet.play(objectAnimator);

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mIsAnimationEnd = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Writes the target into the layout params so the position survives the next
                // layout pass, which would otherwise put top back at the old margin.
                setSearchPageLayout(topMargin, animatorView);
                mIsAnimationEnd = true;
            }
        });

        animatorSet.start();
    }

    /**
     * Moves the search page and the result layout together in 300 ms: both go to top 0 when going
     * up, and back to their resting margins when going down.
     */
    private void showRankingUpDownAnimation(final boolean isUp) {
        Collection<Animator> mAnimList = new ArrayList<Animator>();
        AnimatorSet mAnimSet = new AnimatorSet();

        if (isUp) {

            PropertyValuesHolder pvhTop = PropertyValuesHolder.ofInt("top", 0);
            ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(mSearchPage, pvhTop);
            objectAnimator.setDuration(300);
            mAnimList.add(objectAnimator);

            PropertyValuesHolder pvhRankingTop = PropertyValuesHolder.ofInt("top", 0);
            ObjectAnimator objectAnimatorRanking = ObjectAnimator.ofPropertyValuesHolder(mResultLayout, pvhRankingTop);
            objectAnimatorRanking.setDuration(300);
            mAnimList.add(objectAnimatorRanking);
        } else {
            PropertyValuesHolder pvhTop = PropertyValuesHolder.ofInt("top", mSearchPageTopMargin);
            ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(mSearchPage, pvhTop);
            objectAnimator.setDuration(300);
            mAnimList.add(objectAnimator);

            PropertyValuesHolder pvhRankingTop = PropertyValuesHolder.ofInt("top", mSearchResultTopMargin);
            ObjectAnimator objectAnimatorRanking = ObjectAnimator.ofPropertyValuesHolder(mResultLayout, pvhRankingTop);
            objectAnimatorRanking.setDuration(300);
            mAnimList.add(objectAnimatorRanking);
        }

        mAnimSet.playTogether(mAnimList);
        mAnimSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                mIsAnimationEnd = false;
                if (isUp) {
                    // The search box is hidden as soon as the upward slide starts so it cannot
                    // keep focus while the ranking list takes over.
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
                // Going up hands focus to the ranking list; going down brings the search box back
                // and focuses it, which ends ranking mode for key handling.
                if (isUp)
                    mRankingListAndResultView.initFoucesView();
                else {
                    mSearchEdit.setVisibility(View.VISIBLE);
                    mSearchEdit.requestFocus();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        mAnimSet.start();
    }

    /**
     * The search page keeps its existing layout params with only the top margin changed, while the
     * result layout gets new full-screen params built from the display metrics.
     */
    private void setRankingPageLayout(boolean isUp) {
        DisplayMetrics dm = WindowUtil.getMetrics(getContext());
        int deviceWidth = dm.widthPixels;
        int deviceHeight = dm.heightPixels;
        LayoutParams layoutParams = new LayoutParams(deviceWidth, deviceHeight);
        LayoutParams params = (LayoutParams) mSearchPage.getLayoutParams();
        if (isUp) {
            layoutParams.topMargin = 0;
            params.topMargin = 0;
        } else {
            layoutParams.topMargin = mSearchResultTopMargin;
            params.topMargin = mSearchPageTopMargin;
        }
        mSearchPage.setLayoutParams(params);
        mResultLayout.setLayoutParams(layoutParams);
    }

    @SuppressLint("NewApi")
    private void setSearchPageLayout(int topMargin, View view) {
        DisplayMetrics dm = WindowUtil.getMetrics(getContext());
        LayoutParams layoutParams = new LayoutParams(dm.widthPixels, dm.heightPixels);
        layoutParams.topMargin = topMargin;
        view.setLayoutParams(layoutParams);
    }

    public View getCurrentFocusedView() {
        return mFocusedView;
    }

    /**
     * Every focus change of the search box hides the unSelectedCurrentMark view if the root has
     * one.
     */
    public void onFocusChange(View v, boolean hasFocus) {
        Logx.d(TAG, "onFocusChange(" + v + ", " + hasFocus + ")");
        View view = getRootView().findViewById(R.id.unSelectedCurrentMark);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        switch (v.getId()) {
            case R.id.edit_search_area:
                // Focus moving from the box into the result grid shows a 3-second hint toast.
                if (!hasFocus && mSearchResultGridView.hasFocus()) {
                    ToastUtil.makeText(getContext(), StringManager.getText(getContext(), "search_toast_hint"), 3000).show();
                }
                // When an empty search box gains focus, the title, home indicator and resting page
                // position are restored.
                if (hasFocus && mSearchEdit.hasFocus() && TextUtils.isEmpty(mSearchEdit.getText().toString())) {
                    showTitle(true);
                    showUpDownAnimation(mSearchPage, mSearchPageTopMargin);
                    setHomeIndicatorShow(true);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void setOnHoverListener(OnHoverListener l) {
        mRankingListAndResultView.setOnHoverListener(l);
        super.setOnHoverListener(l);
    }

    private void setHomeIndicatorShow(boolean isShow) {
        HomeIndicatorLayout indicator = (HomeIndicatorLayout) getRootView().findViewById(R.id.homeIndicatorLay);
        if (isShow) {
            indicator.show();
        } else {
            indicator.hide();
        }
    }

    /**
     * The module argument is ignored; focus always goes back to the search box.
     */
    public void backToTitle(int whichModule) {
        mSearchEdit.requestFocus();
    }

    /**
     * True only while the search box holds focus. Back presses in the grid or ranking list are
     * handled elsewhere.
     */
    public boolean canBack() {
        return mSearchEdit.hasFocus();
    }

    /**
     * Callbacks the ranking view uses to leave ranking mode, to read the shared animation flag and
     * to ask for the ranking-entry step in updateSearchUI, whose result is dropped here.
     */
    private class RankingListener implements RankingListAndResultView.SearchRankingListener {
        @Override
        public void exitRankingList() {
            showTitle(true);
            // Slides the page and result layout back to their margins; the animation end then
            // re-shows and focuses the search box.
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

    public RankingListAndResultView getRankingListView() {
        return mRankingListAndResultView;
    }

    public void setSearchEdit(String inputName) {
        // Blank input is ignored, so "  " trims to length 0 and changes nothing. Non-blank text
        // goes through setText, which fires onTextChanged and starts a search.
        if (inputName != null && inputName.trim().length() > 0) {
            mSearchEdit.setText(inputName);
        }
    }
}
