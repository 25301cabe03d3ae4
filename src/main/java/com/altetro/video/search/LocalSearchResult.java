/*
 * Wraps a list of search result entries exposed through a getter.
 */
package com.altetro.video.search;

import java.util.List;

public class LocalSearchResult {
	private List<SearchJson.Data> mDataList;

	public List<SearchJson.Data> getDataList() {
		return mDataList;
	}
}
