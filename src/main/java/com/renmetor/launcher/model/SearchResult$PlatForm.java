package com.renmetor.launcher.model;

import com.google.gson.annotations.SerializedName;

public class SearchResult$PlatForm {
	/**
	 * Bound to the numeric key in the annotation, not to "tv". The constructor sets it to empty
	 * beforehand.
	 */
	@SerializedName("141007")
	public String tv;
	final SearchResult searchResult;

	public SearchResult$PlatForm(SearchResult searchResult) {
		this.searchResult = searchResult;
		this.tv = "";
	}

	@Override
	public String toString() {
		return " tv=" + this.tv;
	}
}
