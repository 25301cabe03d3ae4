/*
 * Adapter that gives each episode one text row, in a mode chosen by setTeleplay. Teleplay rows
 * show a number formatted from the position. Other rows show the item's order and name. setCurrent
 * marks one position, which gets its own text color. The list is untyped; in non-teleplay mode its
 * elements are cast to VideoDetailJson.VideoBean.
 */
package com.renmetor.launcher.desktop.vod;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renmetor.gems.R;
import com.altetro.video.search.VideoDetailJson;

import java.util.List;

@SuppressLint("ResourceAsColor")
public class EpisodeAdapter extends BaseAdapter {
	private Context mContext;
	private List mVideoBeans;
	private boolean isTeleplay;
	private int mCurrent;

	/**
	 * The list is kept by reference, so changes the caller makes to it show up on the next redraw.
	 */
	public EpisodeAdapter(List beans, Context context) {
		mVideoBeans = beans;
		mContext = context;
	}

	@Override
	public int getCount() {
		// A null or empty list reports zero rows, so getView and getItem are never asked for rows.
		if (mVideoBeans == null || mVideoBeans.size() <= 0) {
			return 0;
		}
		return mVideoBeans.size();
	}

	public void setTeleplay(boolean isTeleplay) {
		this.isTeleplay = isTeleplay;
	}

	public void setCurrent(int mCurrent) {
		this.mCurrent = mCurrent;
	}

	@Override
	public Object getItem(int position) {
		return mVideoBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = new ViewHolder();

		// The layout is picked by the mode at the moment a row is first inflated; a recycled row
		// keeps the layout it was built with.
		if (convertView == null) {
			if (isTeleplay) {
				convertView = LayoutInflater.from(mContext).inflate(
						2130903203, null);
			} else {
				convertView = LayoutInflater.from(mContext).inflate(
						2130903209, null);
			}
			holder.title = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (!isTeleplay) {
			VideoDetailJson.VideoBean bean = (VideoDetailJson.VideoBean) mVideoBeans.get(position);
			// A null or empty aorder shows only the name: name "Pilot" gives "Pilot", while aorder
			// "3" gives "3 : Pilot".
			if (bean.aorder == null || bean.aorder.equals("")) {
				holder.title.setText("" + bean.name);
			} else {
				holder.title.setText(bean.aorder + " : " + bean.name);
			}
		} else {
			// Positions start at zero, so position 0 is formatted with the number 1.
			holder.title.setText(String.format(mContext.getString(2131100014), (position + 1)));
		}

		// mCurrent starts at 0, so the first row is highlighted until setCurrent is called. Other
		// rows use a color state list, so their color can follow the view state.
		if (mCurrent == position) {
			holder.title.setTextColor(mContext.getResources().getColor(
					2131492906));
		} else {
			holder.title.setTextColor(mContext.getResources()
					.getColorStateList(2131493013));
		}

		return convertView;
	}

	public static class ViewHolder {
		public TextView title;
	}
}
