package com.renmetor.launcher.model;

import java.util.List;

/**
 * One card. data_list stays null until set.
 */
public class NewRankingSearchList$CardSearchInfo {
	public List<NewRankingSearchList$NewRankingSearchInfo> data_list;
	public String card_name;
	public String card_id;

	@Override
	public String toString() {
		return "CardSearchInfo [data_list=" + data_list + ", card_name=" + card_name + ", card_id=" + card_id
				+ "]";
	}
}
