/*
 * Callback for ranking list requests, receiving either a failure or parsed data.
 */
package com.altetro.video.ranklist;

public interface OnResponseRankingList {
	void onRespRankingList(Exception e, RankingListJson json);
}
