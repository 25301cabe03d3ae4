/*
 * Feeds a grid of ranking results, showing either the first five entries or the full list, and
 * fills in poster images in the background. setDataSource stores the list and a top-five copy.
 * getView binds the text and a cached poster or placeholder, and records in iconMap which
 * ImageView shows each position. notifyDataSetChanged stops the running loader, drops pending
 * image messages and, after 500 ms, starts a new LoadImage thread through EventHandler on the main
 * looper. That thread fetches each bitmap and posts it back as message 2, which is applied to the
 * view mapped to that position.
 */
package com.renmetor.launcher.desktop.vod;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmetor.lib.vod.RankingListManager;
import com.renmetor.lib.vod.ResultDataList;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RankingListResultAdapter extends BaseAdapter {
	private Context mContext;
	private List<ResultDataList.ResultData> mRankingSearchList;
	/**
	 * Guards the loader's final isStop check and its send of message 2 against the stop-and-clear
	 * in notifyDataSetChanged. Without it, a stale bitmap message could be queued just after
	 * removeMessages.
	 */
	private Object lock = new Object();
	private List<ResultDataList.ResultData> mRankingNO5SearchList = new ArrayList<ResultDataList.ResultData>();
	/**
	 * Ranking type passed to the bitmap lookups; a loader started with a different type posts no
	 * results.
	 */
	private int mType = 0;
	private EventHandler mHandler;
	/**
	 * Starts true, so only the top five entries are shown until updateDisplayNO5Row(false).
	 */
	private boolean mShowNO5 = true;

	@SuppressLint("UseSparseArrays")
	HashMap<Integer, ImageView> iconMap = new HashMap<Integer, ImageView>();
	LoadImage mLoadImage;
	
	public RankingListResultAdapter(Context context, int type) {
		mContext = context;
		mType = type;
		mHandler = new EventHandler(mContext.getMainLooper(), mContext);
	}
	
	public void setType(int type) {
		mType = type;
	}
	
	/**
	 * Returns true only when both lists are non-empty, of equal size and matching by name at every
	 * index. A null name in the new list gives false. With current [A,B], new [A,B] gives true and
	 * new [A,C] gives false at index 1. Only names are compared, so other changed fields do not
	 * count as a difference.
	 */
	public boolean equalsList(List<ResultDataList.ResultData> list) {
		boolean result = false;
		
		if (mRankingSearchList != null && mRankingSearchList.size() > 0) {
			if (list != null && list.size() == mRankingSearchList.size()) {
				if (list.size() == mRankingSearchList.size()) {
					for (int i = 0, n = list.size() ; i < n ; i++) {
						if (list.get(i).name == null) {
							result = false;
							break;
						} else if (list.get(i).name.equals(mRankingSearchList.get(i).name)) {
							result = true;
						} else {
							result = false;
							break;
						}
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * list must be non-null. The top-five list takes the first min(5, size) entries, so 8 entries
	 * give 5 and 3 give 3. The caller must then call notifyDataSetChanged to redraw and reload the
	 * images.
	 */
	public void setDataSource(List<ResultDataList.ResultData> list) {
				List<ResultDataList.ResultData> no5List = new ArrayList<ResultDataList.ResultData>();
				if (list.size() < 5) {
					no5List.addAll(list);
				} else {
					for (int i = 0; i < 5; i++) {
						ResultDataList.ResultData info = list.get(i);
						no5List.add(info);
					}
				}
				mRankingSearchList = list;
				mRankingNO5SearchList = no5List;
	}
	
	@Override
	public int getCount() {
		if (mShowNO5) {
			return mRankingNO5SearchList != null ? mRankingNO5SearchList.size() : 0;
		} else {
			return mRankingSearchList != null ? mRankingSearchList.size() : 0;
		}
	}

	@Override
	public ResultDataList.ResultData getItem(int position) {
		if (mShowNO5) {
			return mRankingNO5SearchList != null && position < mRankingNO5SearchList.size() ? mRankingNO5SearchList.get(position) : null;
		} else {
			return mRankingSearchList != null && position < mRankingSearchList.size() ? mRankingSearchList.get(position) : null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		if (convertView == null) {
			convertView = View.inflate(mContext,
					2130903184, null);
			viewHolder = new ViewHolder();
			viewHolder.icon = (ImageView) convertView.findViewById(2131559061);
			viewHolder.category = (TextView) convertView.findViewById(2131558888);
			viewHolder.name = (TextView) convertView.findViewById(2131559062);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Removes the single entry that still points at this recycled ImageView, so a late bitmap
		// for its old position cannot land on the new row.
		iconMap.values().remove(viewHolder.icon);
		iconMap.put(position, viewHolder.icon);
		ResultDataList.ResultData info = getItem(position);
		// Only the cache is read here; the placeholder shows until the loader delivers the image
		// through message 2.
		Bitmap bitmap = RankingListManager.getInstance(mContext).getBitmapCache(info.poster20, mType, mContext);
		if(bitmap != null && !bitmap.isRecycled()){
			viewHolder.icon.setImageBitmap(bitmap);
		}else{
			viewHolder.icon.setImageResource(2130837811);
		}
		if (info != null) {
			viewHolder.name.setText(info.name);
			viewHolder.category.setText(info.categoryName);
		}
		return convertView;
	}
	
	/**
	 * Order matters: clear the position map, then stop the loader and drop queued image messages
	 * under lock, then redraw so that getView refills the map, then restart loading. Calls made
	 * within 500 ms of each other collapse into one restart.
	 */
	@Override
	public void notifyDataSetChanged() {
		iconMap.clear();
		synchronized (lock) {
			if (mLoadImage != null) {
				mLoadImage.isStop = true;
			}
			mHandler.removeMessages(2);
		}
		super.notifyDataSetChanged();
		// 1: restart the image loading thread
		mHandler.removeMessages(1);
		mHandler.sendEmptyMessageDelayed(1, 500);
	}
	
	public static class ViewHolder {
		public ImageView icon;
		public TextView name;
		public TextView category;

	}
	

	class LoadImage extends Thread {
		/**
		 * Written from the main thread and read by the loader between fetches, hence volatile.
		 */
		volatile boolean isStop = false;
		/**
		 * The adapter's mType captured when the loader starts.
		 */
		int type;

		public void run() {
			List<ResultDataList.ResultData> searchList;
			// The list is chosen once, at start; toggling mShowNO5 goes through
			// notifyDataSetChanged, which starts a new loader.
			if (mShowNO5) {
				searchList = mRankingNO5SearchList;
			} else {
				searchList = mRankingSearchList;
			}
			if (searchList != null) {
				int position = 0;
				for (; position < searchList.size() && !isStop; position++) {
					ResultDataList.ResultData searchInfo = searchList.get(position);
					Bitmap bitmap = RankingListManager.getInstance(mContext).getBitmap(searchInfo.poster20, type, mContext);

					// Checked right after the fetch, so a stop requested during getBitmap ends the
					// loop before anything is posted.
					if (isStop) {
						return;
					}
					if (type == mType) {
						synchronized (lock) {
							// Checked again inside the lock; if notifyDataSetChanged stopped this
							// loader after the earlier check, nothing is sent after its
							// removeMessages.
							if (isStop) {
								return;
							}
							// 2: bitmap for the item at arg1 is loaded
							Message mes = mHandler.obtainMessage(2, position, position, bitmap);
							mHandler.sendMessage(mes);
						}
					}
				}
			}
		}
	}

	/**
	 * Switches between the top-five and full lists, then redraws and reloads the images.
	 */
	public void updateDisplayNO5Row(boolean show) {
		mShowNO5 = show;
		notifyDataSetChanged();
	}
	
	/**
	 * Runs on the context's main looper, so iconMap and mLoadImage change only on the main thread.
	 * The context is held weakly, and messages are ignored once it is collected.
	 */
	class EventHandler extends Handler {
		private WeakReference<Context> mContext;
		public EventHandler(Looper looper, Context context) {
			super(looper);
			mContext = new WeakReference<Context>(context);
		}
		
		public void handleMessage(Message msg) {
			Context context = mContext.get();
			if (null == context) {
				return;
			}
			
			switch (msg.what) {
			// A live previous loader is told to stop, and a new one is started with the current
			// mType.
			case 1:
				if (mLoadImage != null && mLoadImage.isAlive()) {
					mLoadImage.isStop = true;				
				}
				mLoadImage = new LoadImage();
				mLoadImage.type = mType;
				mLoadImage.start();			
				break;
			case 2:
				// The bitmap is set only if a view is still mapped to that position; a null bitmap
				// leaves the placeholder.
				if(iconMap.get(msg.arg1) != null && msg.obj != null){
					iconMap.get(msg.arg1).setImageBitmap((Bitmap)msg.obj);
				}
				break;
			default:
				break;
			}
		}
	}
}
