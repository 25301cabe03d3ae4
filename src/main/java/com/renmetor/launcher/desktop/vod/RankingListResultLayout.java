/*
 * Shows one ranking type in a ResultGridView, with a loading panel while the list is empty. When
 * the layout is shown it waits one second, then registers with RankingListManager and refreshes
 * through onRankingSearchChanged; when hidden it cancels that and unregisters. Updates for the
 * current type rebind the adapter only if the names differ, and an empty list asks UpdateService
 * for data at most once per 100 seconds. Clicking an item builds a SearchJson.Data and opens the
 * shared DetailPopupWindow, whose dismissal refreshes the grid.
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
import com.renmetor.lib.vod.ResultDataList;
import com.umeng.analytics.MobclickAgent;
import com.altetro.alibs.debug.Logx;
import com.altetro.video.search.SearchJson;

import java.util.List;

public class RankingListResultLayout extends LinearLayout implements Handler.Callback,
	AdapterView.OnItemClickListener,
	PopupWindow.OnDismissListener,
	RankingListManager.RankingListChangeListener{
	private final String TAG = RankingListResultLayout.class.getSimpleName();
	
	private ResultGridView mRankingListResultGridView;
	private ReportLogUtil mReportLogUtil;
	private RankingListResultAdapter mRankingListResultAdapter;
	/**
	 * True while a service request is outstanding. MSG_UPDATE_REQUEST_FLAG clears it 100 s after
	 * it was set, whether or not data arrived.
	 */
	private boolean mHasRquest = false;
    private final int MSG_UPDATE_REQUEST_FLAG = 1;
    private final int MSG_UPDATE_RANK_LIST = 2;
    /**
     * Read from the rankingType attribute (0 when absent) and changed by loadListView; events for
     * other types are ignored.
     */
    private int mType = 0;
	
	private LinearLayout mEmptyView;
	private RelativeLayout mEmptyImageContainer;
	private TextView mEmptyText;

	final WeakHandler mHandler;
	private Context mContext;
	
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
    	Logx.d(TAG, "onVisibilityChanged(" + changedView + ", " + visibility + ")");
		super.onVisibilityChanged(changedView, visibility);
    	
    	// isShown also checks ancestors, so parent visibility counts too. Each show restarts the
    	// one-second delay, so quick toggles register only once; hiding also cancels a pending
    	// registration.
    	if (isShown()) {
    		mHandler.removeMessages(MSG_UPDATE_RANK_LIST);
            mHandler.sendEmptyMessageDelayed(MSG_UPDATE_RANK_LIST, 1000);
    	} else {
    	    mHandler.removeMessages(MSG_UPDATE_RANK_LIST);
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
	
	public RankingListResultLayout(Context context) {
		this(context, null);
	}

	public RankingListResultLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public RankingListResultLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mHandler = new WeakHandler(this);
        mContext = context;
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.RankingListResultLayout, defStyle, 0);
        mType = a.getInt(R.styleable.RankingListResultLayout_rankingType, 0);
        a.recycle();

        init();
    }
	
	private void init() {
		LayoutInflater.from(getContext()).inflate(2130903189, this);
		mRankingListResultGridView = (ResultGridView)findViewById(2131559077);
		mRankingListResultGridView.setType(mType);
		mRankingListResultGridView.setOnItemClickListener(this);
		mReportLogUtil = ReportLogUtil.getInstance(getContext());
		
		mEmptyView = (LinearLayout) this.findViewById(2131559078);
		mEmptyImageContainer = (RelativeLayout) this.findViewById(2131559079);
		mEmptyText = (TextView) this.findViewById(2131559080);
	}
	
    public interface MoveListener {
        public void move();
    }
	
    public void setMoveListener(MoveListener l){
    	mRankingListResultGridView.setMoveListener(l);
    }

    /**
     * Returns early when the type is unchanged and the grid already has child views. An empty
     * merged list replaces the grid with a spinner and loading text. Otherwise the grid is shown
     * and the data is replaced only when the names differ. Unlike onRankingSearchChanged, this
     * never asks the service for data.
     */
    public void loadListView(int type) {
    	if (mType == type && mRankingListResultGridView.getChildCount() > 0) {
    		return;
    	}
    	mType = type;
    	mRankingListResultGridView.setType(mType);
    	
		List<ResultDataList.ResultData> list = RankingListManager.getInstance(getContext()).getMergeList(mType);
    	if (mRankingListResultAdapter == null) {
    		mRankingListResultAdapter = new RankingListResultAdapter(getContext(), mType);
    		mRankingListResultGridView.setAdapter(mRankingListResultAdapter);
    	}
    	if (list.isEmpty()) {
			mRankingListResultGridView.setVisibility(View.GONE);
    		mEmptyView.setVisibility(View.VISIBLE);
    		ProgressBar progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyle);
    		progressBar.setIndeterminateDrawable(getResources().getDrawable(2130837958));
    		// The old spinner is removed first, so repeated calls leave only one.
    		mEmptyImageContainer.removeAllViews();
    		mEmptyImageContainer.addView(progressBar);
    		mEmptyText.setText(com.renmetor.weather.R.string.loading);
    	} else {
    		mEmptyImageContainer.removeAllViews();
    		mEmptyText.setText("");
    		mEmptyView.setVisibility(View.GONE);
    		mRankingListResultGridView.setVisibility(View.VISIBLE);
    		// The type is updated even when the list matches and no reload follows.
    		mRankingListResultAdapter.setType(mType);
    		if (!mRankingListResultAdapter.equalsList(list)) {
    			mRankingListResultAdapter.setDataSource(list);
    			mRankingListResultAdapter.notifyDataSetChanged();
    		}
    	}
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Logx.d(TAG, "onItemClick(" + parent + ", " + view + ", " + position + ", " + id + ")");
		MobclickAgent.onEvent(mContext, "shPosterClick");
		String msg = "msgtype=tvaction&action=shPosterClick";
		mReportLogUtil.reportMsg(msg);
		
		// The position indexes whichever list the adapter is showing, top five or full.
		ResultDataList.ResultData resultInfo = mRankingListResultAdapter.getItem(position);
		SearchJson.Data data = new SearchJson.Data();
		data.src = resultInfo.src;
		data.aid = resultInfo.aid;
		data.dataType = 1;
		data.url = resultInfo.url;
		data.poster20 = resultInfo.poster20;
		data.categoryName = resultInfo.categoryName;
		
		// Maps categoryName to the category codes that DetailPopupWindow.setData checks for its
		// teleplay layout. Other names, or null, leave category null, so the other layout is used.
		if (resultInfo.categoryName != null) {
			if (resultInfo.categoryName.equals("电影")) {
				data.category = "1";
			} else if (resultInfo.categoryName.equals("电视剧")) {
				data.category = "2";
			} else if (resultInfo.categoryName.equals("动漫")) {
				data.category = "5";
			}
		}

		// The singleton keeps the first Context and root view it was given. Passing this layout as
		// the dismiss listener makes onDismiss refresh the grid.
		DetailPopupWindow dpw = DetailPopupWindow.getInstace(mContext, getRootView());
		dpw.setData(data);
		dpw.showWindow(this);
	}

	@Override
	public void onRankingSearchChanged(int type) {
		Logx.d(TAG, "onRankingSearchChanged(" + type + ")");
		// Every registered layout gets every type's event, so this filter keeps each one to its
		// own type.
		if (type != mType) {
			return;
		}
		List<ResultDataList.ResultData> list = RankingListManager.getInstance(getContext()).getMergeList(mType);
		if (mRankingListResultAdapter == null) {
			mRankingListResultAdapter = new RankingListResultAdapter(getContext(), mType);
			mRankingListResultGridView.setAdapter(mRankingListResultAdapter);
		}
		synchronized (list) {
			if (!list.isEmpty()) {
				mEmptyView.setVisibility(View.GONE);
				mRankingListResultGridView.setVisibility(View.VISIBLE);
				if (!mRankingListResultAdapter.equalsList(list)) {
					mRankingListResultAdapter.setDataSource(list);
					mRankingListResultAdapter.notifyDataSetChanged();
				}
			} else {
				Logx.d(TAG, "send command to request ranking list, the ranking type is: " 
						+ type + " has request: " + mHasRquest);
				// Sends at most one request per 100 s window. The action string picks the ranking
				// to refresh, and types not listed fall back to the UPDATE_YOU_LIKE action.
				if (!mHasRquest) {
					mHasRquest = true;
					Intent searchIntent;
					if (type == RankingListManager.TYPE_HOTSEARCH) {
						searchIntent = new Intent("qsp.intent.action.UPDATE_HOT");
					} else if (type == RankingListManager.TYPE_MOVIE) {
						searchIntent = new Intent("qsp.intent.action.UPDATE_MOVIE");
					} else if (type == RankingListManager.TYPE_SOAPOPERA) {
						searchIntent = new Intent("qsp.intent.action.UPDATE_SOAP_OPERA");
					} else if (type == RankingListManager.TYPE_ANIME) {
						searchIntent = new Intent("qsp.intent.action.UPDATE_ANIME");
					}  else if (type == RankingListManager.TYPE_VARIETY) {
						searchIntent = new Intent("qsp.intent.action.UPDATE_VARIETY");
					}else {
						searchIntent = new Intent("qsp.intent.action.UPDATE_YOU_LIKE");
					}
					searchIntent.setClass(mContext, UpdateService.class);
					mContext.startService(searchIntent);
					// 100000 ms is 100 s; another request is not allowed before then, even if the
					// service answers sooner.
					mHandler.sendEmptyMessageDelayed(MSG_UPDATE_REQUEST_FLAG, 100000);
				}
			}
		}
	}
	
	@Override
	public void setOnHoverListener(View.OnHoverListener l) {
	    mRankingListResultGridView.setOnHoverListener(l);
	    super.setOnHoverListener(l);
	}
	
	public void setListener(ResultGridView.SelectionChangedListener l) {
	    mRankingListResultGridView.setListener(l);
	}
	
	/**
	 * The grid's own selection state is reset before it scrolls back to the top and selects the
	 * first item.
	 */
	public void resetSelection() {
	    Logx.d(TAG, "resetSelection()");
	    mRankingListResultGridView.resetSelection();
	    mRankingListResultGridView.smoothScrollToPositionFromTop(1, 0);
	    mRankingListResultGridView.setSelection(0);
	}
	
	public void updateDisplayNO5Row(boolean flag) {
		if(mRankingListResultAdapter != null){
			mRankingListResultAdapter.updateDisplayNO5Row(flag);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
        case MSG_UPDATE_REQUEST_FLAG:
            mHasRquest = false;
            break;
            
        // Registration happens here, a second after the layout is shown. The direct
        // onRankingSearchChanged call loads the current list without waiting for a manager event.
        case MSG_UPDATE_RANK_LIST:
        	registerObserver();
        	onRankingSearchChanged(mType);
        	break;
        default:
            break;
		}
		return false;
	}

	/**
	 * Does nothing while the merged list is empty or the adapter does not exist yet. It keeps the
	 * current data source but always calls notifyDataSetChanged, which restarts image loading even
	 * when the list has not changed.
	 */
	public void refresh() {
		List<ResultDataList.ResultData> list = RankingListManager.getInstance(getContext()).getMergeList(mType);
		if (!list.isEmpty() && mRankingListResultAdapter != null && mRankingListResultGridView != null) {
			mRankingListResultGridView.setVisibility(View.VISIBLE);
			mRankingListResultAdapter.setType(mType);
			mRankingListResultAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onDismiss() {
		refresh();
	}
}
