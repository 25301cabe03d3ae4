/*
 * Backs a list of custom channels for selection: each row shows a channel title and a select mark
 * that starts unselected on every bind. Data arrives through updateAdapter, or through onResponse,
 * which converts a successful response's entries into ChannelData on the calling thread and then
 * posts the list swap and the listener call to the main looper. getView also registers a touch
 * listener that hands the touched row to the TouchView on ACTION_DOWN, so setTouchView must be
 * called before rows can be touched.
 */
package com.renmetor.livetv.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmetor.launcher.widget.TouchView;
import com.renmetor.lib.channels.OnResponseCustomChannels;
import com.altetro.alibs.debug.Logx;
import com.altetro.jlibs.log.ActivityLog;
import com.altetro.live.custom.CustomChannelListEntry;
import com.altetro.live.custom.CustomChannelListJson;
import com.altetro.live.data.ChannelData;
import com.altetro.live.data.CustomChannel;

import java.util.ArrayList;
import java.util.List;

public class CustomAdapter extends BaseAdapter implements OnResponseCustomChannels {

    private static final String TAG = CustomAdapter.class.getSimpleName();

    /**
     * Rows equal to this placeholder by CustomChannel.equals are hidden in getView.
     */
    private static final CustomChannel HOLDER_CHANNEL = new CustomChannel("xxx", "xxx");

    /**
     * One list instance is kept for the adapter's lifetime, so it can also serve as the lock in
     * updateAdapter and getCount.
     */
    private List<ChannelData> mChannelList = new ArrayList<ChannelData>();

    private Context mContext;

    private TouchView mTouchView;

    public class ViewHolder {
        public TextView titleTextView;
        public ImageView selectImageView;
        public boolean isSelected = false; // false:未选中 true:选中

        /**
         * The image is set even when the state is unchanged, so a call also repairs a stale icon
         * on a recycled row.
         */
        public void setSelected(boolean isSelected) {
            if (this.isSelected != isSelected) {
                this.isSelected = isSelected;
            }
            int rid = this.isSelected ? 2130837613 : 2130837612;
            this.selectImageView.setImageResource(rid);
        }
    }

    public interface OnCustomChannelUpdateListener {

        void onChannelUpdate();
    }

    private OnCustomChannelUpdateListener mCustomChannelUpdateListener;

    public CustomAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public void updateAdapter(List<ChannelData> channelList) {
        // Clears and refills under the same lock that getCount takes, so getCount never reads the
        // list mid-rebuild.
        synchronized (mChannelList) {
            mChannelList.clear();
            generateDisplayList(channelList);
            notifyDataSetChanged();
        }
    }

    public void setTouchView(TouchView touchView) {
        this.mTouchView = touchView;
    }

    public void setCustomChannelUpdateListener(OnCustomChannelUpdateListener customChannelUpdateListener) {
        this.mCustomChannelUpdateListener = customChannelUpdateListener;
    }

    /**
     * 生成频道列表
     */
    private void generateDisplayList(List<ChannelData> channelList) {
        // Copies references into the adapter's own list, so later changes to the caller's list
        // don't alter the rows.
        for (int i = 0; i < channelList.size(); i++) {
            ChannelData channel = channelList.get(i);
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
            convertView = LayoutInflater.from(mContext.getApplicationContext()).inflate(
                    2130903130, null);

            vh.titleTextView = (TextView) convertView.findViewById(R.id.ChannelName);
            vh.selectImageView = (ImageView) convertView.findViewById(R.id.custom_collection_item_channel_select);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // A fresh listener replaces the previous one on each bind; returning false leaves the
        // event unconsumed for other handlers.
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
        // Placeholder rows stay in the list but are hidden.
        if (channelData.equals(HOLDER_CHANNEL)) {
            convertView.setVisibility(View.GONE);
        } else {
            convertView.setVisibility(View.VISIBLE);
            vh.titleTextView.setText(channelData.title);
            // Selection is reset on every bind; this adapter keeps no per-channel selection state.
            vh.isSelected = false;
            vh.selectImageView.setImageResource(2130837612);
            Logx.w(TAG, aLog.toString());
        }

        return convertView;
    }

    @Override
    public void onResponse(CustomChannelListJson json) {
        // Responses with a non-zero retCode or null channels are ignored, and the update listener
        // is not called.
        if (json.retCode.intValue() == 0 && json.channels != null) {

            final List<ChannelData> channelList = new ArrayList<ChannelData>();

            for (CustomChannelListEntry cc : json.channels) {
                ChannelData channelData = cc.toData();
                channelList.add(channelData);
            }
            // Posting to the main looper makes the list change, notifyDataSetChanged and the
            // listener run on the UI thread.
            Handler handler = new Handler(mContext.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    updateAdapter(channelList);
                    if (mCustomChannelUpdateListener != null) {
                        mCustomChannelUpdateListener.onChannelUpdate();
                    }
                }
            });
        }
    }
}
