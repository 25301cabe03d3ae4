/*
 * Adapts a list of ProgramData into rows that show a start time and a title, and highlights the
 * program set as current. Callers pass the list through setProgramList and the playing program
 * through setCurrentProgramData. getView then formats each begin time against the current date. It
 * picks the time text and the title's left margin by whether the program falls on today, a later
 * day or an earlier day.
 */
package com.renmetor.livetv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renmetor.launcher.R;
import com.renmetor.launcher.model.ProgramData;
import com.renmetor.launcher.util.Utilities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ProgramlListAdapter extends BaseAdapter {

	private Context mContext;
	private List<ProgramData> programList;
	private ProgramData currentProgram;
	/**
	 * These are the title's left margins: todayPaddingLeft for programs dated today and
	 * paddingleft for any other day, both read once from dimension resources.
	 */
	private int paddingleft;
	private int todayPaddingLeft;
	public ProgramlListAdapter(Context context){
		this.mContext = context;
		todayPaddingLeft =(int)mContext.getResources().getDimension(R.dimen.radio_padding_left);
		paddingleft = (int)mContext.getResources().getDimension(R.dimen.tv_padding_left);
	}
	
	/**
	 * 设置节目列表的数据。
	 */
	public void setProgramList(List<ProgramData> datas){
		// A null list becomes an empty one; getCount reads programList directly, so this must run
		// before the adapter is queried.
		this.programList = datas == null ? new ArrayList<ProgramData>() : datas;
	}

	/**
	 * 设置当前正在播放的节目。
	 */
	public void setCurrentProgramData(ProgramData data){
		currentProgram = data;
	}
	@Override
	public int getCount() {
		return programList.size();
	}

	@Override
	public Object getItem(int position) {
		return programList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ProgramData programData = programList.get(position);
		ViewHolder holder = null;
		if(null == convertView){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.view_program_item, null);
			holder = new ViewHolder();
			holder.programTitle = (TextView) convertView.findViewById(R.id.program_list_title);
			holder.programTime = (TextView) convertView.findViewById(R.id.program_list_time);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// A row counts as current only when both title and begin time match, so other airings with
		// the same title are not highlighted; that row gets a fixed color, while the other rows
		// use a color state list that follows the view's state.
		if(null != currentProgram && programData.title.equals(currentProgram.title) && programData.beginTimeMs == currentProgram.beginTimeMs){
			holder.programTitle.setTextColor(mContext.getResources().getColor(R.color.color_tv_channel_cursor_background));
			holder.programTime.setTextColor(mContext.getResources().getColor(R.color.color_tv_channel_cursor_background));
		}else{
			holder.programTitle.setTextColor(mContext.getResources().getColorStateList(R.color.color_channel_item_textcolor));
			holder.programTime.setTextColor(mContext.getResources().getColorStateList(R.color.color_channel_item_textcolor));
		}
		
		// The pattern always contains exactly one space, so the split gives a yyyy-MM-dd date part
		// and an HH:mm time part.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String formatString = sdf.format(programData.beginTimeMs);
		String currentDate = Utilities.getCurrentDateString();
		String[] split = null;
		if(null != formatString){
			split = formatString.split(" ");
		}
		// The title's own layout params are edited and set back on every bind, since a recycled
		// row keeps whatever margin it had before.
		holder.params = (MarginLayoutParams) holder.programTitle.getLayoutParams();
		if(null != split && split.length == 2){
			// Dates in yyyy-MM-dd form order correctly as strings, provided currentDate uses the
			// same pattern: a negative result means the program is on a later day, zero means
			// today and a positive result means an earlier day.
			if(currentDate.compareTo(split[0]) < 0 ){
				holder.programTime.setText(String.format(mContext.getString(R.string.program_item_tomorrow), split[1]));
				holder.params.leftMargin = paddingleft;
			}else if(currentDate.compareTo(split[0]) == 0){
				holder.programTime.setText(split[1]);
				holder.params.leftMargin = todayPaddingLeft;
			}else{
				holder.programTime.setText(String.format(mContext.getString(R.string.program_item_tomorrow_add_date), split[1]));
				holder.params.leftMargin = paddingleft;
			}
		}else{
			holder.programTime.setText(formatString);
		}
		holder.programTitle.setLayoutParams(holder.params);
		holder.programTitle.setText(programList.get(position).title);
		return convertView;
	}
	
	public static class ViewHolder{
		public TextView programTitle;
		public TextView programTime;
		public MarginLayoutParams params;
	}

}
