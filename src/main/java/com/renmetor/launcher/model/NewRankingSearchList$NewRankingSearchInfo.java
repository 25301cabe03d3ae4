package com.renmetor.launcher.model;

/**
 * category_id, data_type and src are ints and default to 0, while the String fields default to
 * null.
 */
public class NewRankingSearchList$NewRankingSearchInfo {
	public int category_id;
	public String category;
	public int data_type;
	public int src;
	public String title;
	public String subtitle;
	public String id;
	public String poster_st;
	public String poster_ht;
	public String url;

	@Override
	public String toString() {
		return "NewRankingSearchInfo [category_id=" + this.category_id + ", category=" + this.category
				+ ", data_type=" + this.data_type + ", src=" + this.src + ", title=" + this.title + ", subtitle="
				+ this.subtitle + ", id=" + this.id + ", poster_st=" + this.poster_st + ", poster_ht=" + this.poster_ht
				+ ", url=" + this.url + "]";
	}
}
