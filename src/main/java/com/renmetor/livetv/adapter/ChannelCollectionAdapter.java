/*
 * Lays out a channel list as a grid for an adapter view and marks each channel that the
 * ChannelManager reports as collected. generateDisplayList reorders the input so that channels run
 * down each column of mRowCount cells and then across columns. It pads the gaps with empty
 * ChannelInfo cells and records each channel's display position in mPosition. getView binds rows
 * in that display order, hides cells without a channel_ename, and asks the ChannelManager for each
 * number and collection state. updateAdapter rebuilds mChannels and mPosition while holding the
 * lock on mChannels.
 */
package com.renmetor.livetv.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmetor.launcher.R;
import com.renmetor.launcher.model.ChannelInfo;
import com.altetro.jlibs.utils.CharUtil;
import com.renmetor.launcher.widget.TouchView;
import com.renmetor.livetv.view.ChannelManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChannelCollectionAdapter extends BaseAdapter {

	private Context mContext;


	/**
	 * mRowCount must be assigned before generateDisplayList, which splits the list by it;
	 * channelList must not be null because its size is read straight away.
	 */
	public ChannelCollectionAdapter(Context context,
			List<ChannelInfo> channelList ,int rowCount) {
		mContext = context;
		mRowCount = rowCount;
		generateDisplayList(channelList);
		mChannelManager = ChannelManager.getInstance(context.getApplicationContext());
	}

	//收藏值改变后，更新adapter
	public void updateAdapter(List<ChannelInfo> channelList){
		// mPosition is cleared so that names from the old list lose their positions, and mColCount
		// is reset because the short-list branch of generateDisplayList never assigns it.
		synchronized (mChannels) {
			mChannels.clear();
			mPosition.clear();
			mColCount = 0;
			generateDisplayList(channelList);
			this.notifyDataSetChanged();
		}
	}
	
	/**
	 * Receives the touched row on ACTION_DOWN, so setmTouchView must be called before any row is
	 * touched.
	 */
	TouchView mTouchView;
	
	public void setmTouchView(TouchView mTouchView){
		this.mTouchView = mTouchView;
	}

	private List<ChannelInfo> mChannels = new ArrayList<ChannelInfo>(); // 频道列表
	/**
	 * Maps channel_ename to its display position, not to its input index; a duplicate name keeps
	 * the last position written.
	 */
	public Map<String,Integer> mPosition = new HashMap<String,Integer>(); // 频道位置
	private ChannelManager mChannelManager;
	/**
	 * Number of grid columns; it stays 0 when the list has no more than mRowCount channels, and
	 * then the input order is kept.
	 */
	private int mColCount = 0;
	private int mRowCount = 0;

	private void generateDisplayList(List<ChannelInfo> channelList) {
		// When every channel fits within mRowCount, each display position equals the input index.
		if (channelList.size() <= mRowCount) {
			for (int i = 0; i < channelList.size(); i++) {
				mChannels.add(channelList.get(i));
				mPosition.put(channelList.get(i).channel_ename, i);
			}
		} else {
			// Example with 7 channels and mRowCount 3: mColCount is ceil(7/3) = 3, which gives 9
			// cells, and display positions 0 to 8 take input indexes 0,3,6,1,4,-,2,5,- where - is
			// a padding cell.
			mColCount = (int) Math.ceil(((float) channelList.size())/ (float) mRowCount);
			for (int displyPosition = 0; displyPosition < mColCount* mRowCount; displyPosition++) {
				// colPosition and rowPosition are the 1-based column and row of displyPosition in
				// row-major order, and a remainder of 0 means the last column; for displyPosition
				// 5 with 3 columns, 6%3 is 0 so colPosition is 3, and rowPosition is ceil(6/3) =
				// 2.
				int colPosition = (displyPosition + 1)% mColCount == 0 ? mColCount: (displyPosition + 1)% mColCount;
				int rowPosition = (int) Math.ceil(((float) (displyPosition + 1))/ (float) mColCount);

				// index reads the input column by column, mRowCount per column, while position
				// rebuilds displyPosition from the same row and column.
				int index = (colPosition - 1) * mRowCount+ (rowPosition - 1);
				ChannelInfo channelInfo = null;
				int position = (rowPosition - 1) * mColCount+ (colPosition - 1);
				
				// Cells past the end of the input get a fresh ChannelInfo so the grid stays
				// rectangular; getView hides any cell whose channel_ename is empty.
				if (index >= channelList.size()) {
					channelInfo = new ChannelInfo();
				} else {
					channelInfo = channelList.get(index);
				}
				if(null != channelInfo.channel_ename )
					mPosition.put(channelInfo.channel_ename, position);

				// Positions are visited in increasing order on an emptied list, so this insert
				// always appends.
				mChannels.add(displyPosition, channelInfo);
			}
		}
	}

	public int getCount() {
		synchronized (mChannels) {
			return (null == mChannels ? 0 : mChannels.size());
		}
	}

	public Object getItem(int position) {
		return mChannels.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext.getApplicationContext()).inflate(R.layout.view_channel_collection_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.channel_name);
			holder.collection = (ImageView) convertView.findViewById(R.id.channel_collection);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A new listener is set on every bind, including recycled views; it returns false so the
		// touch still reaches the view's other handlers.
		convertView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mTouchView.setCollectionTouchFocusView(v);
					break;
				default:
					break;
				}
				return false;
			}
		});
		
		if (TextUtils.isEmpty(mChannels.get(position).channel_ename)) {
			convertView.setVisibility(View.GONE);
		} else {
			convertView.setVisibility(View.VISIBLE);
			// The number shown before channelName is the ChannelManager's index for this
			// channel_ename.
			holder.index = mChannelManager.getIndexOfChannelInfoWithEName(mChannels.get(position).channel_ename,"10");
			holder.name.setText(CharUtil.integerToString(mChannelManager.getIndexOfChannelInfoWithEName(mChannels.get(position).channel_ename,"10"))+ " " + mChannels.get(position).channelName);
			
			// The icon and isCollection are both set on every bind because a recycled holder still
			// carries the previous channel's state.
			if (mChannelManager.isCollectionChannel(mChannels.get(position).channelId)) {
				holder.collection.setImageResource(R.drawable.collection_solid);
				holder.isCollection = true;
			} else {
				holder.collection.setImageResource(R.drawable.collection_touming);
				holder.isCollection = false;
			}
		}
		return convertView;
	}

	public class ViewHolder {
		public TextView name;
		public ImageView collection;
		public boolean isCollection;
		public int index;
		

		public ViewHolder() {
			isCollection = false;
			
		}

	}

	@SuppressWarnings("unused")
	private int getIndexInChannelList(int currentPosition) {
		int listCount = getCount();
		int index = 0;
		if (currentPosition > listCount) {
			return 0;
		}
		int colPosition = (currentPosition + 1) % mColCount== 0 ? mColCount: (currentPosition + 1) % mColCount;

		int rowPosition = (int) Math
				.ceil(((float) (currentPosition + 1))/ (float) mColCount);
		int nullCount = listCount- (mColCount * (mRowCount - 1));
		if ((colPosition != 1 && colPosition <= nullCount)
				|| (colPosition == 1)) {
			index = (colPosition - 1) * mRowCount + rowPosition;
		} else {
			index = (colPosition - 1) * (mRowCount - 1) + rowPosition+ nullCount;
		}
		return index - 1;
	}

	/**
	 * A linear search for the display position of the ChannelManager's current channel; padding
	 * cells fail the null check, and -1 means the channel is not in this grid.
	 */
	public int getCurrentChannelIndex() {
		String currentChannelEName = mChannelManager.getCurrentChannel().channel_ename;
		synchronized (mChannels) {
			for (int index = 0; index < mChannels.size(); index++) {
				if (mChannels.get(index).channel_ename != null&& mChannels.get(index).channel_ename.equals(currentChannelEName)) {
					return index;
				}
			}
			return -1;
		}
	}
	
	/**
	 * Returns the 1-based column of a display position: with 3 columns, position 5 gives 3 and
	 * position 3 gives 1, and with mColCount 0 every position is column 1.
	 */
	public int getColIndex(int currentChannelIndex){
		return mColCount == 0 ? 1 : (((currentChannelIndex + 1) % mColCount) == 0 ? mColCount : ((currentChannelIndex + 1) % mColCount));
	}
}
