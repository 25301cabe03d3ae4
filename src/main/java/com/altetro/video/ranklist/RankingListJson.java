/*
 * Gson target for the ranking list response. Field names must match the JSON keys exactly, so
 * renaming a field silently breaks the mapping. A response holds a list of cards, and each card
 * holds a list of DataEntry items. Counts and update values are kept as strings. The toString
 * methods nest, so logging the root prints every card and item.
 */
package com.altetro.video.ranklist;

import java.util.List;

public class RankingListJson {
	public List<CardDataEntry> card_data_list;
	public String card_count;
	public String card_total_count;
	public String update_list;
	public String update;

	@Override
	public String toString() {
		String content = "card_data_list: " + card_data_list + "\r\n"
				+ ", card_count: " + card_count + "\r\n"
				+ ", card_total_count: " + card_total_count + "\r\n"
				+ ", update_list: " + update_list + "\r\n" + ", update: "
				+ update + "\r\n";
		return String.format("[%s]{%s}", RankingListJson.class.getSimpleName(),
				content);
	}

	/**
	 * One item inside a card. Fields declared int must receive numeric JSON values, otherwise Gson
	 * fails the whole parse.
	 */
	public static class DataEntry {

		public int data_type;
		public String category;
		public int category_id;
		public String title;
		public String subtitle;
		public String id;
		public String poster_st;
		public String poster_ht;
		public int src;
		public String url;

		@Override
		public String toString() {
			String content = "category_id: " + category_id + "\r\n"
					+ ", category: " + category + "\r\n" + ", data_type: "
					+ data_type + "\r\n" + ", src: " + src + "\r\n"
					+ ", title: " + title + "\r\n" + ", subtitle: " + subtitle
					+ "\r\n" + ", id: " + id + "\r\n" + ", poster_st: "
					+ poster_st + "\r\n" + ", poster_ht: " + poster_ht
					+ "\r\n" + ", url: " + url + "\r\n";
			return String.format("[%s]{%s}", DataEntry.class.getSimpleName(),
					content);
		}

	}

	/**
	 * A card groups its items under card_name and card_id.
	 */
	public static class CardDataEntry {
		public List<DataEntry> data_list;
		public String card_name;
		public String card_id;

		@Override
		public String toString() {
			String content = "data_list: " + data_list + "\r\n"
					+ ", card_name: " + card_name + "\r\n" + ", card_id: "
					+ card_id + "\r\n";
			return String.format("[%s]{%s}",
					CardDataEntry.class.getSimpleName(), content);
		}

	}
}
