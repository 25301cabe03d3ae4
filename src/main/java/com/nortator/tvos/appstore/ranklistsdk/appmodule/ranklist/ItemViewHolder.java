/*
 * Holds per-item views and data and is stored as an item view's tag. ActionClickListener reads
 * appDetails.packageName from it, and FocusHandler reads itemView to size and place its overlay
 * copy. No field is set inside this class; the byte argument only reaches the private constructor.
 */
package com.nortator.tvos.appstore.ranklistsdk.appmodule.ranklist;

import android.view.View;
import android.widget.TextView;

import com.nortator.tvos.appstore.ranklistsdk.appmodule.basemodule.model.AppDetailsModel;
import com.nortator.tvos.appstore.ranklistsdk.appmodule.ranklist.model.RankListModel;
import com.nortator.tvos.appstore.ranklistsdk.widget.AsyncImageView;

final class ItemViewHolder {
	private ItemViewHolder(RankListActivity activity) { this.activity = activity; }

	ItemViewHolder(RankListActivity activity, byte unused) { this(activity); }

	final RankListActivity activity;

	public int position;
	public RankListModel model;
	public AppDetailsModel appDetails;
	public AsyncImageView iconView;
	public TextView titleView, subtitleView, infoView;
	public View itemView;
}
