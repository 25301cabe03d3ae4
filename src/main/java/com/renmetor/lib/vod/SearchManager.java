/*
 * Runs keyword searches through a SearchClient4A on the shared search request queue and fans each
 * non-null result out to registered result listeners. A search first cancels queued requests
 * tagged search and sets a busy flag, which the response callback clears before notifying. Result
 * listeners live in a synchronized list without duplicates, while status handling keeps only a
 * single listener slot.
 */
package com.renmetor.lib.vod;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.renmetor.launcher.VolleyUtil;
import com.renmetor.launcher.desktop.live.PlayUrlList;
import com.renmetor.lib.alibs.systemservice.ConnectivityUtil;
import com.altetro.alibs.debug.Logx;
import com.altetro.video.search.OnResponseSearch;
import com.altetro.video.search.SearchClient;
import com.altetro.video.search.SearchClient4A;
import com.altetro.video.search.SearchJson;

import java.util.ArrayList;
import java.util.List;

public class SearchManager {

	private static String TAG = SearchManager.class.getSimpleName();

	private static SearchManager mSearchManager;
	private List<OnSearchResultChangedListener> onSearchResultChangedListeners;
	private boolean isSearching = false;
	private SearchClient searchClient;
	private OnSearchStatusChangedListener onSearchStatusChangedListener;
	private PlayUrlList mPlayUrlList;
	private RequestQueue mRequestQueue;
	private final Context mContext;

	public static SearchManager getInstance(Context context) {
		// Created lazily on first call; the context passed then is kept for the life of the
		// singleton and later contexts are ignored.
		if (mSearchManager == null) {
			mSearchManager = new SearchManager(context);
		}
		return mSearchManager;
	}

	private SearchManager(Context context) {
		mContext = context;

		onSearchResultChangedListeners = new ArrayList<SearchManager.OnSearchResultChangedListener>();

		mRequestQueue = VolleyUtil.getInstance().getSearchRQ();
		SearchClient4A client = new SearchClient4A();
		client.setRequestQueue(mRequestQueue);
		searchClient = client;
	}

	public void setPlayUrlList(PlayUrlList mPlayUrlList) {
		this.mPlayUrlList = mPlayUrlList;
	}

	public void addSearchResultObserver(OnSearchResultChangedListener searchResultObserver) {
		if( searchResultObserver!=null){
			synchronized (onSearchResultChangedListeners) {
				// Duplicates and null are ignored, so each listener is called at most once per
				// result.
				if (!onSearchResultChangedListeners.contains(searchResultObserver)) {
					onSearchResultChangedListeners.add(searchResultObserver);
				}
			}
		}
	}

	public void addSearchStatusObserver(OnSearchStatusChangedListener statusObserver) {
		if( statusObserver!=null){
			// Replaces any earlier status listener; only one is held at a time.
			this.onSearchStatusChangedListener = statusObserver;
		}
	}

	public void removeSearchStatusObserver(OnSearchStatusChangedListener statusObserver) {
		// Clears the slot whatever listener is passed, even a different one.
		this.onSearchStatusChangedListener = null;

	}

	public void removeSearchResultObserver(OnSearchResultChangedListener searchResultObserver) {
		synchronized (onSearchResultChangedListeners) {
			if (onSearchResultChangedListeners.contains(searchResultObserver)) {
				onSearchResultChangedListeners.remove(searchResultObserver);
			}
		}
	}
	
	public void notifySearchResultChanged(SearchJson netSearch){
		Logx.d("SearchGridView", "net search null : "+(netSearch==null)+"   size : "+onSearchResultChangedListeners.size());
		if(netSearch!=null){
			// Listeners run while the list lock is held, so a listener must not add or remove
			// result listeners from inside its callback.
			synchronized (onSearchResultChangedListeners) {
				for (OnSearchResultChangedListener observer : onSearchResultChangedListeners) {
					observer.OnSearchResultChanged(netSearch);
				}
			}
		}
	}

	public boolean parseUrl(String url) {
		return true;
	}

	public void search(String Keyword, int remote) {
		// Cancels requests tagged search before starting, then marks the manager busy until the
		// callback runs.
		cancelAllTasks();
		isSearching = true;
		searchClient.search(Keyword, remote, ConnectivityUtil.getMac(), new OnResponseSearch() {
			
			@Override
			public void onResponseSearch(Exception error, SearchJson result) {
				// The flag clears on every response, error or not; errors are dropped and only a
				// non-null result reaches the listeners.
				isSearching = false;
				if(result!=null){
					notifySearchResultChanged(result);
				}
				
			}
		});
	}

	public void cancelAllTasks() {
		mRequestQueue.cancelAll("search");
	}

	public boolean isAllTaskDone() {
		// True before any search and after each response arrives.
		return !isSearching;
	}


	public static interface OnSearchStatusChangedListener {

		/**
		 * searchStatusType: 1 searching, 2 empty result, 3 network off, 4 no keyword, 5 search
		 * failed, 8 connection failed.
		 */
		void onSearchStatusChanged(int searchStatusType);

	}

	public static interface OnSearchResultChangedListener {

		void OnSearchResultChanged(SearchJson netSearch);

	}

}
