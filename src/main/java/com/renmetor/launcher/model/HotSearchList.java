/*
 * Holds a hot-search response: request echo fields plus a list of entries, each with a name, ids,
 * category, poster and flags.
 */
package com.renmetor.launcher.model;

import java.util.List;

public class HotSearchList {
	public String jsonpparam;
	public String platform;
	public String recommend;
	public List<HotSearchInfo> data_list;

	public static class HotSearchInfo {
		public String pushFlag;
		public String categoryName;
		public String poster20;
		public String model;
		public String name;
		public String aid;
		public String src;

		@Override
		public String toString() {
			// A newline follows every field value, and the text ends after src with no closing
			// bracket.
			return "HotSearchInfo_Item [pushFlag=" + this.pushFlag + "\n" + ", categoryName=" + this.categoryName + "\n"
					+ ", poster20=" + this.poster20 + "\n" + ", model=" + this.model + "\n" + ", name=" + this.name + "\n"
					+ ", aid=" + this.aid + "\n" + ", src=" + this.src + "\n";
		}
	}
}
