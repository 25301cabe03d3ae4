/*
 * Search result panel that binds a ResultGridView to a SearchResultAdapter and uses a container as
 * the grid's empty view to show search status. startSearch clears old results and checks
 * connectivity, then filters the keyword through IMEUtil before asking the shared SearchManager to
 * search. Results and status changes come back through the observer methods once registerObserver
 * has added this view. Incoming results are filtered, passed to the adapter and reported through
 * the OnSearchFinish callback. onSearchStatusChanged turns numeric status codes into an image or
 * progress bar plus a text. Clicking an item opens its detail popup and sends an analytics event.
 */
package com.renmetor.launcher.desktop.vod;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renmetor.launcher.R;
import com.renmetor.launcher.desktop.OnSearchFinish;
import com.renmetor.lib.alibs.letv.ReportLogUtil;
import com.renmetor.lib.alibs.systemservice.ConnectivityUtil;
import com.renmetor.lib.alibs.systemservice.IMEUtil;
import com.renmetor.lib.vod.SearchManager;
import com.umeng.analytics.MobclickAgent;
import com.altetro.alibs.debug.Logx;
import com.altetro.video.search.SearchJson;

import java.util.ArrayList;
import java.util.List;

/**
 * 点播搜索结果布局
 */
public class SearchResultLayout extends LinearLayout implements AdapterView.OnItemClickListener,
    PopupWindow.OnDismissListener, SearchManager.OnSearchResultChangedListener,
    SearchManager.OnSearchStatusChangedListener {

    private final String TAG = SearchResultLayout.class.getSimpleName();
    private Dialog mGlobalSearchDialog;
    private TextView mEmptyText;
    private SearchResultAdapter mSearchResultAdapter;
    private ResultGridView mSearchResultGridView;
    private RelativeLayout mEmptyImageContainer;
    private OnSearchFinish mCallback;
    /**
     * Maximum result count, read from resources and passed to every search call.
     */
    private int mPageSize;
    private Context mContext;
    private ReportLogUtil mReportLogUtil;

    public SearchResultLayout(Context context) {
        this(context, null);
    }


    public SearchResultLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchResultLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        init();
        mReportLogUtil = ReportLogUtil.getInstance(context);
    }

    private void init() {
        mPageSize = getResources().getInteger(R.integer.vod_local_search_limit_count);
        LayoutInflater.from(getContext()).inflate(R.layout.vod_search_result_layout, this);
        mEmptyImageContainer = (RelativeLayout)findViewById(R.id.vod_search_result_empty_view);
        mEmptyText = (TextView)findViewById(R.id.vod_search_result_tips_text);

        // 初始化搜索结果界面
        mSearchResultAdapter = new SearchResultAdapter(getContext());
        mSearchResultGridView = (ResultGridView)findViewById(R.id.vod_result_gridview);
        mSearchResultGridView.setAdapter(mSearchResultAdapter);
        mSearchResultGridView.setOnItemClickListener(this);
        // The container is the grid's empty view, so the status content that onSearchStatusChanged
        // places in it is visible only while the adapter has no items.
        mSearchResultGridView.setEmptyView(mEmptyImageContainer);

    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    public void registerObserver() {
        Logx.d(TAG, "register Observer");
        // Adds this view to both observer lists of the shared manager; unregisterObserver removes
        // it from both.
        SearchManager.getInstance(getContext()).addSearchResultObserver(this);
        SearchManager.getInstance(getContext()).addSearchStatusObserver(this);
    }

    public void setSelectionChangedListener(ResultGridView.SelectionChangedListener listener) {
        // Forwarded to the grid, which reports focus changes and upward exits through it.
        if (mSearchResultGridView != null) {
            mSearchResultGridView.setListener(listener);
        }
    }

    public void unregisterObserver() {
        Logx.d(TAG, "remove Observer");
        SearchManager.getInstance(getContext()).removeSearchResultObserver(this);
        SearchManager.getInstance(getContext()).removeSearchStatusObserver(this);
    }

    /**
     * 执行搜索
     * @param keywords
     * @param callback
     */
    public void startSearch(String keywords, OnSearchFinish callback) {
        mCallback = callback;
        // Old results and running tasks are dropped first, so even an offline or empty request
        // leaves an empty grid.
        clearResults();
        // Being offline takes precedence over the keyword: status 3 is shown without searching. An
        // empty keyword while online only clears, with no status change.
        if (!ConnectivityUtil.isConnected(getContext())) {
            // network off
            onSearchStatusChanged(3);
        } else if (!TextUtils.isEmpty(keywords)) {
            String newVaule = IMEUtil.filterString(keywords);
            Logx.d(TAG, "search : " + newVaule);
            // Keywords that filter down to nothing show status 4, which blanks the status area.
            // Otherwise status 1 shows the spinner until results or another status arrive.
            if (TextUtils.isEmpty(newVaule)) {
                SearchManager.getInstance(getContext()).cancelAllTasks();
                // no keyword
                onSearchStatusChanged(4);
            } else {
                // searching
                onSearchStatusChanged(1);
                SearchManager.getInstance(getContext()).search(newVaule, mPageSize);
            }
        }
    }

    public void clearResults() {
        SearchManager.getInstance(getContext()).cancelAllTasks();
        mSearchResultAdapter.clearView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only grid clicks on an existing item open the detail popup, but the analytics event and
        // log report below are sent for every click.
        if (parent == mSearchResultGridView) {
            SearchJson.Data item = mSearchResultAdapter.getItem(position);
            if (item != null) {
                DetailPopupWindow dpw = DetailPopupWindow.getInstace(mContext, getRootView());
                dpw.setData(item);
                dpw.showWindow(this);

                if (mGlobalSearchDialog != null) {
                    mGlobalSearchDialog.dismiss();
                }
            }
        }
        MobclickAgent.onEvent(mContext, "shPosterClick");
        String msg = "msgtype=tvaction&action=shPosterClick";
        mReportLogUtil.reportMsg(msg);
    }


    @Override
    public void OnSearchResultChanged(SearchJson searchJson) {
        Logx.d(TAG, "new result : " + (searchJson == null));
        if (searchJson != null) {
            // Status -1 shows the failure message and returns before updateSearchStatus, so the
            // empty-result message does not replace it.
            if (searchJson.status == -1) {
                // search failed
                onSearchStatusChanged(5);
                return;
            } else {
                // New results restart the grid's remembered focus at the first item.
                mSearchResultGridView.resetSelection();

                // if data is pay video type, we should filter it when result is
                // net search result
                if (searchJson.data_list != null && searchJson.data_list.size() > 0) {

                    // Entries to drop are collected first and removed afterwards, so the index
                    // loop does not skip entries. An entry is dropped when its videoType is set
                    // and not "1", or when its pushFlag contains "5" and its payPlatform has a
                    // non-empty tv value. All other entries stay.
                    List<SearchJson.Data> tempList = new ArrayList<SearchJson.Data>();
                    int size = searchJson.data_list.size();

                    for (int i = 0; i < size; i++) {

                        SearchJson.Data data = searchJson.data_list.get(i);

                        if (data.videoType != null && !data.videoType.equals("1")) {
                            tempList.add(data);
                            continue;
                        }

                        if (data.pushFlag != null && data.pushFlag.contains("5")) {
                            if (data.payPlatform != null && !TextUtils.isEmpty(data.payPlatform.tv)) {
                                tempList.add(data);
                            }
                            continue;
                        }
                    }

                    if (tempList.size() > 0) {
                        for (int i = 0; i < tempList.size(); i++) {
                            searchJson.data_list.remove(tempList.get(i));
                        }
                    }
                }

                // The filtered result replaces the adapter's network data and triggers a merge and
                // redraw.
                mSearchResultAdapter.setNetSearchResult(searchJson);

                if (mCallback != null) {
                    mCallback.onSearchFinish();
                }
            }
        }
        // Also reached for a null result, where it only re-checks for the empty state.
        updateSearchStatus();
    }

    private void updateSearchStatus() {
        // The empty-result status is shown only after every manager task has finished, so a
        // pending task keeps the current status.
        if (mSearchResultAdapter.getCount() <= 0 && SearchManager.getInstance(getContext()).isAllTaskDone()) {
            // empty result
            onSearchStatusChanged(2);
        }
    }

    @Override
    public void onSearchStatusChanged(int searchStatusType) {
        Logx.d(TAG, "onSearchStatusChanged(" + searchStatusType + ")");
        // A new ImageView is built on every call but added only for the statuses that show an
        // image. The container is cleared before anything is added, so only one indicator shows.
        ImageView imageView = new ImageView(getContext());
        switch (searchStatusType) {
        case 1: // searching
            // Status 1 shows an indeterminate progress bar using the app's loading drawable.
            ProgressBar pb = new ProgressBar(getContext(), null, android.R.attr.progressBarStyle);
            pb.setIndeterminateDrawable(getResources().getDrawable(R.drawable.search_loading));
            mEmptyImageContainer.removeAllViews();
            mEmptyImageContainer.addView(pb);
            mEmptyText.setText(R.string.vod_search_result_ing);
            break;
        case 2: // empty result
            imageView.setImageResource(R.drawable.no_result_tip);
            mEmptyImageContainer.removeAllViews();
            mEmptyImageContainer.addView(imageView);
            mEmptyText.setText(R.string.vod_search_result_empty);
            break;
        case 3: // network off
            imageView.setImageResource(R.drawable.no_result_tip);
            mEmptyImageContainer.removeAllViews();
            mEmptyImageContainer.addView(imageView);
            mEmptyText.setText(R.string.vod_net_off);
            break;
        case 4: // no keyword
            // No indicator and no text: the status area becomes blank.
            mEmptyImageContainer.removeAllViews();
            mEmptyText.setText("");
            break;
        case 5: // search failed
            imageView.setImageResource(R.drawable.no_result_tip);
            mEmptyImageContainer.removeAllViews();
            mEmptyImageContainer.addView(imageView);
            mEmptyText.setText(R.string.vod_search_result_fail);
            break;
        case 6:
            // Status 6 is re-checked against connectivity and shown as the network-off status when
            // offline.
            if (!ConnectivityUtil.isConnected(getContext())) {
                onSearchStatusChanged(3);
            } else {
                imageView.setImageResource(R.drawable.no_result_tip);
                mEmptyImageContainer.removeAllViews();
                mEmptyImageContainer.addView(imageView);
                mEmptyText.setText(R.string.vod_search_result_ime);
            }
            break;
        case 8: // connection failed
            imageView.setImageResource(R.drawable.no_result_tip);
            mEmptyImageContainer.removeAllViews();
            mEmptyImageContainer.addView(imageView);
            mEmptyText.setText(R.string.vod_connect_fail);
            break;
        default:
            // Any other code, 7 included, shows the tip image with a fixed text resource.
            imageView.setImageResource(R.drawable.no_result_tip);
            mEmptyImageContainer.removeAllViews();
            mEmptyImageContainer.addView(imageView);
            mEmptyText.setText(2131099968);
            break;
        }
    }

    @Override
    public void onDismiss() {
        // Notifies the adapter so the grid rebinds its items when the popup closes.
        if (mSearchResultAdapter != null) {
            mSearchResultAdapter.notifyDataSetChanged();
        }
    }
}
