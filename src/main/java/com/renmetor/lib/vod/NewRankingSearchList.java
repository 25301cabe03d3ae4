/*
 * Mirrors the ranking response JSON for Gson: the top level holds a list of cards, and each card
 * holds a list of entries. Field names match the JSON keys exactly because none carries a rename
 * annotation. Counts and update markers arrive as strings. RankingResp reads only the first card's
 * entries.
 */
package com.renmetor.lib.vod;

import java.util.List;

public class NewRankingSearchList {
	
	public List<CardSearchInfo> card_data_list;

	public String card_count;
	public String card_total_count;
	public String update_list;
	public String update;
	
	@Override
	public String toString() {
		return NewRankingSearchList.class.getSimpleName()
				+ " {card_data_list: " + card_data_list
				+ ", card_count: " + card_count
				+ ", card_total_count: " + card_total_count
				+ ", update_list=" + update_list
				+ ", update=" + update
				+ "}";
	}
	
	public static class CardSearchInfo {
		/**
		 * Entries of this card, which RankingResp converts into
		 * RankingSearchList.RankingSearchInfo.
		 */
		public List<NewRankingSearchInfo> data_list;
		public String card_name;
		public String card_id;
		
		@Override
		public String toString() {
			return CardSearchInfo.class.getSimpleName()
					+ " {data_list: " + data_list 
					+ ", card_name: " + card_name
					+ ", card_id: " + card_id
					+ "}";
		}
		
	}
	
	public static class NewRankingSearchInfo {
		
        public int category_id;
        public String category;
        public int data_type;
        public int src;
        public String title;
        public String subtitle;
        public String id;
        /**
         * Of the two poster fields, RankingResp copies only poster_st; poster_ht, subtitle, url,
         * category_id and data_type are not carried over.
         */
        public String poster_st;
        public String poster_ht;
        public String url;
        
        
		@Override
		public String toString() {
			return "NewRankingSearchInfo [category_id=" + category_id
					+ ", category=" + category + ", data_type=" + data_type
					+ ", src=" + src + ", title=" + title + ", subtitle="
					+ subtitle + ", id=" + id + ", poster_st=" + poster_st
					+ ", poster_ht=" + poster_ht + ", url=" + url + "]";
		}
        
        
    }
}
