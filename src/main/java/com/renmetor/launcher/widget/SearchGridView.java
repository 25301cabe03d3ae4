/*
 * A LinearLayout that shows search results in a grid and, while the grid is empty, an
 * image-and-text area describing the search state. startSearch clears old results, checks the
 * network and the filtered key, then hands the search to the PlayModeManager singleton.
 * registerObserver adds this view as result and status listener there, so new results arrive in
 * OnSearchResultChanged and state codes in onSearchStatusChanged. Results are filtered before
 * reaching the adapter, and a click on an item opens a detail popup and closes any bound dialog.
 */
package com.renmetor.launcher.widget;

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
import com.renmetor.launcher.adapter.SearchResultAdapter;
import com.renmetor.launcher.manager.PlayModeManager;
import com.renmetor.launcher.manager.SearchResultListener;
import com.renmetor.launcher.manager.SearchStatusListener;
import com.renmetor.launcher.model.SearchResult;
import com.renmetor.launcher.model.SearchResult.Data;
import com.renmetor.launcher.util.DeviceUtil;
import com.renmetor.launcher.util.IMEUtil;
import com.renmetor.launcher.util.LetvLog;
import com.renmetor.launcher.util.ReportLogUtil;
import com.renmetor.launcher.widget.SearchResultGrid.SelectionChangedListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SearchGridView extends LinearLayout implements AdapterView.OnItemClickListener,
		PopupWindow.OnDismissListener, SearchResultListener, SearchStatusListener {

	private final String TAG = "SearchGridView";

	private SearchResultGrid mSearchGridView;
	private SearchResultAdapter mSearchAdapter;
	private String mSearchKey;
	private int mPageSize;
	private RelativeLayout mEmptyImageContainer;
	private TextView mEmptyText;
	private LinearLayout mEmptyView;
	private Dialog mGlobalSearchDialog;
	private Context mContext;
	private ReportLogUtil mReportLogUtil;

	/**
	 * Stays -1 until the first grid click; onItemClick stores the clicked position even when that
	 * position has no data.
	 */
	private int mSelectedPosition = -1;

	public SearchGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SearchGridView(Context context) {
		this(context, null);
	}

	/**
	 * init runs before mReportLogUtil is set, so the grid and adapter exist first; onItemClick
	 * needs mReportLogUtil afterwards.
	 */
	public SearchGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
		mReportLogUtil = ReportLogUtil.getInstance(context);
	}

	private void init() {
		// Passed to the manager as the page size on every startSearch.
		mPageSize = getResources().getInteger(R.integer.search_list_page_size);
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.search_result_grid, this);
		mSearchGridView = (SearchResultGrid) view
				.findViewById(R.id.search_grid);
		mEmptyView = (LinearLayout) view.findViewById(R.id.search_empty);
		mEmptyImageContainer = (RelativeLayout) view
				.findViewById(R.id.search_empty_imageview_container);
		mEmptyText = (TextView) view.findViewById(R.id.search_empty_textview);
		mSearchAdapter = new SearchResultAdapter(getContext());
		mSearchGridView.setAdapter(mSearchAdapter);

		mSearchGridView.setOnItemClickListener(this);
		// The grid shows this container whenever the adapter is empty, so every state drawn by
		// onSearchStatusChanged appears only while there are no results.
		mSearchGridView.setEmptyView(mEmptyImageContainer);
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
	}

	/**
	 * 开始观察新数据，退出时必须调用unregisterObserver关闭观察
	 */
	public void registerObserver() {
		LetvLog.d(TAG, "register Observer");
		PlayModeManager.getInstance().addSearchResultListener(this);
		PlayModeManager.getInstance().addSearchStatusListener(this);
	}

	public void setSelectionChangedListener(
			SelectionChangedListener mSelectionChangedListener) {

		if (mSearchGridView != null) {
			mSearchGridView.setListener(mSelectionChangedListener);
		}
	}

	/**
	 * 关闭观察
	 */
	public void unregisterObserver() {
		LetvLog.d(TAG, "remove Observer");
		PlayModeManager.getInstance().removeSearchResultListener(this);
		// The manager's release runs right after this view's result listener is removed.
		PlayModeManager.getInstance().release();
	}

	public void startSearch(String key) {

		// Clearing comes first so an offline device or blank key never leaves old results on
		// screen.
		clearResults();

		if (!DeviceUtil.isNetworkConnected(getContext())) {
			onSearchStatusChanged(SearchGridView.EMPTY_TYPE_NET_ERROR);
			return;
		}

		// A null or empty key stops here after the clear, with no state change and no search.
		if (!TextUtils.isEmpty(key)) {
			String filteredString = IMEUtil.filterString(key);
			LetvLog.d(TAG, "search : " + filteredString);
			mSearchKey = filteredString;
			// Filtering can strip every character of a non-empty key; the pending search is then
			// cancelled and the blank no-key state is drawn.
			if (TextUtils.isEmpty(filteredString)) {
				PlayModeManager.getInstance().cancelSearch();
				onSearchStatusChanged(SearchGridView.EMPTY_TYPE_NO_KEY);
				return;
			}
			onSearchStatusChanged(SearchGridView.EMPTY_TYPE_ON_SEARCHING);
			PlayModeManager.getInstance().startSearch(filteredString, mPageSize);
		}
	}

	public void bindDialg(Dialog dialog) {

		this.mGlobalSearchDialog = dialog;
		// Tells the grid it runs inside the global search dialog passed here.
		mSearchGridView.setIsGlobalSearch(true);

	}

	public void clearResults() {
		PlayModeManager.getInstance().cancelSearch();
		mSearchAdapter.clear();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent == mSearchGridView) {
			Data data = mSearchAdapter.getDataAt(position);
			mSelectedPosition = position;
			// A null item opens no popup, but the click is still reported below.
			if (data != null) {

				DetailPopupWindow popwindow = DetailPopupWindow
						.getInstace(mContext,getRootView());
				popwindow.setData(data);
				popwindow.showWindow(this);

				// The dialog is dismissed only after the popup has been shown for the item.
				if (mGlobalSearchDialog != null) {
					mGlobalSearchDialog.dismiss();
				}
			}
		}

		MobclickAgent.onEvent(mContext, "shPosterClick");
		mReportLogUtil.reportMsg("msgtype=tvaction&action=shPosterClick");
	}

	@Override
	public void OnSearchResultChanged(SearchResult result) {
		LetvLog.d(TAG, "new result : " + (result == null));
		if (result != null) {
			// A status of "-1" draws the server error and returns, leaving the adapter and its old
			// contents untouched.
			if ("-1".equals(result.status)) {
				onSearchStatusChanged(SearchGridView.EMPTY_TYPE_SERVER_ERROR);
				return;
			} else {
				// The loop marks items for removal: any item whose videoType is neither null nor
				// "1", and any null or "1" item with pushFlag containing "5" and a non-empty
				// payPlatform.tv. For example type "2" is dropped, type "1" with pushFlag "5" and
				// tv set is dropped, type "1" with pushFlag null is kept. Removal happens after
				// the loop so indexes stay valid while scanning.
				mSearchGridView.resetSelection();
				if (result != null && result.data_list != null
						&& result.data_list.size() > 0) {
					List<Data> tempList = new ArrayList<Data>();
					int size = result.data_list.size();
					for (int i = 0; i < size; i++) {
						Data data = result.data_list.get(i);
						if (data.videoType == null
								|| data.videoType.equals("1")) {
							if (data.pushFlag != null
									&& data.pushFlag.contains("5")
									&& data.payPlatform != null
									&& !TextUtils.isEmpty(data.payPlatform.tv)) {
								tempList.add(data);
								continue;
							}
						} else {
							tempList.add(data);
							continue;
						}
					}
					if (tempList.size() > 0) {
						for (int i = 0; i < tempList.size(); i++) {
							result.data_list.remove(tempList.get(i));
						}
					}
				}
				mSearchAdapter.setResult(result);
			}
		}
		// Also runs for a null result, so an empty finished search still shows the no-results
		// state.
		updateSearchStatus();
	}

	private void updateSearchStatus() {
		// The no-results state is drawn only when the adapter is empty and the manager reports the
		// search finished; otherwise the current state stays.
		if (mSearchAdapter.getCount() <= 0) {
			if (PlayModeManager.getInstance().isSearchFinished()) {
				onSearchStatusChanged(SearchGridView.EMPTY_TYPE_NO_RESULTS);
				return;
			}
		}
	}

	/**
	 * State codes run from 1 to 8, each one above the previous; for example EMPTY_TYPE_NET_ERROR
	 * is 3 and EMPTY_TYPE_UNKNOWN_ERROR is 7.
	 */
	public static final int EMPTY_TYPE_ON_SEARCHING = 1;
	public static final int EMPTY_TYPE_NO_RESULTS = EMPTY_TYPE_ON_SEARCHING + 1;
	public static final int EMPTY_TYPE_NET_ERROR = EMPTY_TYPE_ON_SEARCHING + 2;
	public static final int EMPTY_TYPE_NO_KEY = EMPTY_TYPE_ON_SEARCHING + 3;
	public static final int EMPTY_TYPE_SERVER_ERROR = EMPTY_TYPE_ON_SEARCHING + 4;
	public static final int EMPTY_TYPE_CONNETT_TIMEOUT = EMPTY_TYPE_ON_SEARCHING + 5;
	public static final int EMPTY_TYPE_UNKNOWN_ERROR = EMPTY_TYPE_ON_SEARCHING + 6;
	public static final int EMPTY_TYPE_INVALID_KEY = EMPTY_TYPE_ON_SEARCHING + 7;

	@Override
	public void onSearchStatusChanged(int status) {

		// A fresh image is built on every call, though the no-key and searching states do not use
		// it.
		ImageView imageView = new ImageView(getContext());

		LetvLog.d(TAG, "search status : " + status);

		switch (status) {

		case EMPTY_TYPE_NO_KEY:// 无搜索关键字
			mEmptyImageContainer.removeAllViews();
			mEmptyText.setText("");
			break;
		case EMPTY_TYPE_NO_RESULTS:
			imageView.setImageResource(R.drawable.search_empty);
			mEmptyImageContainer.removeAllViews();
			mEmptyImageContainer.addView(imageView);
			mEmptyText.setText(R.string.search_status_empty);
			break;
		case EMPTY_TYPE_NET_ERROR:
			imageView.setImageResource(R.drawable.search_empty);
			mEmptyImageContainer.removeAllViews();
			mEmptyImageContainer.addView(imageView);
			mEmptyText.setText(R.string.search_status_net_error);
			break;
		case EMPTY_TYPE_ON_SEARCHING:
			// The searching state shows a spinner with a custom loading drawable in place of the
			// image.
			ProgressBar progress = new ProgressBar(getContext(), null,
					android.R.attr.progressBarStyle);
			progress.setIndeterminateDrawable(getResources().getDrawable(
					R.drawable.search_bar_loading));
			mEmptyImageContainer.removeAllViews();
			mEmptyImageContainer.addView(progress);
			mEmptyText.setText(R.string.search_status_load);
			break;
		case EMPTY_TYPE_SERVER_ERROR:
			imageView.setImageResource(R.drawable.search_empty);
			mEmptyImageContainer.removeAllViews();
			mEmptyImageContainer.addView(imageView);
			mEmptyText.setText(R.string.search_status_server_error);
			break;
		case EMPTY_TYPE_CONNETT_TIMEOUT:

			// A timeout is shown as a network error if the device is offline at this moment; the
			// recursive call handles NET_ERROR directly and does not recurse again.
			if (!DeviceUtil.isNetworkConnected(getContext())) {
				onSearchStatusChanged(SearchGridView.EMPTY_TYPE_NET_ERROR);
			} else {
				imageView.setImageResource(R.drawable.search_empty);
				mEmptyImageContainer.removeAllViews();
				mEmptyImageContainer.addView(imageView);
				mEmptyText.setText(R.string.search_status_connect_time_out);
			}

			break;
		case EMPTY_TYPE_INVALID_KEY:
			imageView.setImageResource(R.drawable.search_empty);
			mEmptyImageContainer.removeAllViews();
			mEmptyImageContainer.addView(imageView);
			mEmptyText.setText(R.string.search_status_invalid_key);
			break;

		// Covers EMPTY_TYPE_UNKNOWN_ERROR and any code not listed above.
		default:
			imageView.setImageResource(R.drawable.search_empty);
			mEmptyImageContainer.removeAllViews();
			mEmptyImageContainer.addView(imageView);
			mEmptyText.setText(R.string.search_status_unknown_error);
			break;
		}
	}

	@Override
	public void onDismiss() {
		// Redraws every grid item when a popup this view listens to is dismissed.
		if (mSearchAdapter != null) {
			mSearchAdapter.notifyDataSetChanged();
		}
	}
}
