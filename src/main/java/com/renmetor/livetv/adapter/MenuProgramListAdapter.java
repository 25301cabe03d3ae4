/*
 * Supplies the rows of one channel's program list, each showing the title, the begin and end times
 * and one status icon. Callers set the list with setProgramList and the reference program with
 * setCurrentChannel; getView compares each row against that program to choose the icon and the
 * text color. onChanged swaps in a new list on the main thread. setListHasFocus switches rows
 * other than the current one between normal and faded colors, then redraws.
 */
package com.renmetor.livetv.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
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

import java.util.ArrayList;
import java.util.List;

public class MenuProgramListAdapter extends BaseAdapter implements ChannelData.OnProgramListChangedListener {
	private static final String TAG = MenuProgramListAdapter.class.getSimpleName();
	
	/**
	 * Replaced whole by setProgramList or onChanged, and never edited in place here; getCount
	 * reports 0 while it is still null.
	 */
	private List<ProgramData> mProgramList;
	/**
	 * Snapshot taken by setCurrentChannel; getView sorts rows into earlier, current or later by
	 * comparing with it.
	 */
	private ProgramData currentProgram;
	/**
	 * Passed to OrderManager so a later program can show whether it has been ordered on this
	 * channel.
	 */
	public String currentChannelEname;
	private Context mContext;
	private boolean mIsPlayback = false;
	private boolean mListHasFocus = false;
	private ColorStateList normalCSL;
	private ColorStateList fadeCSL;
	private ColorStateList currentCSL;
	
	/**
	 * The three color lists are resolved once here, so getView only assigns them to each row.
	 */
	public MenuProgramListAdapter(Context context) {
		mContext = context;
		normalCSL = getCSL(R.color.menu_list_selector);
		fadeCSL = getCSL(R.color.menu_list_fade_item);
		currentCSL = getCSL(R.color.program_select_color);
	}
	
	private ColorStateList getCSL(int resourceId) {
		return mContext.getResources().getColorStateList(resourceId);
	}

	/**
	 * A null list becomes an empty one, so getView never meets null. This method does not call
	 * notifyDataSetChanged.
	 */
	public void setProgramList(List<ProgramData> list, boolean isPlayback) {
		if (list == null) {
			list = new ArrayList<ProgramData>();
		}
		mProgramList = list;
		mIsPlayback = isPlayback;
	}
	
	/**
	 * Needs a non-null channel. The current program is read once, so later changes on the channel
	 * are not seen until this is called again.
	 */
	public void setCurrentChannel(ChannelData data) {
		currentChannelEname = data.getEname();
		currentProgram = data.getCurrentProgram();
	}

	@Override
	public int getCount() {
		return mProgramList == null ? 0 : mProgramList.size();
	}
	
	@Override
	public ProgramData getItem(int position) {
		// Locks on whichever list instance is current at the moment of the call.
		synchronized (mProgramList) {
			return mProgramList.get(position);
		}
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
			convertView = inflater.inflate(R.layout.adapter_program_list_2, null);
			viewHolder = new ViewHolder();
			viewHolder.playbackFlag = (ImageView) convertView
					.findViewById(R.id.menuPlaybackFlag);
			viewHolder.programTitle = (TextView) convertView
					.findViewById(R.id.txt_program_name);
			viewHolder.programTime = (TextView) convertView
					.findViewById(R.id.txt_program_time);
			viewHolder.programPreView = (ImageView) convertView.findViewById(R.id.img_pre_view);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A row is the current program only if both title and begin time match, so a repeat of the
		// same title at another time counts as a different row.
		if (currentProgram != null
				&& data.title.equals(currentProgram.title)
				&& data.getBeginTimeMs() == currentProgram.getBeginTimeMs()) {
			if (mIsPlayback) {
				viewHolder.playbackFlag.setImageDrawable(mContext
						.getResources().getDrawable(R.drawable.playback_icon));
				viewHolder.playbackFlag.setVisibility(View.VISIBLE);
			} else {
				viewHolder.playbackFlag.setVisibility(View.INVISIBLE);
			}
			// The current row always takes the highlight color, whatever the list focus is.
			updateHolderCSL(viewHolder, currentCSL);
		} else {
			// Earlier programs show the playback icon only in playback mode; otherwise the icon is
			// hidden but still takes up its space.
			if (currentProgram != null 
					&& data.getBeginTimeMs() < currentProgram.getBeginTimeMs()) {
				if (mIsPlayback) {
					viewHolder.playbackFlag.setImageDrawable(mContext
							.getResources().getDrawable(R.drawable.playback_icon));
					viewHolder.playbackFlag.setVisibility(View.VISIBLE);
				} else {
					viewHolder.playbackFlag.setVisibility(View.INVISIBLE);
				}
			} else if (currentProgram != null
					&& data.getBeginTimeMs() > currentProgram.getBeginTimeMs()) {
				// Later programs always show an icon: the ordered or not-ordered variant,
				// depending on OrderManager.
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
				viewHolder.playbackFlag.setVisibility(View.INVISIBLE);
			}
			if (mListHasFocus) {
				updateHolderCSL(viewHolder, normalCSL);
			} else {
				updateHolderCSL(viewHolder, fadeCSL);
			}
		}
		// Each end is labeled on its own, so a program that crosses midnight can carry a different
		// day label on each side.
		String lastTime = date2time(data.getBeginTimeMs()) + " - " +
				date2time(data.getEndTimeMs());
		viewHolder.programTime.setText(lastTime);
		viewHolder.programTitle.setText(mProgramList.get(position).title);
		return convertView;
	}
	
	/**
	 * Turns the day offset from DateUtil.getPrevOrNextDate into text. Codes -2 to 2 choose a
	 * day-relative format string and fill it with a space plus the clock time. Code 0 and any code
	 * outside that range give the bare time.
	 */
	private String date2time(long time) {
		String lastTime = null;
		int timeCode = DateUtil.getPrevOrNextDate(time);
		if (timeCode == -2) {
			lastTime = String.format(mContext.getString(R.string.date_the_day_before_yesterday),
					" " + DateUtil.timeMsToString(time));
		} else if (timeCode == -1) {
			lastTime = String.format(mContext.getString(R.string.yesterday),
					" " + DateUtil.timeMsToString(time));
		} else if (timeCode == 0) {
			lastTime = DateUtil.timeMsToString(time);
		} else if (timeCode == 1) {
			lastTime = String.format(mContext.getString(R.string.tomorrow),
							" " + DateUtil.timeMsToString(time));
		} else if (timeCode == 2) {
			lastTime = String.format(mContext.getString(R.string.date_the_day_after_tomorrow),
					" " + DateUtil.timeMsToString(time));
		} else {
			lastTime = DateUtil.timeMsToString(time);
		}
		return lastTime;
	}

	@Override
	public void onChanged(final List<ProgramData> programList) {
		Logx.d(TAG, "onChanged()");
		// Runs the list swap and notifyDataSetChanged on the main looper. A null or empty list is
		// ignored, so the rows already shown stay on screen.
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
		public ImageView playbackFlag;
		public ImageView programPreView;
		public TextView programTitle;
		public TextView programTime;
	}
	
	/**
	 * Title and time always share one color list.
	 */
	private static void updateHolderCSL(ViewHolder holder, ColorStateList csl) {
		holder.programTitle.setTextColor(csl);
		holder.programTime.setTextColor(csl);
	}

	/**
	 * Redraws only when the focus really changes, which avoids needless rebinding.
	 */
	public void setListHasFocus(boolean hasFocus) {
		if (mListHasFocus != hasFocus) {
			mListHasFocus = hasFocus;
			notifyDataSetChanged();
		}
	}
}
