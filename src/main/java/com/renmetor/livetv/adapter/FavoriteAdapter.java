/*
 * Lays out favourite channels in a grid with a fixed row count, reordering the given list so that
 * channels read down each column and padding the remaining cells with a hidden placeholder.
 * generateDisplayList builds mChannelList together with mPositionMap (ename to grid position); the
 * constructor and updateAdapter both call it, and updateAdapter clears both first. getView numbers
 * each channel by its index in AChannelsManager's available list and shows a favourite mark read
 * from FavoriteManager. getCurrentChannelIndex and getColIndex let callers find the current
 * channel's grid position and its column.
 */
package com.renmetor.livetv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmetor.launcher.widget.TouchView;
import com.renmetor.livetv.view.AChannelsManager;
import com.altetro.alibs.debug.Logx;
import com.altetro.jlibs.log.ActivityLog;
import com.altetro.jlibs.utils.CharUtil;
import com.altetro.jlibs.utils.MathUtil;
import com.altetro.live.FavoriteManager;
import com.altetro.live.data.ChannelData;
import com.altetro.live.data.CustomChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 自选频道Adapter
 */
public class FavoriteAdapter extends BaseAdapter {
    private static final String TAG = FavoriteAdapter.class.getSimpleName();

    /**
     * 占位频道
     */
    private static final CustomChannel HOLDER_CHANNEL = new CustomChannel("xxx", "xxx");

    /**
     * Set by each generateDisplayList call from the channel count and mRowCount.
     */
    private int mColCount = 0; // 列数
    private int mRowCount = 0; // 行数

    private List<ChannelData> mChannelList = new ArrayList<ChannelData>(); // 生成后的频道列表

    /** 起始位置，从0开始 */
    public Map<String, Integer> mPositionMap = new HashMap<String, Integer>();

    private Context mContext;

    private TouchView mTouchView;

    private AChannelsManager mChannelManager;

    public class ViewHolder {
        public int index; // 频道索引值
        public TextView titleTextView;
        public ImageView favoriteImageView;
        public boolean isFavorite = false; // false:非自选频道 true:自选频道

        /**
         * The image is set even when the state is unchanged, so a call also repairs a stale icon
         * on a recycled row.
         */
        public void setFavorite(boolean isFavorite) {
            if (this.isFavorite != isFavorite) {
                this.isFavorite = isFavorite;
            }
            int rid = this.isFavorite ? 2130837833 : 2130837832;
            this.favoriteImageView.setImageResource(rid);
        }
    }

    public FavoriteAdapter(Context mContext, List<ChannelData> channelList, int rowCount) {
        this.mContext = mContext;
        // 生成频道列表
        this.mRowCount = rowCount;
        generateDisplayList(channelList);
        mChannelManager = AChannelsManager.getInstance();
    }

    public void updateAdapter(List<ChannelData> channelList) {
        synchronized (mChannelList) {
            mChannelList.clear();
            mPositionMap.clear();
            generateDisplayList(channelList);
            notifyDataSetChanged();
        }
    }

    public void setTouchView(TouchView touchView) {
        this.mTouchView = touchView;
    }

    /**
     * 生成频道列表
     */
    private void generateDisplayList(List<ChannelData> channelList) {
        mColCount = MathUtil.getRowCount(channelList.size(), mRowCount);
        // Walks grid cells row by row and picks source channels column by column. With 3 rows, 2
        // columns and 5 channels, cells 0..5 take indexes 0,3,1,4,2,5; index 5 is past the list
        // and becomes the placeholder. If either count is 0 the loop doesn't run and the grid is
        // empty.
        for (int i = 0; i < mRowCount * mColCount; i++) {
            int colIndex = i % mColCount;
            int rowIndex = i / mColCount;
            int index = colIndex * mRowCount + rowIndex;

            ChannelData channel = null;
            if (index >= channelList.size()) {
                channel = HOLDER_CHANNEL;
            } else {
                channel = channelList.get(index);
            }
            // The placeholder is kept out of the position map by comparing enames.
            if (!HOLDER_CHANNEL.getEname().equals(channel.getEname())) {
                mPositionMap.put(channel.getEname(), i);
            }
            mChannelList.add(channel);
        }
    }

    @Override
    public int getCount() {
        synchronized (mChannelList) {
            return mChannelList == null ? 0 : mChannelList.size();
        }
    }

    @Override
    public Object getItem(int position) {
        return mChannelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ActivityLog aLog = new ActivityLog("getView(" + position + ", " + convertView + ", " + viewGroup + ")");
        ViewHolder vh = null;

        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(mContext.getApplicationContext()).inflate(2130903129, null);

            vh.titleTextView = (TextView) convertView.findViewById(R.id.ChannelName);
            vh.favoriteImageView = (ImageView) convertView.findViewById(R.id.favorite_collection_item_channel_favorite);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        convertView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // 和collectionview建立联系
                    mTouchView.setCollectionTouchFocusView(v);
                    break;
                default:
                    break;
                }
                return false;
            }
        });

        ChannelData channelData = mChannelList.get(position);
        if (channelData.equals(HOLDER_CHANNEL)) {
            convertView.setVisibility(View.GONE);
        } else {
            convertView.setVisibility(View.VISIBLE);

            int channelIndex = mChannelManager.indexOfAvailChannelList(channelData.getEname());
            // vh.index stores the manager index plus one, while the title shows the unshifted
            // index through formatNumber.
            vh.index = channelIndex + 1;
            vh.titleTextView.setText(CharUtil.formatNumber(channelIndex) + " " + channelData.title);

            // Favourite state is read from FavoriteManager on every bind, so a change made
            // elsewhere shows after the next refresh.
            if (FavoriteManager.getInstance().isExist(channelData.getEname())) {
                vh.favoriteImageView.setImageResource(2130837833);
                vh.isFavorite = true;
            } else {
                vh.favoriteImageView.setImageResource(2130837832);
                vh.isFavorite = false;
            }
            Logx.w(TAG, aLog.toString());
        }

        return convertView;
    }

    /**
     * Scans the grid in position order and returns the first cell whose ename matches the
     * manager's, or -1 if none does; placeholder cells can match only if the manager reports the
     * placeholder's ename.
     */
    public int getCurrentChannelIndex() {
        String curChannelEname = mChannelManager.getEname();
        synchronized (mChannelList) {
            for (int i = 0; i < mChannelList.size(); i++) {
                ChannelData data = mChannelList.get(i);
                if (curChannelEname.equals(data.getEname())) {
                    return i;
                }
            }
        }
        return -1;
    }

    public int getColIndex(int position) {
        // Gives the 1-based column of a row-major grid position, or 1 when there are no columns.
        // With 4 columns, position 3 gives 4 % 4 == 0, so 4, and position 5 gives 6 % 4 = 2.
        return mColCount == 0 ? 1 : ((position + 1) % mColCount == 0 ? mColCount : (position + 1) % mColCount);
    }
}
