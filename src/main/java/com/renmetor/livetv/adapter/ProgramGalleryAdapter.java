/*
 * Fills a gallery of program cards. Each card shows a picture loaded with AQuery, the title, the
 * begin time with a day label, and a hint line. The hint's text and background depend on whether
 * the card is at, after or before mSelectedPosition, and only the selected card shows the play
 * tag. getView reads mContext, mInflater and mAQuery on each call.
 */
package com.renmetor.livetv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.renmetor.livetv.R;
import com.altetro.jlibs.utils.DateUtil;
import com.altetro.live.data.ProgramData;

import java.util.List;

public class ProgramGalleryAdapter extends BaseAdapter {
	private List<ProgramData> mProgramList;
	private int mSelectedPosition;
	private Context mContext;
	private LayoutInflater mInflater;
	private AQuery mAQuery;

	@Override
	public int getCount() {
		return mProgramList == null ? 0 : mProgramList.size();
	}

	@Override
	public ProgramData getItem(int position) {
		// Gives null when the list is empty; getView then returns the view without filling it.
		return mProgramList.size() > 0 ? mProgramList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_program_gallery, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.mProgramTitle = (TextView) convertView.findViewById(R.id.galleryProgramName);
			viewHolder.mProgramImage = (ImageView) convertView.findViewById(R.id.galleryImage);
			viewHolder.mProgramTime = (TextView) convertView.findViewById(R.id.galleryProgramTime);
			viewHolder.mPlayTag = (ImageView) convertView.findViewById(R.id.galleryPlayStatus);
			viewHolder.mGalleryPlay = (ImageView) convertView.findViewById(R.id.galleryPlay);
			viewHolder.mClickPrompt = (TextView) convertView.findViewById(R.id.galleryClickPrompt);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ProgramData programData = getItem(position);
		if (programData != null) {
			// With AQuery's image(url, memCache, fileCache), this loads the picture with the
			// memory cache off and the file cache on.
			mAQuery.id(viewHolder.mProgramImage).image(programData.getViewPic(), 
					false, true);

			viewHolder.mProgramTitle.setText(programData.title);
			String currentDate = DateUtil.getCurrentDateString();
			String date = programData.getBeginTime();
			
			String[] dateAndTime = null;
			if (date != null) {
				// The begin-time string is split at spaces. The day label is used only when this
				// gives exactly a date part and a time part.
				dateAndTime = date.split(" ");
			}
			if (dateAndTime != null && dateAndTime.length == 2) {
				// The comparison is by string, so it orders dates only when both strings use the
				// same fixed-width format. Any earlier date gets the yesterday string and any
				// later date gets the tomorrow string.
				if (currentDate.compareTo(dateAndTime[0]) > 0) {
					viewHolder.mProgramTime.setText(String.format(mContext.getString(R.string.yesterday), dateAndTime[1]));
				} else if (currentDate.compareTo(dateAndTime[0]) == 0) {
					viewHolder.mProgramTime.setText(String.format(mContext.getString(R.string.today), dateAndTime[1]));
				} else {
					viewHolder.mProgramTime.setText(String.format(mContext.getString(R.string.tomorrow), dateAndTime[1]));
				}
			} else {
				// Any other shape of begin time, null included, is shown as it is.
				viewHolder.mProgramTime.setText(date);
			}
			// The selected card gets the center prompt and the play tag. Cards after it get the
			// right prompt, and cards before it get the left prompt.
			if (mSelectedPosition == position) {
				viewHolder.mClickPrompt.setText(R.string.press_center_to_view_gallery);
				viewHolder.mClickPrompt.setBackgroundColor(mContext.getResources().getColor(R.color.gallery_item_focus));
				viewHolder.mPlayTag.setVisibility(View.VISIBLE);
			} else if (mSelectedPosition < position) {
				viewHolder.mClickPrompt.setText(R.string.press_right_to_view_gallery);
				viewHolder.mClickPrompt.setBackgroundColor(mContext.getResources().getColor(R.color.gallery_item_left));
				viewHolder.mPlayTag.setVisibility(View.GONE);
			} else {
				viewHolder.mClickPrompt.setText(R.string.press_left_to_view_gallery);
				viewHolder.mClickPrompt.setBackgroundColor(mContext.getResources().getColor(R.color.gallery_item_right));
				viewHolder.mPlayTag.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	private static class ViewHolder {
		public ImageView mProgramImage;
		public ImageView mPlayTag;
		public ImageView mGalleryPlay;
		public TextView mProgramTitle;
		public TextView mProgramTime;
		public TextView mClickPrompt;
	}

}
