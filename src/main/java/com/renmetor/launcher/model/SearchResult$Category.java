package com.renmetor.launcher.model;

/**
 * Fields are package-private, so code outside this package can't read them.
 */
public class SearchResult$Category {

	int category;
	long count;
	/** 分类名称 */
	String category_name;
	final SearchResult searchResult;

	public SearchResult$Category(SearchResult searchResult) {
		this.searchResult = searchResult;
	}
}
