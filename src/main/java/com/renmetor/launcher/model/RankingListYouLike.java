package com.renmetor.launcher.model;

import com.renmetor.lib.vod.RankingSearchList;

import java.util.ArrayList;
import java.util.List;

public class RankingListYouLike {
	public String area;
	public String bucket;
	public String reid;
	public List<RankingListYouLike$RankingInfoYouLike> rec;

	/**
	 * Converts recommendations into search-list items, copying only seven fields. Returns null
	 * when rec is null, but an empty list when rec is empty.
	 */
	public List<RankingSearchList.RankingSearchInfo> converntRankingSearchList() {
		List<RankingSearchList.RankingSearchInfo> rankingSearchList = new ArrayList<RankingSearchList.RankingSearchInfo>();
		if (this.rec != null) {
			for (RankingListYouLike$RankingInfoYouLike youLikeInfo : this.rec) {
				RankingSearchList.RankingSearchInfo info = new RankingSearchList.RankingSearchInfo();
				// Converts int to string, so pushFlag 1 becomes "1". src is converted the same
				// way.
				info.pushFlag = youLikeInfo.pushFlag + "";
				info.categoryName = youLikeInfo.categoryName;
				info.poster20 = youLikeInfo.poster20;
				info.model = youLikeInfo.model;
				info.name = youLikeInfo.name;
				info.aid = youLikeInfo.aid;
				info.src = youLikeInfo.src + "";
				rankingSearchList.add(info);
			}
		} else {
			rankingSearchList = null;
		}
		return rankingSearchList;

	}
}
