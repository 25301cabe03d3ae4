/*
 * Wraps a list of search result entries, which is exposed only through a getter.
 */
package com.renmetor.lib.vod;

import java.util.List;

public class LocalSearchResult {

    private List<SearchResult.Data> mDataList;

    public List<SearchResult.Data> getDataList() {
        return mDataList;
    }

}
