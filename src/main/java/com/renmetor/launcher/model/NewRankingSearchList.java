package com.renmetor.launcher.model;

import java.util.List;

/**
 * The counts are strings, so parse them before doing arithmetic.
 */
public class NewRankingSearchList {
	public List<NewRankingSearchList$CardSearchInfo> card_data_list;
	public String card_count;
	public String card_total_count;
	public String update_list;
	public String update;

	@Override
	public String toString() {
		// Nested cards print through their own toString.
		return "NewRankingSearchList [card_data_list=" + card_data_list + ", card_count=" + card_count
				+ ", card_total_count=" + card_total_count + ", update_list=" + update_list + ", update=" + update
				+ "]";
	}
}
