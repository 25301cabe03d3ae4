/*
 * Feeds a list view from the shared ActivityQueue singleton: the count and the items come straight
 * from the queue. getView inflates a row or reuses a recycled one, caches its two TextViews in a
 * ViewHolder stored as the row's tag, and then fills them through ViewHolder.update.
 */
package com.renmetor.launcher;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altetro.jlibs.log.ActivityLog;
import com.altetro.jlibs.log.ActivityQueue;

public class ActivityLogAdapter extends BaseAdapter {
	Context mContext;

	/**
	 * Static and fetched once when the class loads, so every adapter instance reads the same
	 * queue.
	 */
	private static ActivityQueue mQueue = ActivityQueue.getInstance();

	@Override
	public int getCount() {
		return mQueue.getCount();
	}

	@Override
	public Object getItem(int position) {
		return mQueue.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the slot rather than the log entry when
		// the queue contents shift.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Get cached timestamp and title views.
		ViewHolder holder;
		// A null convertView means no recycled row is available; inflating once and storing the
		// holder in the tag lets recycled rows skip findViewById.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater
					.from(mContext.getApplicationContext());
			convertView = inflater.inflate(R.layout.activity_log_item, null);
			holder = new ViewHolder();
			holder.timestamp = (TextView) convertView
					.findViewById(R.id.log_timestamp);
			holder.title = (TextView) convertView.findViewById(R.id.log_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Get singular log item from log object at position.
		ActivityLog aLog = (ActivityLog) getItem(position);

		// Update view.
		holder.update(aLog);

		return convertView;
	}

	public static class ViewHolder {
		public TextView timestamp;
		public TextView title;

		public void update(ActivityLog aLog) {
			// Formats the timestamp with the queue's shared static mRefTime value.
			timestamp.setText(aLog.getTimestamp(ActivityQueue.mRefTime));
			title.setText(aLog.getName());
		}

	}

	public ActivityLogAdapter(Context context) {
		mContext = context;
	}

}
