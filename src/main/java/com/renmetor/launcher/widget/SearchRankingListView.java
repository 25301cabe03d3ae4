/*
 * A FrameLayout that inflates a row of six category titles above a ranking list and drives them
 * with the D-pad, clicks and back. Left and right walk focus along the title row, swapping each
 * title's left icon and text colour and moving a shared highlight view onto the new title. Up or
 * back leaves the ranking list through the SearchRankingListener. Focus changes post a delayed
 * Handler message that loads the list for the focused title. The field mFoucues remembers the
 * current title and is shared by key handling, clicks, back handling and the Handler; much of this
 * is skipped while the listener reports an animation still running.
 */
package com.renmetor.launcher.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renmetor.launcher.R;

public class SearchRankingListView extends FrameLayout implements View.OnClickListener,
    View.OnFocusChangeListener, SearchResultGrid.SelectionChangedListener {

    /**
     * Owner callbacks; may stay null, and every use here checks for null first.
     */
    SearchRankingListener mSearchRankingListener;

    /**
     * Title last chosen by keys or click; starts null, and getFouces, updateFouces and
     * initFoucesView default it to the Hot Search title.
     */
    View mFoucues = null;

    private TextView mTxtHotSearch;

    private TextView mTxtMovie;

    private TextView mTxtSoapOpera;

    private TextView mTxtAnime;

    private TextView mTxtVariety;

    private TextView mTxtYouLike;

    private Context mContext;

    /**
     * List whose loadListView index 0 to 5 follows the title order Hot Search, Movie, Soap Opera,
     * Anime, Variety, You Like.
     */
    private SearchRankingView mHotSearchView;

    /**
     * Highlight that is anchored on the current title and whose background switches between the
     * plain and dimmed ranking drawables.
     */
    FocusView mRankingFocusView;

    /**
     * The other two constructors chain into this one, so init runs once whichever constructor the
     * layout inflater or code uses.
     */
    public SearchRankingListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    public SearchRankingListView(Context context) {
        this(context, null);
    }

    public SearchRankingListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflating into this frame must come first so the findViewById calls below resolve; then this
     * view becomes the click and focus listener of every title and the selection listener of the
     * list.
     */
    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.hot_search, this);
        mTxtHotSearch = (TextView) findViewById(R.id.txt_hotsearch);
        mTxtHotSearch.setOnClickListener(this);
        mTxtMovie = (TextView) findViewById(R.id.txt_movie);
        mTxtMovie.setOnClickListener(this);
        mTxtSoapOpera = (TextView) findViewById(R.id.txt_soap_opera);
        mTxtSoapOpera.setOnClickListener(this);
        mTxtAnime = (TextView) findViewById(R.id.txt_anime);
        mTxtAnime.setOnClickListener(this);
        mTxtVariety = (TextView) findViewById(R.id.txt_variety);
        mTxtVariety.setOnClickListener(this);
        mTxtYouLike = (TextView) findViewById(R.id.txt_you_like);
        mTxtYouLike.setOnClickListener(this);
        mHotSearchView = (SearchRankingView) findViewById(R.id.hotsearch_listview);
        mHotSearchView.setListener(this);
        mRankingFocusView = (FocusView) findViewById(R.id.hot_search_focus);
        setFocusListener(this);
        // A move reported by the list is handled exactly like the back key, returning focus to the
        // titles.
        mHotSearchView.setMoveListener(new SearchRankingView.MoveListener() {

            @Override
            public void move() {
                onKeyBack();
            }
        });
    }

    /*
     * @see android.view.View#setOnHoverListener(android.view.View.OnHoverListener)
     */
    @Override
    public void setOnHoverListener(OnHoverListener l) {
        // The listener is set on both the inner list and this frame so hover events over either
        // reach it.
        mHotSearchView.setOnHoverListener(l);
        super.setOnHoverListener(l);
    }

    /**
     * init passes this view, so passing another listener replaces onFocusChange and with it the
     * delayed list reload on focus.
     */
    public void setFocusListener(View.OnFocusChangeListener listener) {
        mTxtHotSearch.setOnFocusChangeListener(listener);
        mTxtMovie.setOnFocusChangeListener(listener);
        mTxtSoapOpera.setOnFocusChangeListener(listener);
        mTxtAnime.setOnFocusChangeListener(listener);
        mTxtVariety.setOnFocusChangeListener(listener);
        mTxtYouLike.setOnFocusChangeListener(listener);
    }

    /**
     * Only ACTION_DOWN is handled; returning true consumes the key, while break falls through to
     * the default dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(android.view.KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // Back returns onKeyBack's result directly, so an unhandled back is not passed
                    // to the default dispatch either.
                    return onKeyBack();
                case KeyEvent.KEYCODE_DPAD_UP:
                    // While the owner's animation is running, up is swallowed so the title row
                    // cannot be left mid-animation.
                    if (mSearchRankingListener != null && !mSearchRankingListener.isAnimationEnd()) {
                        return true;
                    }
                    // Up on any title records that title in mFoucues and exits the ranking list.
                    if (mTxtHotSearch.hasFocus()) {
                        handleUPKeyDown(mTxtHotSearch);
                        return true;
                    } else if (mTxtMovie.hasFocus()) {
                        handleUPKeyDown(mTxtMovie);
                        return true;
                    } else if (mTxtSoapOpera.hasFocus()) {
                        handleUPKeyDown(mTxtSoapOpera);
                        return true;
                    } else if (mTxtAnime.hasFocus()) {
                        handleUPKeyDown(mTxtAnime);
                        return true;
                    } else if (mTxtVariety.hasFocus()) {
                        handleUPKeyDown(mTxtVariety);
                        return true;
                    } else if (mTxtYouLike.hasFocus()) {
                        handleUPKeyDown(mTxtYouLike);
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // Hot Search is the leftmost title, so left is consumed to keep focus inside
                    // the row.
                    if (mTxtHotSearch.hasFocus()) {
                        return true;
                    } else if (mTxtMovie.hasFocus()) {
                        // Each step dims the old title's icon, moves focus and highlight, then
                        // lights the new icon; for example left on Movie gives Movie rank_movie_n
                        // and Hot Search rank_hotsearch.
                        setViewDrawableLeft(mTxtMovie, R.drawable.rank_movie_n);
                        handleMoveUI(mTxtMovie, mTxtHotSearch);
                        setViewDrawableLeft(mTxtHotSearch, R.drawable.rank_hotsearch);
                        return true;
                    } else if (mTxtSoapOpera.hasFocus()) {
                        setViewDrawableLeft(mTxtSoapOpera, R.drawable.rank_sopera_n);
                        handleMoveUI(mTxtSoapOpera, mTxtMovie);
                        setViewDrawableLeft(mTxtMovie, R.drawable.rank_movie);
                        return true;
                    } else if (mTxtAnime.hasFocus()) {
                        setViewDrawableLeft(mTxtAnime, R.drawable.rank_anime_n);
                        handleMoveUI(mTxtAnime, mTxtSoapOpera);
                        setViewDrawableLeft(mTxtSoapOpera, R.drawable.rank_sopera);
                        return true;
                    } else if (mTxtVariety.hasFocus()) {
                        setViewDrawableLeft(mTxtVariety, R.drawable.rank_variety_n);
                        handleMoveUI(mTxtVariety, mTxtAnime);
                        setViewDrawableLeft(mTxtAnime, R.drawable.rank_anime);
                        return true;
                    } else if (mTxtYouLike.hasFocus()) {
                        setViewDrawableLeft(mTxtYouLike, R.drawable.rank_youlile_n);
                        handleMoveUI(mTxtYouLike, mTxtVariety);
                        setViewDrawableLeft(mTxtVariety, R.drawable.rank_variety);
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // Mirror of the left case, ending at You Like, where right is consumed so
                    // focus stays in the row.
                    if (mTxtHotSearch.hasFocus()) {
                        setViewDrawableLeft(mTxtHotSearch, R.drawable.rank_hotsearch_n);
                        handleMoveUI(mTxtHotSearch, mTxtMovie);
                        setViewDrawableLeft(mTxtMovie, R.drawable.rank_movie);
                        return true;
                    } else if (mTxtMovie.hasFocus()) {
                        setViewDrawableLeft(mTxtMovie, R.drawable.rank_movie_n);
                        handleMoveUI(mTxtMovie, mTxtSoapOpera);
                        setViewDrawableLeft(mTxtSoapOpera, R.drawable.rank_sopera);
                        return true;
                    } else if (mTxtSoapOpera.hasFocus()) {
                        setViewDrawableLeft(mTxtSoapOpera, R.drawable.rank_sopera_n);
                        handleMoveUI(mTxtSoapOpera, mTxtAnime);
                        setViewDrawableLeft(mTxtAnime, R.drawable.rank_anime);
                        return true;
                    } else if (mTxtAnime.hasFocus()) {
                        setViewDrawableLeft(mTxtAnime, R.drawable.rank_anime_n);
                        handleMoveUI(mTxtAnime, mTxtVariety);
                        setViewDrawableLeft(mTxtVariety, R.drawable.rank_variety);
                        return true;
                    } else if (mTxtVariety.hasFocus()) {
                        setViewDrawableLeft(mTxtVariety, R.drawable.rank_variety_n);
                        handleMoveUI(mTxtVariety, mTxtYouLike);
                        setViewDrawableLeft(mTxtYouLike, R.drawable.rank_youlike);
                        return true;
                    } else if (mTxtYouLike.hasFocus()) {
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // Down from a title only dims the highlight background; the key is not
                    // consumed, so the default focus search performs the move.
                    if (mTxtHotSearch.hasFocus() || mTxtMovie.hasFocus()
                        || mTxtSoapOpera.hasFocus() || mTxtAnime.hasFocus()
                        || mTxtVariety.hasFocus() || mTxtYouLike.hasFocus()) {
                        mRankingFocusView.setBackgroundResource(R.drawable.category_ranking_dh);
                    }
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    };

    /**
     * In touch mode a title may not hold focus, so mFoucues stands in for it. A title case exits
     * the list; the list case clears its selection, refocuses the remembered title and restores
     * the highlight. Returns true even if exitRankingList returned early during an animation, and
     * false only when neither the titles nor the list are involved.
     */
    public boolean onKeyBack() {
        if (mTxtHotSearch.hasFocus()
            || (mFoucues == mTxtHotSearch && SearchRankingListView.this.isInTouchMode())) {
            exitRankingList();
            return true;
        } else if (mTxtMovie.hasFocus()
            || (mFoucues == mTxtMovie && SearchRankingListView.this.isInTouchMode())) {
            exitRankingList();
            return true;
        } else if (mTxtSoapOpera.hasFocus()
            || (mFoucues == mTxtSoapOpera && SearchRankingListView.this.isInTouchMode())) {
            exitRankingList();
            return true;
        } else if (mTxtAnime.hasFocus()
            || (mFoucues == mTxtAnime && SearchRankingListView.this.isInTouchMode())) {
            exitRankingList();
            return true;
        } else if (mTxtVariety.hasFocus()
            || (mFoucues == mTxtVariety && SearchRankingListView.this.isInTouchMode())) {
            exitRankingList();
            return true;
        } else if (mTxtYouLike.hasFocus()
            || (mFoucues == mTxtYouLike && SearchRankingListView.this.isInTouchMode())) {
            exitRankingList();
            return true;
        } else if (mHotSearchView.hasFocus()) {
            mHotSearchView.resetSelection();
            if (mFoucues != null) {
                mFoucues.requestFocus();
            }
            mRankingFocusView.setBackgroundResource(R.drawable.category_ranking_h);
            return true;
        }
        return false;
    }

    public void setSearchRankingListener(SearchRankingListener listener) {
        this.mSearchRankingListener = listener;
    }

    /**
     * Maps a title id to a list index; for example a message carrying R.id.txt_anime in arg1 loads
     * index 3. Any other id only makes the list visible and keeps its old content.
     */
    public void updateResultDisplay(int selId) {
        mHotSearchView.setVisibility(View.VISIBLE);
        switch (selId) {
            case R.id.txt_hotsearch:
                mHotSearchView.loadListView(0);
                break;
            case R.id.txt_movie:
                mHotSearchView.loadListView(1);
                break;
            case R.id.txt_soap_opera:
                mHotSearchView.loadListView(2);
                break;
            case R.id.txt_anime:
                mHotSearchView.loadListView(3);
                break;
            case R.id.txt_variety:
                mHotSearchView.loadListView(4);
                break;
            case R.id.txt_you_like:
                mHotSearchView.loadListView(5);
                break;
        }
    }

    /**
     * Selection changes in the list need no reaction here.
     */
    @Override
    public void onSelectionChanged(boolean clearTitle, int top) {
    }

    /**
     * Reverse of updateResultDisplay: the list index picks the title to focus. An index outside 0
     * to 5 focuses nothing but still resets the selection and restores the highlight.
     */
    @Override
    public void backToTitle(int currentId) {
        switch (currentId) {
            case 0:
                mTxtHotSearch.requestFocus();
                break;
            case 1:
                mTxtMovie.requestFocus();
                break;
            case 2:
                mTxtSoapOpera.requestFocus();
                break;
            case 3:
                mTxtAnime.requestFocus();
                break;
            case 4:
                mTxtVariety.requestFocus();
                break;
            case 5:
                mTxtYouLike.requestFocus();
                break;
        }
        mHotSearchView.resetSelection();
        mRankingFocusView.setBackgroundResource(R.drawable.category_ranking_h);
    }

    /**
     * Gives focus to the remembered title, defaulting to Hot Search the first time.
     */
    public void updateFouces() {
        if (mFoucues == null) {
            mTxtHotSearch.requestFocus();
            mFoucues = mTxtHotSearch;
        } else {
            mFoucues.requestFocus();
        }
    }

    /**
     * Never returns null once init has run, since it falls back to the Hot Search title.
     */
    public View getFouces() {
        if (mFoucues == null) {
            mFoucues = mTxtHotSearch;
        }
        return mFoucues;
    }

    /**
     * Shows the highlight, anchors it on the remembered title, hides the fifth row and styles that
     * title as selected, in that order.
     */
    public void initFoucesView() {
        mRankingFocusView.showRankinglistFocus();
        if (mFoucues == null) {
            mFoucues = mTxtHotSearch;
        }
        mRankingFocusView.setRankingAnthorView(mFoucues);
        mRankingFocusView.setVisibility(VISIBLE);
        updateDisplayNO5Row(false);
        setTitleFocus(mFoucues);
    }

    /**
     * Ignored during the owner's animation. Gaining focus cancels any pending reload and schedules
     * one 500 ms later with the view id in arg1, so pressing right twice quickly from Hot Search
     * drops Movie's reload and only Soap Opera's list loads. Losing focus does nothing.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (mSearchRankingListener != null && !mSearchRankingListener.isAnimationEnd()) {
            return;
        }
        if (hasFocus) {
            mHandler.removeMessages(WHAT_REFRESH_RANKING);
            Message msg = mHandler.obtainMessage(WHAT_REFRESH_RANKING, v.getId(), 0);
            mHandler.sendMessageDelayed(msg, 500);
        }
    }

    private static final int UPDATE_FOCUS_UI = 0;

    private static final int WHAT_REFRESH_RANKING = 1;

    /**
     * Created without a Looper argument, so it runs on the thread that constructed this view,
     * normally the UI thread.
     */
    final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_REFRESH_RANKING:
                    updateResultDisplay(msg.arg1);
                    break;
                case UPDATE_FOCUS_UI:
                    // UPDATE_FOCUS_UI re-posts itself every 250 ms until the animation ends, then
                    // loads the list for mFoucues, styles that title and anchors the highlight on
                    // it; mFoucues was set by onClick before posting.
                    if (mSearchRankingListener != null && !mSearchRankingListener.isAnimationEnd()) {
                        mHandler.sendEmptyMessageDelayed(UPDATE_FOCUS_UI, 250);
                    } else {
                        updateResultDisplay(mFoucues.getId());
                        setTitleFocus(mFoucues);
                        mRankingFocusView.showRankinglistFocus();
                        mRankingFocusView.setRankingAnthorView(mFoucues);
                        mRankingFocusView.setVisibilityInTouchMode(VISIBLE);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Switches the highlight to its dimmed background, as when focus leaves the title row.
     */
    public void clearRankingFocus() {
        mRankingFocusView.setBackgroundResource(R.drawable.category_ranking_dh);
    }

    /**
     * Returns a previously chosen title to its dimmed icon and colour and clears the list
     * selection; null means no title was chosen yet, so there is nothing to undo.
     */
    private void clearTitleFocus(View foucVView) {
        if (foucVView == null) {
            return;
        }
        switch (foucVView.getId()) {
            case R.id.txt_hotsearch:
                setViewDrawableLeft((TextView) foucVView, R.drawable.rank_hotsearch_n);
                break;
            case R.id.txt_movie:
                setViewDrawableLeft((TextView) foucVView, R.drawable.rank_movie_n);
                break;
            case R.id.txt_soap_opera:
                setViewDrawableLeft((TextView) foucVView, R.drawable.rank_sopera_n);
                break;
            case R.id.txt_anime:
                setViewDrawableLeft((TextView) foucVView, R.drawable.rank_anime_n);
                break;
            case R.id.txt_variety:
                setViewDrawableLeft((TextView) foucVView, R.drawable.rank_variety_n);
                break;
            case R.id.txt_you_like:
                setViewDrawableLeft((TextView) foucVView, R.drawable.rank_youlile_n);
                break;
        }
        mHotSearchView.resetSelection();
        ((TextView) foucVView).setTextColor(getResources().getColor(R.color.dap_ranking_fouces));
    }

    /**
     * No null check: callers pass mFoucues only after it has been defaulted or set by a click.
     */
    final void setTitleFocus(View foucVView) {
        switch (foucVView.getId()) {
            case R.id.txt_hotsearch:
                setViewDrawableLeft((TextView) foucVView, R.drawable.rank_hotsearch);
                break;
            case R.id.txt_movie:
                setViewDrawableLeft((TextView) foucVView, R.drawable.rank_movie);
                break;
            case R.id.txt_soap_opera:
                setViewDrawableLeft((TextView) foucVView, R.drawable.rank_sopera);
                break;
            case R.id.txt_anime:
                setViewDrawableLeft((TextView) foucVView, R.drawable.rank_anime);
                break;
            case R.id.txt_variety:
                setViewDrawableLeft((TextView) foucVView, R.drawable.rank_variety);
                break;
            case R.id.txt_you_like:
                setViewDrawableLeft((TextView) foucVView, R.drawable.rank_youlike);
                break;
        }
        ((TextView) foucVView).setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * mFoucues must be set before exiting so a later updateFouces or getFouces returns to this
     * title.
     */
    private void handleUPKeyDown(View movieView) {
        mFoucues = movieView;
        exitRankingList();
    }

    /**
     * Focus moves first, which fires onFocusChange and schedules the new title's reload; mFoucues
     * is then updated before the highlight is anchored to it.
     */
    private void handleMoveUI(TextView currentView, TextView movieView) {
        movieView.requestFocus();
        currentView.setTextColor(getResources().getColor(R.color.dap_ranking_fouces));
        mRankingFocusView.showRankinglistFocus();
        mFoucues = movieView;
        mRankingFocusView.setRankingAnthorView(mFoucues);
        movieView.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * setCompoundDrawables draws nothing useful without bounds, so they are set from the
     * drawable's minimum size first.
     */
    private void setViewDrawableLeft(TextView view, int res) {
        Drawable drawable = getResources().getDrawable(res);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        view.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * Does nothing at all while the owner's animation runs; otherwise dims the highlight, tells
     * the owner to leave and shows the fifth row again.
     */
    private void exitRankingList() {
        if (mSearchRankingListener != null && !mSearchRankingListener.isAnimationEnd()) {
            return;
        }
        clearRankingFocus();
        if (mSearchRankingListener != null) {
            mSearchRankingListener.exitRankingList();
        }
        updateDisplayNO5Row(true);
    }

    /**
     * Dims the previous title, remembers the clicked one, lets the owner update its UI, then posts
     * UPDATE_FOCUS_UI after 50 ms, which waits for any animation before styling.
     */
    @Override
    public void onClick(View v) {
        clearTitleFocus(mFoucues);
        mFoucues = v;
        if (mSearchRankingListener != null) {
            mSearchRankingListener.updateUI();
        }
        mHandler.sendEmptyMessageDelayed(UPDATE_FOCUS_UI, 50);
    }

    /**
     * Passes the refresh on to the list.
     */
    public void refresh() {
        if (mHotSearchView != null) {
            mHotSearchView.refresh();
        }
    }

    public void updateDisplayNO5Row(boolean needShow) {
        mHotSearchView.updateDisplayNO5Row(needShow);
    }

    /**
     * Implemented by the owner: isAnimationEnd gates key, focus and exit handling, updateUI runs
     * on each title click, and exitRankingList runs when leaving the titles.
     */
    public interface SearchRankingListener {

        boolean isAnimationEnd();

        void updateUI();

        void exitRankingList();

    }
}
