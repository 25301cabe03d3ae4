package com.renmetor.launcher.model;

import java.util.List;

/**
 * Same field set as HotSearchList. All fields start null.
 */
public class RankingSearchList {
	public String jsonpparam;
	public String platform;
	public String recommend;
	public List<RankingSearchList$RankingSearchInfo> data_list;
}
