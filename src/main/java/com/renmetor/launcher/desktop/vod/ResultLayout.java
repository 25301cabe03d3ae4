/*
 * Hosts the ranking grid for one ranking type and shows either the grid or a loading placeholder,
 * depending on whether RankingListManager has entries for that type. The type comes from the first
 * styled attribute or from loadListView. Becoming shown schedules a message one second later; it
 * registers this layout as a manager listener and reloads the list. Becoming hidden cancels that
 * message and unregisters. An empty list starts UpdateService with a type-specific action at most
 * once per 100 seconds, and clicking a cell opens a DetailPopupWindow for it.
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

public class ResultLayout extends LinearLayout implements Handler.Callback, AdapterView.OnItemClickListener,
        PopupWindow.OnDismissListener, RankingListManager.RankingListChangeListener {
    private RankingListResultGridView mRankingListResultGridView;

    private final String TAG = ResultLayout.class.getSimpleName();

    private ReportLogUtil mReportLogUtil;
    /**
     * Set when an update request is sent; MSG_UPDATE_REQUEST_FLAG clears it 100 seconds later, so
     * an empty list causes at most one request per interval.
     */
    private boolean mHasRquest = false;

    /**
     * Message that clears mHasRquest in handleMessage.
     */
    private final int MSG_UPDATE_REQUEST_FLAG = 1;

    /**
     * Message that registers the listener and reloads the list after the layout becomes shown.
     */
    private final int MSG_UPDATE_RANK_LIST = 2;

    private Context mContext;

    private LinearLayout mEmptyView;
    private RankingListAdapter mRankingListAdapter;
    private RelativeLayout mEmptyImageContainer;
    private TextView mEmptyText;

    /**
     * Ranking type that selects the merged list from the manager and the update action sent when
     * that list is empty.
     */
    private int mType = 0;

    public ResultLayout(Context context) {
        this(context, null);
    }

    public ResultLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ResultLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.ResultLayout, defStyle, 0);
        // Index 0 of the ResultLayout styleable; type 0 when the attribute is absent.
        mType = arr.getInt(0, 0);
        arr.recycle();
        init();
    }

    private void init() {
        // The layout is inflated into this view, so the grid and the empty views are found as its
        // children right after.
        LayoutInflater.from(getContext()).inflate(R.layout.quanshipin_ranking_list_item, this);
        mRankingListResultGridView = (RankingListResultGridView) findViewById(R.id.search_result_list);
        mRankingListResultGridView.setType(mType);
        mRankingListResultGridView.setOnItemClickListener(this);

        mReportLogUtil = ReportLogUtil.getInstance(getContext());
        mEmptyView = (LinearLayout) findViewById(R.id.ranking_list_empty_layout);
        mEmptyImageContainer = (RelativeLayout) findViewById(R.id.empyt_image_container);
        mEmptyText = (TextView) findViewById(R.id.request_empty_text);
    }

    public void setMoveListener(MoveListener listener) {
        mRankingListResultGridView.setMoveListener(listener);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // isShown needs this view and every ancestor to be visible, so a visibility change
        // anywhere above can trigger the reload. Removing before sending keeps at most one reload
        // pending.
        if (isShown()) {
            mHandler.removeMessages(MSG_UPDATE_RANK_LIST);
            mHandler.sendEmptyMessageDelayed(MSG_UPDATE_RANK_LIST, 1 * 1000);
        } else {
            mHandler.removeMessages(MSG_UPDATE_RANK_LIST);
            // A hidden layout stops receiving ranking changes; it registers again only through
            // MSG_UPDATE_RANK_LIST.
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

    public void loadListView(int type) {
        // Reloads only when the type changes or the grid has no children yet; repeat calls with
        // the same type on a populated grid do nothing.
        if (mType != type || mRankingListResultGridView.getChildCount() <= 0) {
            mType = type;
            mRankingListResultGridView.setType(mType);
            List<RankingSearchList.RankingSearchInfo> infos = RankingListManager.getInstance(getContext())
                    .getMergeList(mType);
            // One adapter is created and kept for every type; setType switches which type it
            // renders.
            if (mRankingListAdapter == null) {
                mRankingListAdapter = new RankingListAdapter(getContext(), mType);
                mRankingListResultGridView.setAdapter(mRankingListAdapter);
            }
            if (!infos.isEmpty()) {
                mEmptyImageContainer.removeAllViews();
                mEmptyText.setText("");
                mEmptyView.setVisibility(View.GONE);
                mRankingListResultGridView.setVisibility(View.VISIBLE);
                mRankingListAdapter.setType(mType);
                // The adapter is updated and redrawn only when the list differs from what it
                // already holds.
                if (!mRankingListAdapter.equalsList(infos)) {
                    mRankingListAdapter.setDataSource(infos);
                    mRankingListAdapter.notifyDataSetChanged();
                }
            } else {
                // An empty list swaps the grid for a spinner and a loading message. The data
                // request itself is sent from onRankingSearchChanged.
                mRankingListResultGridView.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.VISIBLE);
                ProgressBar progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyle);
                progressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.pb_load_data));
                mEmptyImageContainer.removeAllViews();
                mEmptyImageContainer.addView(progressBar);
                mEmptyText.setText(R.string.request_ranking_list);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MobclickAgent.onEvent(mContext, "shPosterClick");
        String infoString = "msgtype=tvaction&action=shPosterClick";
        mReportLogUtil.reportMsg(infoString);

        RankingSearchList.RankingSearchInfo info = mRankingListAdapter.getItem(position);
        SearchResult search = new SearchResult();
        SearchResult.Data data = search.new Data();
        data.src = info.src;
        data.aid = info.aid;
        data.dataType = 1;
        data.poster20 = info.poster20;
        data.categoryName = info.categoryName;
        // Only the three listed category names map to codes 1, 2 and 5; any other name, or null,
        // leaves data.category unset.
        if (info.categoryName != null) {
            if (info.categoryName.equals("电影")) {
                data.category = "1";
            } else if (info.categoryName.equals("电视剧")) {
                data.category = "2";
            } else if (info.categoryName.equals("动漫")) {
                data.category = "5";
            }
        }
        DetailPopupWindow detailPopupWindow = DetailPopupWindow.getInstace(mContext, this.getRootView());
        detailPopupWindow.setData(data);
        detailPopupWindow.showWindow(this);
    }

    @Override
    public void onRankingSearchChanged(int type) {
        Logx.d(TAG, "onRankingSearchChanged(" + type + ")");
        // Notifications for other ranking types are ignored.
        if (type == mType) {
            List<RankingSearchList.RankingSearchInfo> infos = RankingListManager.getInstance(getContext())
                    .getMergeList(mType);
            if (mRankingListAdapter == null) {
                mRankingListAdapter = new RankingListAdapter(getContext(), mType);
                mRankingListResultGridView.setAdapter(mRankingListAdapter);
            }
            // The check and the handoff to the adapter run while holding the lock of the list
            // returned by the manager.
            synchronized (infos) {
                if (!infos.isEmpty()) {
                    mEmptyView.setVisibility(View.GONE);
                    mRankingListResultGridView.setVisibility(View.VISIBLE);
                    if (!mRankingListAdapter.equalsList(infos)) {
                        mRankingListAdapter.setDataSource(infos);
                        mRankingListAdapter.notifyDataSetChanged();
                    }
                } else {
                    Logx.d(TAG, "send command to request ranking list, the ranking type is: " + type + " has request: "
                            + mHasRquest);
                    if (!mHasRquest) {
                        mHasRquest = true;
                        Intent intent = null;
                        // Types 0 to 4 each have their own action; every other type falls through
                        // to the last one.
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
                        // The explicit class sends the action straight to UpdateService.
                        intent.setClass(mContext, UpdateService.class);
                        mContext.startService(intent);
                        // Allow a new request once this delay has passed
                        mHandler.sendEmptyMessageDelayed(MSG_UPDATE_REQUEST_FLAG, 100 * 1000);
                    }
                }
            }
        }
    }

    @Override
    public void setOnHoverListener(OnHoverListener l) {
        // The hover listener is set on both the grid and this layout, so hovering over either
        // reaches it.
        mRankingListResultGridView.setOnHoverListener(l);
        super.setOnHoverListener(l);
    }

    public void setListener(RankingListResultGridView.SelectionChangedListener listener) {
        mRankingListResultGridView.setListener(listener);

    }

    public void resetSelection() {
        mRankingListResultGridView.resetSelection();
        // Scrolls back toward the top and selects item 0. The grid's remembered position is also
        // cleared, so the next focus gain starts at item 0 too.
        mRankingListResultGridView.smoothScrollToPositionFromTop(1, 0);
        mRankingListResultGridView.setSelection(0);
    }

    public void updateDisplayNO5Row(boolean canDisplay) {
        if (mRankingListAdapter != null) {
            mRankingListAdapter.updateDisplayNO5Row(canDisplay);
        }
    }

    /**
     * Messages are delivered to handleMessage, since this layout is passed as the handler's
     * callback.
     */
    final WeakHandler mHandler = new WeakHandler(this);

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        case MSG_UPDATE_REQUEST_FLAG:
            mHasRquest = false;
            break;
        case MSG_UPDATE_RANK_LIST:
            // Registering first means later manager changes also arrive; the direct call loads
            // whatever list is already there.
            registerObserver();
            onRankingSearchChanged(mType);
            break;
        }
        return false;
    }

    /**
     * Unlike onRankingSearchChanged, this does not hand new data to the adapter; it only reapplies
     * the type and redraws. It does nothing when the list is empty or no adapter exists yet.
     */
    public void refresh() {
        List<RankingSearchList.RankingSearchInfo> infos = RankingListManager.getInstance(getContext())
                .getMergeList(mType);
        if (!infos.isEmpty() && mRankingListAdapter != null && mRankingListResultGridView != null) {
            mRankingListResultGridView.setVisibility(View.VISIBLE);
            mRankingListAdapter.setType(mType);
            mRankingListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDismiss() {
        // Closing a popup that uses this layout as its dismiss listener redraws the grid with the
        // current list.
        refresh();
    }

    /**
     * Called by the grid when the user pulls down more than 200 px while it is scrolled to the
     * top.
     */
    public interface MoveListener {
        public void move();
    }
}
