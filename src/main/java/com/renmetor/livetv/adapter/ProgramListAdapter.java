/*
 * Supplies the rows of a program list and marks each row as the current program, an earlier one or
 * a later one. The mark comes from comparing the row with the program taken in setCurrentChannel.
 * Each row also labels its begin time by day, and it moves the title margin depending on whether
 * the program begins today. setProgramList must run before the adapter is shown, because getCount
 * reads the list directly. onChanged replaces the list later, on the main thread.
 */
package com.renmetor.livetv.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmetor.livetv.R;
import com.altetro.alibs.debug.Logx;
import com.altetro.jlibs.utils.DateUtil;
import com.altetro.live.OrderManager;
import com.altetro.live.data.ChannelData;
import com.altetro.live.data.ProgramData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ProgramListAdapter extends BaseAdapter implements ChannelData.OnProgramListChangedListener{
	private static final String TAG = ProgramListAdapter.class.getSimpleName();
	
	/**
	 * Replaced whole by setProgramList or onChanged; it has to be non-null before getCount is
	 * first called.
	 */
	private List<ProgramData> mProgramList;
	private ProgramData currentProgram;
	public String currentChannelEname;
	private Context mContext;
	private boolean mIsPlayback = false;
	private int todayPaddingLeft;
	private int paddingLeft;
	
	public ProgramListAdapter(Context context) {
		// Both margins are read once and cast down to whole pixels; today's rows use the first and
		// all other days use the second.
		mContext = context;
		todayPaddingLeft = (int) mContext.getResources().getDimension(
				R.dimen.program_today_time_padding_left);
		paddingLeft = (int) mContext.getResources().getDimension(
				R.dimen.program_other_day_time_padding_left);
	}

	public void setProgramList(List<ProgramData> list, boolean isPlayback) {
		if (list == null) {
			list = new ArrayList<ProgramData>();
		}
		mProgramList = list;
		mIsPlayback = isPlayback;
	}
	
	/**
	 * Needs a non-null channel. The current program is read only at this call.
	 */
	public void setCurrentChannel(ChannelData data) {
		currentChannelEname = data.getEname();
		currentProgram = data.getCurrentProgram();
	}

	@Override
	public int getCount() {
		return mProgramList.size();
	}

	@Override
	public Object getItem(int position) {
		return mProgramList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ProgramData data = mProgramList.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			LayoutInflater inflater =  LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.adapter_program_list, null);
			viewHolder = new ViewHolder();
			viewHolder.playbackFlag = (ImageView) convertView
					.findViewById(R.id.playbackFlag);
			viewHolder.programTitle = (TextView) convertView
					.findViewById(R.id.galleryProgramName);
			viewHolder.programTime = (TextView) convertView
					.findViewById(R.id.galleryProgramTime);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The current row matches on both title and begin time. It hides the icon completely and
		// uses one fixed highlight color.
		if (currentProgram != null
				&& data.title.equals(currentProgram.title)
				&& data.getBeginTimeMs() == currentProgram.getBeginTimeMs()) {
			viewHolder.playbackFlag.setVisibility(View.GONE);
			viewHolder.programTitle.setTextColor(mContext
					.getResources().getColor(R.color.program_select_color));
			viewHolder.programTime.setTextColor(mContext.getResources()
					.getColor(R.color.program_select_color));
		} else {
			// Earlier rows show the playback icon only in playback mode. Later rows always show
			// the ordered or not-ordered icon, taken from OrderManager.
			if (currentProgram != null 
					&& data.getBeginTimeMs() < currentProgram.getBeginTimeMs()) {
				if (mIsPlayback) {
					viewHolder.playbackFlag.setImageDrawable(mContext
							.getResources().getDrawable(R.drawable.playback_icon));
					viewHolder.playbackFlag.setVisibility(View.VISIBLE);
				} else {
					viewHolder.playbackFlag.setVisibility(View.GONE);
				}
			} else if (currentProgram != null
					&& data.getBeginTimeMs() > currentProgram.getBeginTimeMs()) {
				if (OrderManager.getInstance().isOrderProgramExist(currentChannelEname, data.title, data.getBeginTimeMs())) {
					viewHolder.playbackFlag
					.setImageDrawable(mContext.getResources().getDrawable(
							R.drawable.order_select_icon));
					viewHolder.playbackFlag.setVisibility(View.VISIBLE);
				} else {
					viewHolder.playbackFlag
					.setImageDrawable(mContext.getResources().getDrawable(
							R.drawable.order_no_select_icon));
					viewHolder.playbackFlag.setVisibility(View.VISIBLE);
				}
			} else {
				// Reached when there is no current program, or when the begin time matches but the
				// title differs.
				viewHolder.playbackFlag.setVisibility(View.GONE);
			}
			// Rows other than the current one use a selector, so their color follows the view's
			// state.
			viewHolder.programTitle.setTextColor(mContext.getResources()
					.getColorStateList(R.color.menu_list_selector));
			viewHolder.programTime.setTextColor(mContext.getResources()
					.getColorStateList(R.color.menu_list_selector));
		}
		// The begin time is formatted in the default time zone as a date and a time joined by one
		// space, so the split gives both parts.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm");
		String date = simpleDateFormat.format(data.getBeginTimeMs());
		String[] dateAndTime = null;
		String currentDate = DateUtil.getCurrentDateString();
		if (date != null) {
			dateAndTime = date.split(" ");
		}
		// The title's own layout params are changed in place, then applied again below so the new
		// margin takes effect.
		viewHolder.params = (ViewGroup.MarginLayoutParams)viewHolder.programTitle.getLayoutParams();
		if (dateAndTime != null && dateAndTime.length == 2) {
			// An earlier date shows the yesterday string with the other-day margin. Today shows
			// the bare time with today's margin. Any later date shows the tomorrow string with the
			// other-day margin.
			if (currentDate.compareTo(dateAndTime[0]) > 0) {
				viewHolder.programTime.setText(String.format(
						mContext.getString(R.string.yesterday), dateAndTime[1]));
				viewHolder.params.leftMargin = paddingLeft;
			} else if (currentDate.compareTo(dateAndTime[0]) == 0) {
				viewHolder.programTime.setText(dateAndTime[1]);
				viewHolder.params.leftMargin = todayPaddingLeft;
			} else {
				viewHolder.programTime.setText(String.format(
						mContext.getString(R.string.tomorrow), dateAndTime[1]));
				viewHolder.params.leftMargin = paddingLeft;
			}
			
		} else {
			viewHolder.programTime.setText(date);
		}
		viewHolder.programTitle.setLayoutParams(viewHolder.params);
		viewHolder.programTitle.setText(mProgramList.get(
				position).title);
		return convertView;
	}

	@Override
	public void onChanged(final List<ProgramData> programList) {
		Logx.d(TAG, "onChanged()");
		// Moves the list swap and notifyDataSetChanged onto the main looper. A null or empty list
		// is ignored, so the rows already shown stay on screen.
		new Handler(mContext.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (programList != null && programList.size() != 0) {
					mProgramList = programList;
					notifyDataSetChanged();
				}
			}
		});
	}

	public static class ViewHolder {
		public TextView programTitle;
		public TextView programTime;
		public ImageView playbackFlag;
		public ViewGroup.MarginLayoutParams params;
	}
}
