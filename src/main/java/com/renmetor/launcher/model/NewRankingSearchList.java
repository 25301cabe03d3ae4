/*
 * Models a ranking response as a list of cards. Each card holds a name, an id and its own list of
 * ranked items. The counts and update markers are kept as strings.
 */
package com.renmetor.launcher.model;

import java.util.List;

public class NewRankingSearchList {
	public List<CardSearchInfo> card_data_list;
	/**
	 * Counts arrive as strings and are not parsed here.
	 */
	public String card_count;
	public String card_total_count;
	public String update_list;
	public String update;

	@Override
	public String toString() {
		// Printing card_data_list calls each card's toString, which in turn prints each item's
		// toString, so the whole tree is written out in one string.
		return "NewRankingSearchList [card_data_list=" + card_data_list + ", card_count=" + card_count
				+ ", card_total_count=" + card_total_count + ", update_list=" + update_list + ", update=" + update
				+ "]";
	}

	public static class CardSearchInfo {
		public List<NewRankingSearchInfo> data_list;
		public String card_name;
		public String card_id;

		@Override
		public String toString() {
			return "CardSearchInfo [data_list=" + data_list + ", card_name=" + card_name + ", card_id=" + card_id
					+ "]";
		}
	}

	public static class NewRankingSearchInfo {
		/**
		 * The int fields category_id, data_type and src stay 0 when nothing assigns them.
		 */
		public int category_id;
		public String category;
		public int data_type;
		public int src;
		public String title;
		public String subtitle;
		public String id;
		public String poster_st;
		public String poster_ht;
		public String url;

		@Override
		public String toString() {
			return "NewRankingSearchInfo [category_id=" + this.category_id + ", category=" + this.category
					+ ", data_type=" + this.data_type + ", src=" + this.src + ", title=" + this.title + ", subtitle="
					+ this.subtitle + ", id=" + this.id + ", poster_st=" + this.poster_st + ", poster_ht=" + this.poster_ht
					+ ", url=" + this.url + "]";
		}
	}
}
