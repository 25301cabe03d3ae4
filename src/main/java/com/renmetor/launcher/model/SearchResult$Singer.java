package com.renmetor.launcher.model;

/**
 * 明星
 */
public class SearchResult$Singer {
	/**
	 * The constructor sets every string field to empty, so none starts null.
	 */
	public String title;
	public String pic1;
	public String tvUrl;
	public String url;
	public String shorDesc;
	final SearchResult searchResult;

	public SearchResult$Singer(SearchResult searchResult) {
		this.searchResult = searchResult;
		this.pic1 = "";
		this.title = "";
		this.tvUrl = "";
		this.url = "";
		this.shorDesc = "";
	}
}
