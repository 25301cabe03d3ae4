/*
 * Supplies list rows for a ranking of search entries, showing either the first five entries or the
 * whole list depending on mShowNO5. getView draws each row right away with a cached poster or a
 * default icon. notifyDataSetChanged then schedules, 500 ms later on the main looper, a LoadImage
 * thread that fetches each poster in order and posts it to EventHandler. EventHandler sets the
 * bitmap on the ImageView that iconMap records for that position. lock keeps a stopped loader from
 * posting updates after its pending messages were purged, and posters missing from the cache
 * arrive only after notifyDataSetChanged has run.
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

import com.renmetor.launcher.R;
import com.renmetor.lib.vod.RankingListManager;
import com.renmetor.lib.vod.RankingSearchList;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RankingListAdapter extends BaseAdapter {
    private Context mContext;
    LoadImage mLoadImage;
    private EventHandler mHandler;
    /**
     * Held while a loader posts an image update and while notifyDataSetChanged stops the loader
     * and purges pending updates, so no update slips in between the two.
     */
    private Object lock = new Object();
    private List<RankingSearchList.RankingSearchInfo> mRankingSearchList;// 名单列表
    private List<RankingSearchList.RankingSearchInfo> mRankingNO5SearchList = new ArrayList<RankingSearchList.RankingSearchInfo>();// 前五项
    /**
     * Ranking type passed to the bitmap lookups; a loader whose type no longer matches mType stops
     * posting its images.
     */
    private int mType = 0;
    private boolean mShowNO5 = true;

    /**
     * Maps a row position to the ImageView currently showing it, so a bitmap that arrives later
     * for that position lands on the right view.
     */
    @SuppressLint("UseSparseArrays")
    HashMap<Integer, ImageView> iconMap = new HashMap<Integer, ImageView>();

    public RankingListAdapter(Context context, int type) {
        mContext = context;
        mType = type;
        mHandler = new EventHandler(mContext.getMainLooper(), context);
    }

    public void setType(int type) {
        mType = type;
    }

    /**
     * Returns true only when the current list is non-empty and both lists have the same size with
     * an equal, non-null name at every index; an empty or null current list always gives false.
     */
    public boolean equalsList(List<RankingSearchList.RankingSearchInfo> mList) {
        boolean equal = false;
        if (mRankingSearchList != null && mRankingSearchList.size() > 0 && mList != null && mList.size() == mRankingSearchList.size()) {
            equal = true;
            if (mList.size() == mRankingSearchList.size()) {
                int size = mList.size();
                for (int i = 0; i < size; ++i) {
                    // Each pass overwrites equal, so the loop stops at the first index whose name
                    // is null or differs.
                    equal = mList.get(i).name != null && mList.get(i).name.equals(mRankingSearchList.get(i).name);
                    if (!equal) {
                        break;
                    }
                }
            }
        }
        return equal;
    }

    /**
     * Keeps the given list by reference and copies at most its first five entries into a new list;
     * 8 entries give 5, and 3 entries give all 3. A null argument throws, and the view is not
     * notified.
     */
    public void setDataSource(List<RankingSearchList.RankingSearchInfo> rankingSearchList) {
        mRankingSearchList = rankingSearchList;
        mRankingNO5SearchList = new ArrayList<RankingSearchList.RankingSearchInfo>();
        if (rankingSearchList.size() < 5) {
            mRankingNO5SearchList.addAll(rankingSearchList);
        } else {
            int tier = 5;
            for (int i = 0; i < tier; ++i) {
                mRankingNO5SearchList.add(rankingSearchList.get(i));
            }
        }
    }

    @Override
    public int getCount() {

        int count = 0;
        if (mShowNO5) {
            count = mRankingNO5SearchList != null ? mRankingNO5SearchList.size() : 0;
        } else {
            count = mRankingSearchList != null ? mRankingSearchList.size() : 0;
        }
        return count;
    }

    @Override
    public RankingSearchList.RankingSearchInfo getItem(int arg0) {
        RankingSearchList.RankingSearchInfo data = null;
        if (mShowNO5) {
            // Positions past the end of the active list return null instead of throwing.
            if (mRankingNO5SearchList != null && arg0 < mRankingNO5SearchList.size()) {
                data = mRankingNO5SearchList.get(arg0);
            }
        } else {
            if (mRankingSearchList != null && arg0 < mRankingSearchList.size()) {
                data = mRankingSearchList.get(arg0);
            }
        }
        return data;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            convertView = View.inflate(mContext, R.layout.ranking_list_item, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(2131559039);
            holder.category = (TextView) convertView.findViewById(R.id.category);
            holder.name = (TextView) convertView.findViewById(2131559040);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A recycled row view may still be registered under its old position; removing it first
        // keeps each ImageView under one position, so a late image for the old row cannot
        // overwrite this one.
        iconMap.values().remove(holder.icon);
        iconMap.put(position, holder.icon);
        RankingSearchList.RankingSearchInfo item = getItem(position);
        // Shows the cached poster if it exists and is not recycled; otherwise the default icon
        // stays until the loader posts the fetched bitmap.
        Bitmap bitmapCache = RankingListManager.getInstance(mContext).getBitmapCache(item.poster20, mType, mContext);
        if (bitmapCache == null || bitmapCache.isRecycled()) {
            holder.icon.setImageResource(R.drawable.default_result_icon);
        } else {
            holder.icon.setImageBitmap(bitmapCache);
        }
        if (item != null) {
            holder.name.setText(item.name);
            holder.category.setText(item.categoryName);
        }
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // Clearing positions first means queued updates find no view until getView registers the
        // rows again.
        iconMap.clear();
        // Stopping the current loader and purging its queued updates under the lock ensures that a
        // loader which has already passed its isStop check finishes sending before the purge runs.
        synchronized (lock) {
            if (mLoadImage != null) {
                mLoadImage.isStop = true;
            }
            mHandler.removeMessages(EventHandler.EVENT_UPDATE_IMAGE);
        }
        super.notifyDataSetChanged();
        mHandler.removeMessages(EventHandler.EVENT_LOAD_IMAGE);
        // Removing the pending load before scheduling a new one means repeated calls within 500 ms
        // leave a single load.
        mHandler.sendEmptyMessageDelayed(EventHandler.EVENT_LOAD_IMAGE, 500);
    }

    public static class ViewHolder {
        public ImageView icon;
        public TextView category;
        public TextView name;
    }

    /**
     * Runs on the context's main looper, so image views are only touched on the UI thread; it
     * holds the context weakly and ignores every message once the context is gone.
     */
    class EventHandler extends Handler {
        private final static int EVENT_LOAD_IMAGE = 1;
        private final static int EVENT_UPDATE_IMAGE = 2;
        private WeakReference<Context> mContext;

        public EventHandler(Looper looper, Context context) {
            super(looper);
            mContext = new WeakReference<Context>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            Context context = mContext.get();
            if (context == null) {
                return;
            }
            switch (msg.what) {
                case EVENT_LOAD_IMAGE:
                    // The previous loader is flagged to stop before a new one starts with the
                    // current type, so only the newest loader keeps posting.
                    if (mLoadImage != null && mLoadImage.isAlive()) {
                        mLoadImage.isStop = true;
                    }
                    mLoadImage = new LoadImage();
                    mLoadImage.type = mType;
                    mLoadImage.start();
                    break;
                case EVENT_UPDATE_IMAGE:
                    // arg1 carries the row position; positions with no registered view, and null
                    // bitmaps, are ignored.
                    if (iconMap.get(msg.arg1) != null) {
                        if (msg.obj != null) {
                            iconMap.get(msg.arg1).setImageBitmap((Bitmap) msg.obj);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Background thread that walks the active list (top five or full, chosen when it starts
     * running) and fetches each poster, checking isStop before and after every fetch.
     */
    class LoadImage extends Thread {
        volatile boolean isStop;
        int type;

        @Override
        public void run() {
            List<RankingSearchList.RankingSearchInfo> mList;
            if (mShowNO5) {
                mList = mRankingNO5SearchList;
            } else {
                mList = mRankingSearchList;
            }
            if (mList != null) {
                for (int i = 0; i < mList.size()&& !isStop; i++) {
                    RankingSearchList.RankingSearchInfo info = mList.get(i);
                    Bitmap bitmap = RankingListManager.getInstance(mContext).getBitmap(info.poster20,type,mContext);
                    if(isStop){
                        return;
                    }

                    // If the type has changed since this loader started, its bitmaps are stale, so
                    // they are not posted, although the loop keeps going.
                    if(type == mType) {
                        synchronized (lock) {
                            if (isStop) {
                                return;
                            }
                            // Position i is placed in both arg1 and arg2; the handler reads only
                            // arg1.
                            Message obtainMessage = mHandler.obtainMessage(EventHandler.EVENT_UPDATE_IMAGE, i, i, bitmap);
                            mHandler.sendMessage(obtainMessage);
                        }
                    }
                }
            }
        }
    }

    /**
     * Switching between five rows and the full list changes getCount and triggers a fresh image
     * load.
     */
    public void updateDisplayNO5Row(boolean isVisible) {
        mShowNO5 = isVisible;
        notifyDataSetChanged();
    }
}
