/*
 * Shows one type of ranking list in a grid, or a loading placeholder while the list that
 * IdleTaskManager holds for that type is empty. Once the view is shown, a handler message one
 * second later registers it as a ranking listener and redraws it. Hiding or detaching cancels that
 * message and unregisters the view. If a redraw finds the list still empty, it starts an update
 * service for the type, and a shared flag blocks further starts for 100 seconds. Clicking an item
 * turns the ranking entry into a SearchResult.Data and opens it in the shared detail popup.
 */
package com.renmetor.launcher.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renmetor.launcher.R;
import com.renmetor.launcher.StyleableAttrs;
import com.renmetor.launcher.adapter.RankingListAdapter;
import com.renmetor.launcher.request.RankingRequestCallback;
import com.renmetor.launcher.manager.IdleTaskManager;
import com.renmetor.launcher.manager.RankingSearchListener;
import com.renmetor.launcher.model.RankingSearchList.RankingSearchInfo;
import com.renmetor.launcher.model.SearchResult;
import com.renmetor.launcher.util.LetvLog;
import com.renmetor.launcher.util.ReportLogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class SearchRankingView extends LinearLayout implements AdapterView.OnItemClickListener,
    PopupWindow.OnDismissListener, RankingRequestCallback, RankingSearchListener {

    private final String TAG = "SearchRankingView";

    private Context mContext;

    private RankingListAdapter mRankingListAdapter;
    private SearchResultGrid mRankingListGridView;
    private ReportLogUtil mReportLogUtil;

    private LinearLayout mEmptyView;
    private RelativeLayout mEmptyImageContainer;
    private TextView mEmptyText;

    /**
     * Set when an update service is started and cleared by MSG_UPDATE_REQUEST_FLAG 100 seconds
     * later. It is one flag for all types, so an empty list of any type cannot start another
     * service before then.
     */
    boolean mHasRquest = false;

    private final int MSG_UPDATE_REQUEST_FLAG = 1;
    private final int MSG_UPDATE_RANK_LIST = 2;

    /**
     * Ranking type. It selects which list IdleTaskManager returns and which update action
     * onRankingSearchChanged sends. It comes from a styled attribute and can be changed by
     * loadListView.
     */
    int mType = 0;

    public SearchRankingView(Context context) {
        this(context, null);
    }

    public SearchRankingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchRankingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        // attrs may be null when the one-argument constructor is used; mType then keeps the
        // default 0.
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.SearchRankingView, defStyle, 0);
        mType = a.getInt(0, 0);
        a.recycle();
        // init must run after mType is read, because it passes mType to the grid.
        init();
    }

    private void init() {
        // Inflating with this as the root attaches the layout's children to this view, so the
        // findViewById calls below can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.search_ranking_layout, this);
        mRankingListGridView = (SearchResultGrid) findViewById(R.id.search_seminar_ranking_view);
        mRankingListGridView.setType(mType);
        mRankingListGridView.setOnItemClickListener(this);
        mReportLogUtil = ReportLogUtil.getInstance(getContext());
        mEmptyView = (LinearLayout) findViewById(R.id.search_seminar_emptyview);
        mEmptyImageContainer = (RelativeLayout) findViewById(R.id.search_seminar_empty_image_container);
        mEmptyText = (TextView) findViewById(R.id.search_seminar_empty_text);
    }

    public interface MoveListener {
        void move();
    }

    public void setMoveListener(MoveListener listener) {
        mRankingListGridView.setMoveListener(listener);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // isShown also checks every ancestor. Removing the pending message before posting it again
        // means a burst of visibility changes leaves only one redraw, 1000 ms after the last
        // change.
        if (isShown()) {
            mHandler.removeMessages(MSG_UPDATE_RANK_LIST);
            mHandler.sendEmptyMessageDelayed(MSG_UPDATE_RANK_LIST, 1000);
        } else {
            mHandler.removeMessages(MSG_UPDATE_RANK_LIST);
            unregisterObserver();
        }
    }

    /**
     * Runs on the looper of the thread that builds the view. Both cases only change this view's
     * own state.
     */
    final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_UPDATE_REQUEST_FLAG:
                mHasRquest = false;
                break;
            case MSG_UPDATE_RANK_LIST:
                registerObserver();
                onRankingSearchChanged(mType);
                break;
            default:
                break;
            }
        }
    };

    final void registerObserver() {
        LetvLog.d(TAG, "register Observer");
        IdleTaskManager.getInstance(getContext()).addListener(this);
    }

    private void unregisterObserver() {
        LetvLog.d(TAG, "remove Observer");
        IdleTaskManager.getInstance(getContext()).removeListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling the delayed redraw keeps it from registering the listener again after detach.
        mHandler.removeMessages(MSG_UPDATE_RANK_LIST);
        unregisterObserver();
        super.onDetachedFromWindow();
    }

    /**
     * Does nothing if the type is unchanged and the grid already has child views. The adapter is
     * created once, with the first type, and later type changes reach it through setType. The
     * method relies on getRankingList returning a non-null list.
     */
    public void loadListView(int type) {
        if (mType != type || mRankingListGridView.getChildCount() <= 0) {
            this.mType = type;
            mRankingListGridView.setType(mType);
            List<RankingSearchInfo> list = IdleTaskManager.getInstance(getContext()).getRankingList(mType);
            if (mRankingListAdapter == null) {
                mRankingListAdapter = new RankingListAdapter(getContext(), mType);
                mRankingListGridView.setAdapter(mRankingListAdapter);
            }
            if (!list.isEmpty()) {
                // Clears the spinner and the wait text left by an earlier empty call, then swaps
                // the empty view out for the grid.
                mEmptyImageContainer.removeAllViews();
                mEmptyText.setText("");
                mEmptyView.setVisibility(View.GONE);
                mRankingListGridView.setVisibility(VISIBLE);
                mRankingListAdapter.setType(mType);
                // Setting data and notifying only when the list differs avoids a full redraw of
                // the grid for unchanged data.
                if (!mRankingListAdapter.hasSameData(list)) {
                    mRankingListAdapter.setData(list);
                    mRankingListAdapter.notifyDataSetChanged();
                }
            } else {
                mRankingListGridView.setVisibility(GONE);
                mEmptyView.setVisibility(VISIBLE);
                ProgressBar progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyle);
                progressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_large));
                // Removing views before adding the spinner keeps exactly one spinner even after
                // repeated empty calls. This method only shows the placeholder; the update service
                // is started from onRankingSearchChanged.
                mEmptyImageContainer.removeAllViews();
                mEmptyImageContainer.addView(progressBar);
                mEmptyText.setText(R.string.wait_load_data);
            }
        }
    }

    public void clearResults() {
        mRankingListAdapter.clear();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MobclickAgent.onEvent(mContext, "shPosterClick");
        mReportLogUtil.reportMsg("msgtype=tvaction&action=shPosterClick");
        // The position indexes the adapter's current data, so the click maps to the entry that was
        // drawn.
        RankingSearchInfo info = mRankingListAdapter.getRankingInfo(position);
        SearchResult.Data resultEquivalent = new SearchResult().new Data();
        resultEquivalent.src = info.src;
        resultEquivalent.aid = info.aid;
        resultEquivalent.dataType = 1;
        resultEquivalent.poster20 = info.poster20;
        resultEquivalent.categoryName = info.categoryName;
        // Only three category names are mapped, to the codes "1", "2" and "5". Any other name, or
        // null, leaves category unset.
        if (info.categoryName != null) {
            if (info.categoryName.equals("电影")) {
                resultEquivalent.category = "1";
            } else if (info.categoryName.equals("电视剧")) {
                resultEquivalent.category = "2";
            } else if (info.categoryName.equals("动漫")) {
                resultEquivalent.category = "5";
            }
        }
        // The popup is fetched from getInstace with the root view and is anchored to this view.
        DetailPopupWindow popupWindow = DetailPopupWindow.getInstace(mContext, getRootView());
        popupWindow.setData(resultEquivalent);
        popupWindow.showWindow(this);
    }

    @Override
    public void onRankingSearchChanged(int type) {
        // Changes to other types are ignored, so one manager can notify views that each show a
        // different type.
        if (type == mType) {
            List<RankingSearchInfo> list = IdleTaskManager.getInstance(getContext()).getRankingList(mType);
            if (mRankingListAdapter == null) {
                mRankingListAdapter = new RankingListAdapter(getContext(), mType);
                mRankingListGridView.setAdapter(mRankingListAdapter);
            }
            // Holding the list's lock while it is checked and copied keeps it from changing under
            // other code that locks the same list.
            synchronized (list) {
                if (!list.isEmpty()) {
                    // Unlike loadListView, this hides the empty view but leaves the spinner and
                    // text in place. loadListView clears them on its next non-empty call.
                    mEmptyView.setVisibility(View.GONE);
                    mRankingListGridView.setVisibility(VISIBLE);
                    if (!mRankingListAdapter.hasSameData(list)) {
                        mRankingListAdapter.setData(list);
                        mRankingListAdapter.notifyDataSetChanged();
                    }
                } else {
                    LetvLog.d(TAG, "send command to request ranking list, the ranking type is: " + type + " has request: " + mHasRquest);
                    if (!mHasRquest) {
                        mHasRquest = true;
                        Intent intent = null;
                        // Types 0 to 4 each have their own action; any other value, including
                        // negatives, uses the last one. For example, type 3 starts the anime
                        // ranking action.
                        if (type == 0) {
                            intent = new Intent("com.renmetor.action.autoupdate.hotsearch");
                        } else if (type == 1) {
                            intent = new Intent("com.renmetor.action.autoupdate.movieranking");
                        } else if (type == 2) {
                            intent = new Intent("com.renmetor.action.autoupdate.soapoperaranking");
                        } else if (type == 3) {
                            intent = new Intent("com.renmetor.action.autoupdate.animeranking");
                        } else if (type == 4) {
                            intent = new Intent("com.renmetor.action.autoupdate.varietyranking");
                        } else {
                            intent = new Intent("com.renmetor.action.autoupdate.youlikeranking");
                        }
                        mContext.startService(intent);
                        // 1000 * 100 ms is 100 seconds. The flag stays set for that long even if
                        // the list arrives sooner.
                        mHandler.sendEmptyMessageDelayed(MSG_UPDATE_REQUEST_FLAG, 1000 * 100);
                    }
                }
            }
        }
    }

    @Override
    public void setOnHoverListener(OnHoverListener l) {
        mRankingListGridView.setOnHoverListener(l);
        super.setOnHoverListener(l);
    }

    public void setListener(SearchResultGrid.SelectionChangedListener l) {
        mRankingListGridView.setListener(l);
    }

    /**
     * Resets the position the grid restores on its next focus gain to 0, then scrolls back to the
     * top and selects item 0.
     */
    public void resetSelection() {
        mRankingListGridView.resetSelection();
        mRankingListGridView.smoothScrollToPositionFromTop(1, 0);
        mRankingListGridView.setSelection(0);
    }

    public void updateDisplayNO5Row(boolean displayNO5Row) {
        // Has no effect before an adapter exists, that is, before the first loadListView or
        // ranking change.
        if (mRankingListAdapter != null) {
            mRankingListAdapter.setDisplayNO5Row(displayNO5Row);
        }
    }

    /**
     * The four RankingRequestCallback methods do nothing. The view changes only through
     * loadListView, onRankingSearchChanged and refresh.
     */
    @Override
    public void onStart(int requestType) {

    }

    @Override
    public void onSuccess(int requestType, String url, Object nativeData) {

    }

    @Override
    public void onError(int requestType, int errorCode) {

    }

    @Override
    public void onCancel(int requestType) {

    }

    public void refresh() {
        // Returns early while the list is empty or the adapter has not been created, so the
        // placeholder stays as it is.
        if (IdleTaskManager.getInstance(getContext()).getRankingList(mType).isEmpty() || mRankingListAdapter == null
            || mRankingListGridView == null) {
            return;
        }
        // Shows the grid again and redraws the adapter's current data with the current type,
        // without loading a new list.
        mRankingListGridView.setVisibility(VISIBLE);
        mRankingListAdapter.setType(mType);
        mRankingListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDismiss() {
        refresh();
    }
}
