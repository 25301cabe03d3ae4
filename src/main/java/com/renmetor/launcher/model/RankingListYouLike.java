/*
 * Turns "you may like" recommendations into RankingSearchList.RankingSearchInfo items from the vod
 * library, not the model class of the same name. Only a subset of fields is carried over.
 */
package com.renmetor.launcher.model;

import com.renmetor.lib.vod.RankingSearchList;

import java.util.ArrayList;
import java.util.List;

public class RankingListYouLike {
	public String area;
	public String bucket;
	public String reid;
	public List<RankingInfoYouLike> rec;

	/**
	 * A null rec gives null, while an empty rec gives an empty list, so callers must handle both.
	 * Order follows rec.
	 */
	public List<RankingSearchList.RankingSearchInfo> converntRankingSearchList() {
		List<RankingSearchList.RankingSearchInfo> rankingSearchList = new ArrayList<RankingSearchList.RankingSearchInfo>();
		if (this.rec != null) {
			for (RankingInfoYouLike youLikeInfo : this.rec) {
				RankingSearchList.RankingSearchInfo info = new RankingSearchList.RankingSearchInfo();
				// The int is turned into text, for example 1 becomes "1". src is converted the
				// same way below.
				info.pushFlag = youLikeInfo.pushFlag + "";
				info.categoryName = youLikeInfo.categoryName;
				info.poster20 = youLikeInfo.poster20;
				info.model = youLikeInfo.model;
				info.name = youLikeInfo.name;
				info.aid = youLikeInfo.aid;
				// vid, episodes, actors, description and the other unlisted fields are dropped
				// from the result.
				info.src = youLikeInfo.src + "";
				rankingSearchList.add(info);
			}
		} else {
			rankingSearchList = null;
		}
		return rankingSearchList;

	}

	/**
	 * pushFlag and src are ints here, whereas the target type holds them as strings.
	 */
	public static class RankingInfoYouLike {
		/** 媒资id */
		public String aid;
		public int pushFlag;
		public String model;
		public int src;
		public String episodes;
		public String isalbum;
		public String isend;
		public String jump;
		public String subtitle;
		public String vid;
		public String name;
		public String vcount;
		public String actors;
		public String picsize;
		public String poster20;
		public String starring;
		public String categoryName;
		public String cid;
		public String duration;
		public String description;

		@Override
		public String toString() {
			// A newline follows each field value, and the string has no closing bracket.
			return "YouLikeElement_Item [vid=" + this.vid + "\n" + ", pushFlag=" + this.pushFlag + "\n" + ", model="
					+ this.model + "\n" + ", src=" + this.src + "\n" + ", episodes=" + this.episodes + "\n" + ", isalbum="
					+ this.isalbum + "\n" + ", isend=" + this.isend + "\n" + ", jump=" + this.jump + "\n" + ", subtitle="
					+ this.subtitle + "\n" + ", aid=" + this.aid + "\n" + ", name=" + this.name + "\n" + ", vcount="
					+ this.vcount + "\n" + ", actors=" + this.actors + "\n" + ", picsize=" + this.picsize + "\n"
					+ ", poster20=" + this.poster20 + "\n" + ", starring=" + this.starring + "\n" + ", categoryName="
					+ this.categoryName + "\n" + ", cid=" + this.cid + "\n" + ", duration=" + this.duration + "\n"
					+ ", description=" + this.description + "\n";
		}
	}
}
