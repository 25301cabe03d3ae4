/*
 * Shows a ranking list for one numeric type in a grid, or a spinner with loading text while the
 * merged list from RankingListManager is empty. When the view becomes shown, a delayed handler
 * message registers it as a RankingListManager listener and refreshes the list; when it is hidden,
 * the pending message is dropped and the listener is unregistered. Change callbacks for the
 * current type either copy a non-empty list into the adapter or, if the list is empty, start
 * UpdateService with an action chosen by type. A flag blocks repeat requests until a second
 * handler message clears it 100 seconds later. Item clicks send analytics and open a shared detail
 * popup built from the clicked entry, and popup dismissal re-notifies the adapter.
 */
package com.renmetor.launcher.desktop.vod;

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

import com.badoo.mobile.util.WeakHandler;
import com.renmetor.launcher.R;
import com.renmetor.launcher.service.UpdateService;
import com.renmetor.lib.alibs.letv.ReportLogUtil;
import com.renmetor.lib.vod.RankingListManager;
import com.renmetor.lib.vod.RankingSearchList;
import com.renmetor.lib.vod.SearchResult;
import com.umeng.analytics.MobclickAgent;
import com.altetro.alibs.debug.Logx;

import java.util.List;

public class SearchRankingView
    extends LinearLayout
    implements Handler.Callback, AdapterView.OnItemClickListener,
    PopupWindow.OnDismissListener, RankingListManager.RankingListChangeListener {

    private final String TAG = SearchRankingView.class.getSimpleName();

    private RankingListAdapter mRankingListAdapter;
    private SearchResultGrid mRankingListGridView;
    private RelativeLayout mEmptyImageContainer;
    private LinearLayout mEmptyView;
    private TextView mEmptyText;
    /**
     * True while an update request is outstanding, so onRankingSearchChanged sends no second
     * UpdateService intent until MSG_UPDATE_REQUEST_FLAG clears it.
     */
    private boolean mHasRquest = false;
    private final int MSG_UPDATE_REQUEST_FLAG = 1;
    private final int MSG_UPDATE_RANK_LIST = 2;
    /**
     * Ranking type taken from the view's styled attributes; onRankingSearchChanged maps 0 to 4 to
     * specific update actions and any other value to the last action.
     */
    private int mType = 0;
    private Context mContext;
    private ReportLogUtil mReportLogUtil;

    public SearchRankingView(Context context) {
        this(context, null);
    }

    public SearchRankingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchRankingView(Context context, AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SearchRankingView,
                defStyle, 0);
        // Reads the first attribute of the SearchRankingView styleable by index, defaulting to
        // type 0 when it is absent.
        mType = a.getInt(0, 0);
        a.recycle();
        // Runs after mType is read so that the grid receives the configured type.
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.rank_content, this);
        mRankingListGridView = (SearchResultGrid) findViewById(R.id.ranking_jbt_grid_view);
        mRankingListGridView.setType(mType);
        mRankingListGridView.setOnItemClickListener(this);
        mReportLogUtil = ReportLogUtil.getInstance(getContext());
        mEmptyView = (LinearLayout)findViewById(R.id.empty_view);
        mEmptyImageContainer = (RelativeLayout)findViewById(R.id.empty_container);
        mEmptyText = (TextView)findViewById(R.id.empty_text);
    }

    public interface MoveListener {
        public void move();
    }

    public void setMoveListener(MoveListener listener) {
        mRankingListGridView.setMoveListener(listener);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (isShown()) {
            // Re-register and refresh the list shortly after the view is shown again.
            mHandler.removeMessages(MSG_UPDATE_RANK_LIST);
            // Removing first leaves only one pending refresh, so repeated visibility changes
            // within the 1000 ms delay collapse into a single register-and-refresh.
            mHandler.sendEmptyMessageDelayed(MSG_UPDATE_RANK_LIST, 1000);
        } else {
            mHandler.removeMessages(MSG_UPDATE_RANK_LIST);
            // While hidden the view gets no ranking callbacks; they resume only after it is shown
            // again and the delayed message arrives.
            unregisterObserver();
        }
    }

    private void registerObserver() {
        Logx.d(TAG, "register Observer");
        RankingListManager.getInstance(getContext()).registerListener(this);
    }

    private void unregisterObserver() {
        Logx.d(TAG, "remove Observer");
        RankingListManager.getInstance(getContext()).unregisterListener(this);
    }

    /**
     * Returns early when the type is unchanged and the grid already has children; for example, a
     * second loadListView(1) on a filled type-1 grid does nothing.
     */
    public void loadListView(int type) {
        if (mType == type && mRankingListGridView.getChildCount() >0) {
            return;
        }
        mType = type;
        mRankingListGridView.setType(mType);
        List<RankingSearchList.RankingSearchInfo> rankList = RankingListManager.getInstance(getContext())
                .getMergeList(mType);
        // The adapter is created once and reused; later calls with another type only call setType
        // on it.
        if (mRankingListAdapter == null) {
            mRankingListAdapter = new RankingListAdapter(getContext(), mType);
            mRankingListGridView.setAdapter(mRankingListAdapter);
        }
        if (!rankList.isEmpty()) {
            mEmptyImageContainer.removeAllViews();
            mEmptyText.setText("");
            mEmptyView.setVisibility(View.GONE);
            mRankingListGridView.setVisibility(View.VISIBLE);
            mRankingListAdapter.setType(mType);
            // Skips replacing the data and notifying when the adapter already holds an equal list,
            // which avoids a needless grid rebuild.
            if (!mRankingListAdapter.equalsList(rankList)) {
                mRankingListAdapter.setDataSource(rankList);
                mRankingListAdapter.notifyDataSetChanged();
            }
        } else {
            mRankingListGridView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
            // A new spinner is built on each empty load; the container is cleared first so that
            // only one spinner is shown.
            ProgressBar progressBar =
                new ProgressBar(getContext(), null, android.R.attr.progressBarStyle);
            progressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_circle));
            mEmptyImageContainer.removeAllViews();
            mEmptyImageContainer.addView(progressBar);
            mEmptyText.setText(R.string.search_loading);
        }
    }
    
    
    /**
     * Event id shared by the analytics event and the report-log message below.
     */
    private class ReportMessage {
        public static final String ClickPoster = "shPosterClick";
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MobclickAgent.onEvent(mContext, ReportMessage.ClickPoster);
        String reportMessage = "msgtype=tvaction&action=shPosterClick";
        mReportLogUtil.reportMsg(reportMessage);
        RankingSearchList.RankingSearchInfo info = mRankingListAdapter.getItem(position);

        // Data is an inner class of SearchResult, so an enclosing SearchResult instance is needed
        // to create it.
        SearchResult result = new SearchResult();
        SearchResult.Data data = result.new Data();
        data.src = info.src;
        data.aid = info.aid;
        data.dataType = 1;
        data.poster20 = info.poster20;
        data.categoryName = info.categoryName;
        // Only three exact category names set a category code; any other name, or a null name,
        // leaves category unset.
        if (info.categoryName != null) {
            if (info.categoryName.equals("\u7535\u5f71")) {
                data.category = "1";
            } else if (info.categoryName.equals("\u7535\u89c6\u5267")) {
                data.category = "2";
            } else if (info.categoryName.equals("\u52a8\u6f2b")) {
                data.category = "5";
            }
        }
        // The popup comes from a shared instance tied to this view's root and is shown anchored on
        // this view.
        DetailPopupWindow dpw = DetailPopupWindow.getInstace(mContext, getRootView());
        dpw.setData(data);
        dpw.showWindow(SearchRankingView.this);
    }

    @Override
    public void onRankingSearchChanged(int type) {
        Logx.d(TAG, "onRankingSearchChanged(" + type + ")");
        if (type == mType) {
            List<RankingSearchList.RankingSearchInfo> rankList = RankingListManager.getInstance(getContext())
                    .getMergeList(mType);
            if (mRankingListAdapter == null) {
                mRankingListAdapter = new RankingListAdapter(getContext(), mType);
                mRankingListGridView.setAdapter(mRankingListAdapter);
            }
            // Holds the returned list's monitor while the list is checked and handed to the
            // adapter.
            synchronized (rankList) {
                if (rankList.isEmpty()) {
                    Logx.d(TAG, "send command to request ranking list, "
                            + "the ranking type is: " + type + " has request: " + mHasRquest);
                    // Only the first empty callback sends a request; for example, three empty
                    // callbacks within 100 s send one intent and then only log.
                    if (!mHasRquest) {
                        mHasRquest = true;
                        Intent intent;
                        if (type == 0) {
                            intent = new Intent("qsp.intent.action.UPDATE_HOT");
                        } else if (type == 1) {
                            intent = new Intent("qsp.intent.action.UPDATE_MOVIE");
                        } else if (type == 2) {
                            intent = new Intent("qsp.intent.action.UPDATE_SOAP_OPERA");
                        } else if (type == 3) {
                            intent = new Intent("qsp.intent.action.UPDATE_ANIME");
                        } else if (type == 4) {
                            intent = new Intent("qsp.intent.action.UPDATE_VARIETY");
                        } else {
                            intent = new Intent("qsp.intent.action.UPDATE_YOU_LIKE");
                        }
                        // Setting the class makes the intent explicit, so the action is delivered
                        // to UpdateService.
                        intent.setClass(mContext, UpdateService.class);
                        mContext.startService(intent);
                        // 100 * 1000 ms = 100 s, after which handleMessage clears the flag and a
                        // later empty callback may request again.
                        mHandler.sendEmptyMessageDelayed(MSG_UPDATE_REQUEST_FLAG,
                                100 * 1000L);
                    }
                } else {
                    // Only the visibility is switched here; the spinner and loading text stay
                    // inside the hidden empty view.
                    mEmptyView.setVisibility(View.GONE);
                    mRankingListGridView.setVisibility(View.VISIBLE);
                    if (!mRankingListAdapter.equalsList(rankList)) {
                        mRankingListAdapter.setDataSource(rankList);
                        mRankingListAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Override
    public void setOnHoverListener(OnHoverListener l) {
        // The hover listener is forwarded to the inner grid as well as to this layout.
        mRankingListGridView.setOnHoverListener(l);
        super.setOnHoverListener(l);
    }

    public void setListener(SearchResultGrid.SelectionChangedListener l) {
        mRankingListGridView.setListener(l);
    }

    public void resetSelection() {
        mRankingListGridView.resetSelection();
        // Clears the grid's remembered selection, scrolls back toward the top and selects item 0.
        mRankingListGridView.smoothScrollToPositionFromTop(1, 0);
        mRankingListGridView.setSelection(0);
    }

    public void updateDisplayNO5Row(boolean displayNO5Row) {
        // Before the first load has created the adapter, the setting is dropped.
        if (mRankingListAdapter != null) {
            mRankingListAdapter.updateDisplayNO5Row(displayNO5Row);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_UPDATE_REQUEST_FLAG:
                mHasRquest = false;
                break;
            case MSG_UPDATE_RANK_LIST:
                registerObserver();
                onRankingSearchChanged(mType);
                break;
        }
        // Returns false after handling either message.
        return false;
    }
    
    /**
     * A WeakHandler that routes messages to handleMessage on this view.
     */
    final WeakHandler mHandler = new WeakHandler(this);

    /**
     * Only re-notifies the adapter with the current type and does not replace its data; it does
     * nothing when the list is empty or the adapter does not exist yet.
     */
    public void refresh() {
        List<RankingSearchList.RankingSearchInfo> rankList = RankingListManager.getInstance(getContext())
                .getMergeList(mType);
        if (!rankList.isEmpty() && mRankingListAdapter !=null && mRankingListGridView != null) {
            mRankingListGridView.setVisibility(View.VISIBLE);
            mRankingListAdapter.setType(mType);
            mRankingListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDismiss() {
        refresh();
    }
}
