/*
 * Holds a ranking response in the same shape as the hot-search list: echo fields plus entries with
 * name, ids, category, poster and flags.
 */
package com.renmetor.launcher.model;

import java.util.List;

public class RankingSearchList {
	public String jsonpparam;
	public String platform;
	public String recommend;
	public List<RankingSearchInfo> data_list;

	public static class RankingSearchInfo {
		public String pushFlag;
		public String categoryName;
		public String model;
		public String name;
		public String poster20;
		public String src;
		public String aid;
		@Override
		public String toString() {
			// poster20 is printed before model here, not in declaration order.
			return "RankingSearchInfo_Item [pushFlag=" + this.pushFlag + "\n" + ", categoryName=" + this.categoryName + "\n" + ", poster20=" + this.poster20 + "\n" + ", model=" + this.model
			    + "\n" + ", name=" + this.name + "\n" + ", aid=" + this.aid + "\n" + ", src=" + this.src + "\n";
		}
	}
}
