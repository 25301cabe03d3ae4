/*
 * Hosts a search result grid backed by SearchAdapter, plus an empty-state area that shows a
 * spinner, an icon or a message depending on the search status. startSearch clears old results,
 * checks connectivity, filters the key and asks SearchManager to search. Results come back through
 * OnSearchResultChanged, which strips some entries before handing them to the adapter. Results and
 * status changes arrive only after registerObserver, and unregisterObserver removes both
 * listeners. Clicking a result opens a detail popup and reports the click.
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
import com.renmetor.lib.alibs.letv.ReportLogUtil;
import com.renmetor.lib.alibs.systemservice.ConnectivityUtil;
import com.renmetor.lib.alibs.systemservice.IMEUtil;
import com.renmetor.lib.vod.SearchManager;
import com.renmetor.lib.vod.SearchResult;
import com.umeng.analytics.MobclickAgent;
import com.altetro.alibs.debug.Logx;

import java.util.ArrayList;
import java.util.List;

public class SearchGridView extends LinearLayout implements AdapterView.OnItemClickListener, PopupWindow.OnDismissListener, SearchManager.OnSearchResultChangedListener, SearchManager.OnSearchStatusChangedListener {
    private final String TAG = "SearchGridView";
    private SearchResultGrid mSearchGridView;
    private LinearLayout mEmptyView;
    private RelativeLayout mEmptyImageContainer;
    private TextView mEmptyText;
    private SearchAdapter mSearchAdapter;
    private Dialog mGlobalSearchDialog;
    /**
     * Number of results requested per search, read from resources.
     */
    private int mPageSize;
    /**
     * Position of the last clicked result; it is -1 until the first click.
     */
    private int mSelectedPosition = -1;
    private Context mContext;
    private ReportLogUtil mReportLogUtil;

    public SearchGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchGridView(Context context) {
        this(context, null);
    }

    public SearchGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
        mReportLogUtil = ReportLogUtil.getInstance(context);
    }

    private void init() {
        mPageSize = getResources().getInteger(R.integer.search_page_size);
        LayoutInflater.from(getContext()).inflate(R.layout.search_grid_view, this);
        mSearchGridView = (SearchResultGrid) findViewById(R.id.search_list);
        mEmptyView = (LinearLayout) findViewById(R.id.empty_view);
        mEmptyImageContainer = (RelativeLayout) findViewById(R.id.image_container);
        mEmptyText = (TextView) findViewById(R.id.empty_text);

        mSearchAdapter = new SearchAdapter(getContext());
        mSearchGridView.setAdapter(mSearchAdapter);
        mSearchGridView.setOnItemClickListener(this);
        // The image container is the grid's empty view, so status icons and spinners show whenever
        // the adapter has no items.
        mSearchGridView.setEmptyView(mEmptyImageContainer);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    public void registerObserver() {
        Logx.d(TAG, "register Observer");
        SearchManager.getInstance(getContext()).addSearchResultObserver(this);
        SearchManager.getInstance(getContext()).addSearchStatusObserver(this);
    }

    public void setSelectionChangedListener(SearchResultGrid.SelectionChangedListener listener) {
        if (mSearchGridView != null) {
            mSearchGridView.setListener(listener);
        }
    }

    public void unregisterObserver() {
        Logx.d(TAG, "remove Observer");
        SearchManager.getInstance(getContext()).removeSearchResultObserver(this);
        SearchManager.getInstance(getContext()).removeSearchStatusObserver(this);
    }

    /**
     * Clears old results and tasks first. With no network it shows status 3, and an empty key does
     * nothing more. A key that filtering reduces to empty cancels tasks and shows status 4,
     * blanking the empty area. Otherwise status 1 shows the spinner and a search for mPageSize
     * results starts.
     */
    public void startSearch(String key) {
        clearResults();
        if (!ConnectivityUtil.isConnected(getContext())) {
            // no network
            onSearchStatusChanged(3);
        } else if (!TextUtils.isEmpty(key)) {
            String requestKey = IMEUtil.filterString(key);
            Logx.d(TAG, "search : " + requestKey);
            mSearchKey = requestKey;
            if (TextUtils.isEmpty(requestKey)) {
                SearchManager.getInstance(getContext()).cancelAllTasks();
                onSearchStatusChanged(4);
            } else {
                onSearchStatusChanged(1);
                SearchManager.getInstance(getContext()).search(requestKey, mPageSize);
            }
        }
    }

    public void clearResults() {
        SearchManager.getInstance(getContext()).cancelAllTasks();
        mSearchAdapter.clearView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only clicks on the result grid with a non-null item open the detail popup. The popup is
        // shown against this view, and the global search dialog is dismissed.
        if (parent == mSearchGridView) {
            SearchResult.Data data = mSearchAdapter.getItem(position);
            mSelectedPosition = position; // 记录选中项位置
            if (data != null) {
                DetailPopupWindow dpw = DetailPopupWindow.getInstace(mContext, getRootView());
                dpw.setData(data);
                dpw.showWindow(this);
                if (mGlobalSearchDialog != null) {
                    mGlobalSearchDialog.dismiss();
                }
            }
        }// 上报统计
        // The click is reported even when nothing was opened.
        MobclickAgent.onEvent(mContext, "shPosterClick");
        String msg = "msgtype=tvaction&action=shPosterClick";
        mReportLogUtil.reportMsg(msg);
    }

    /**
     * Redraws the grid when a popup is dismissed.
     */
    @Override
    public void onDismiss() {
        if (mSearchAdapter != null) {
            mSearchAdapter.notifyDataSetChanged();
        }
    }

    private String mSearchKey;

    @Override
    public void OnSearchResultChanged(SearchResult searchResult) {
        // Logs true when the result is null.
        Logx.d(TAG, "new result : " + (searchResult == null));
        // status为-1时显示错误状态
        if (searchResult != null) {
            // Status -1 shows the error state (5) and leaves the adapter untouched.
            if (searchResult.status == -1) {
                onSearchStatusChanged(5);
                return;
            }
            mSearchGridView.resetSelection();
            if (searchResult != null && searchResult.data_list != null && searchResult.data_list.size() > 0) {
                // Collects the entries to strip: those with a non-null video type other than "1",
                // and those of type "1" or no type whose push flag contains "5" and whose tv pay
                // platform is non-empty. They are removed after the scan, so the list is not
                // changed while it is being walked.
                List<SearchResult.Data> mList = new ArrayList<SearchResult.Data>();
                int size = searchResult.data_list.size();
                for (int i = 0; i < size; i++) {
                    SearchResult.Data data = searchResult.data_list.get(i);
                    // 非正片，或满足推送及付费条件的正片，从结果中移除
                    if ((data.videoType != null && !data.videoType.equals("1"))) {
                        mList.add(data);
                    } else {
                        if (data.pushFlag != null && data.pushFlag.contains("5") && data.payPlatform != null && !TextUtils.isEmpty(data.payPlatform.tv)) {
                            mList.add(data);
                        }
                    }
                }
                if (mList.size() > 0) {
                    int newSize = mList.size();
                    for (int i = 0; i < newSize; i++) {
                        // Removes by equality, one matching entry per call.
                        searchResult.data_list.remove(mList.get(i));
                    }
                }
            }
            // The filtered result may be empty, in which case the adapter shows only local
            // matches.
            mSearchAdapter.setNetSearchResult(searchResult);
        }
        // Also runs for a null result, so the no-result state can appear once all tasks have
        // finished.
        updateSearchStatus();
    }

    private void updateSearchStatus() {
        // Shows status 2 (no result) only when the adapter is empty and SearchManager reports
        // every task done; while tasks are still running, the current status stays.
        if (mSearchAdapter.getCount() <= 0 && SearchManager.getInstance(getContext()).isAllTaskDone()) {
            onSearchStatusChanged(2);
        }
    }

    /**
     * 根据搜索状态更新提示
     *
     * @param searchStatusType
     */
    public void onSearchStatusChanged(int searchStatusType) {
        // A new icon view is created on each call and, in most cases, replaces whatever the
        // container held.
        ImageView emptyIcon = new ImageView(getContext());
        Logx.d(TAG, "search status : " + searchStatusType);
        switch (searchStatusType) {
            case 2:
                // 搜索无结果
                emptyIcon.setImageResource(R.drawable.failure_latest_icon);
                mEmptyImageContainer.removeAllViews();
                mEmptyImageContainer.addView(emptyIcon);
                mEmptyText.setText(R.string.search_no_result);
                break;
            case 3:
                // no network
                emptyIcon.setImageResource(R.drawable.failure_latest_icon);
                mEmptyImageContainer.removeAllViews();
                mEmptyImageContainer.addView(emptyIcon);
                mEmptyText.setText(R.string.search_no_network);
                break;
            case 6:
                // time out [if network is not existed, don't use this type]
                if (!ConnectivityUtil.isConnected(getContext())) {
                    onSearchStatusChanged(3);
                } else {
                    emptyIcon.setImageResource(R.drawable.failure_latest_icon);
                    mEmptyImageContainer.removeAllViews();
                    mEmptyImageContainer.addView(emptyIcon);
                    mEmptyText.setText(R.string.search_result_time_out);
                }
                break;
            case 4:
                // clear image
                mEmptyImageContainer.removeAllViews();
                // clear text
                mEmptyText.setText("");
                break;
            case 1:
                // start show progress bar
                ProgressBar pbImage = new ProgressBar(getContext(), null, android.R.attr.progressBarStyle);
                pbImage.setIndeterminateDrawable(getResources().getDrawable(R.drawable.search_loading_anim));
                mEmptyImageContainer.removeAllViews();
                mEmptyImageContainer.addView(pbImage);
                mEmptyText.setText(R.string.search_loading);
                break;

            case 5:
                emptyIcon.setImageResource(R.drawable.failure_latest_icon);
                mEmptyImageContainer.removeAllViews();
                mEmptyImageContainer.addView(emptyIcon);
                mEmptyText.setText(R.string.search_error);
                break;
            case 8:
                emptyIcon.setImageResource(R.drawable.failure_latest_icon);
                mEmptyImageContainer.removeAllViews();
                mEmptyImageContainer.addView(emptyIcon);
                mEmptyText.setText(2131099966);
                break;
            // Any status not listed above shows the unknown error message.
            default:
                emptyIcon.setImageResource(R.drawable.failure_latest_icon);
                mEmptyImageContainer.removeAllViews();
                mEmptyImageContainer.addView(emptyIcon);
                mEmptyText.setText(R.string.search_unkown_error);
                break;
        }
    }
}
