package com.nortator.tvos.appstore.ranklistsdk.appmodule.ranklist.model;

import com.nortator.tvos.appstore.ranklistsdk.appmodule.basemodule.model.AppDetailsModel;

import java.util.List;

/**
 * 排行榜: one ranking of the getRankList reply, shown as one page of RankListActivity.
 */
public class RankListModel {
	public long id;
	/** 榜单名称 */
	public String name;
	/** 榜单中的应用, in rank order */
	public List<AppDetailsModel> apps;

	@Override
	public String toString() {
		return "RankListModel [id=" + id + ", name=" + name + ", apps=" + apps + "]";
	}
}
