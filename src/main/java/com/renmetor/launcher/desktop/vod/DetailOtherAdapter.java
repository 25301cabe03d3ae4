package com.renmetor.launcher.desktop.vod;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renmetor.launcher.R;
import com.altetro.video.search.VideoDetailJson;

import java.util.List;

/**
 * Rows of the episode list in DetailOtherLayout, one page at a time. Each row shows a VideoBean's
 * order and name in its title view, e.g. "3 : Name", or the name alone when the order is empty.
 */
public class DetailOtherAdapter extends BaseAdapter {
	private Context mContext;
	private List<VideoDetailJson.VideoBean> mList;

	public DetailOtherAdapter(Context context) {
		mContext = context;
	}

	/**
	 * The list is held, not copied; a null list shows no rows.
	 */
	public void setList(List<VideoDetailJson.VideoBean> list) {
		mList = list;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// The same row layout as EpisodeAdapter's non-teleplay rows.
			convertView = LayoutInflater.from(mContext).inflate(2130903209, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		VideoDetailJson.VideoBean bean = mList.get(position);
		if (bean.aorder == null || bean.aorder.equals("")) {
			holder.title.setText("" + bean.name);
		} else {
			holder.title.setText(bean.aorder + " : " + bean.name);
		}
		return convertView;
	}

	public static class ViewHolder {
		public TextView title;
	}
}
