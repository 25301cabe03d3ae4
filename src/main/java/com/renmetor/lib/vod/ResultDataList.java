/*
 * Converts a ranking list reply into a flat list of ResultData items, taking entries from the
 * first card only.
 */
package com.renmetor.lib.vod;

import com.altetro.video.ranklist.RankingListJson;

import java.util.ArrayList;
import java.util.List;

public class ResultDataList {

	public ResultDataList() {
	}

	public static List<ResultData> parse(RankingListJson rankingListJson) {
		List<ResultData> rankInfoList = new ArrayList<ResultDataList.ResultData>();

		// Any missing level returns the empty list, so callers never get null.
		if (rankingListJson == null || rankingListJson.card_data_list == null || rankingListJson.card_data_list.isEmpty()) {
			return rankInfoList;
		} else {
			// Only the first card's data_list is read and further cards are ignored; a null
			// data_list also yields an empty list.
			List<RankingListJson.DataEntry> dataEntryList = rankingListJson.card_data_list.get(0).data_list;
			if (dataEntryList != null) {
				for (RankingListJson.DataEntry resultEntry : dataEntryList) {
					ResultData info = new ResultData();
					// pushFlag and model have no source in the reply and are set to empty strings
					// rather than left null.
					info.pushFlag = "";
					info.categoryName = resultEntry.category;
					info.poster20 = resultEntry.poster_st;
					info.model = "";
					info.name = resultEntry.title;
					info.aid = resultEntry.id;
					info.url = resultEntry.url;
					// String.valueOf turns src into text whatever its type; a null reference
					// becomes the text null.
					info.src = String.valueOf(resultEntry.src);

					rankInfoList.add(info);
				}
			}
		}

		return rankInfoList;
	}

	public static class ResultData {
		public String pushFlag;
		public String categoryName;
		public String poster20;
		public String model;
		public String name;
		public String aid; // 专辑ID
		public String src; // 站点来源
		public String url;

		@Override
		public String toString() {

			// url is left out of this text.
			return ResultData.class.getSimpleName() + "{"
					+ "pushFlag: " + pushFlag + "\n,"
					+ " categoryName: " + categoryName + "\n,"
					+ " poster20: " + poster20 + "\n,"
					+ " model: " + model + "\n," + " name: " + name + "\n,"
					+ " aid: " + aid + "\n,"
					+ " src: " + src + "\n}";
		}
	}
}
