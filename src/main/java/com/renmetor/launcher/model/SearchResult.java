/*
 * Models a search response: paging and totals, category counts, result items and an optional star
 * entry. Items give fallback getters for name and poster. Type constants are strings for videoType
 * and ints for dataType.
 */
package com.renmetor.launcher.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * VIDEO_TYPE_* values are compared with Data.videoType as strings, and DATATYPE_* with
 * Data.dataType as ints.
 */
public class SearchResult {
	/** 表示剧集信息为片花 */
	public static final String VIDEO_TYPE_TRAILER = "2";
	/** 表示剧集信息为花絮 */
	public static final String VIDEO_TYPE_FOOTAGE = "3";
	/** 表示剧集信息为资讯 */
	public static final String VIDEO_TYPE_INFORMATION = "4";

	/** 专辑类型 */
	public static final int DATATYPE_ALBUM = 1;
	/** 视频类型 */
	public static final int DATATYPE_VIDEO = 2;
	/** 明星类型 */
	public static final int DATATYPE_STAR = 3;
	/**  错误代码 */
	public int status;
	/** 搜索词 */
	public String wd;
	
	/** 向下兼容vt=2和dt=媒资类型 */
	public String vt;
	/** 媒资类型 1专辑 2视频 */
	public String dt;
	/** 精确匹配即无其他结果  1 */
	public String or;
	/** 当前页码 */
	public int pn;
	/** 每页条数 */
	public int ps;
	/** 返回全部结果数 */
	public int total;
	/** 分类列表 */
	public List<Integer> category_list;

	/** 查询到的栏目信息 */
	public List<Category> category_count_list;
	/** 查询到的节目数据 */
	public List<Data> data_list;
	/** 查询到的明星数据 */
	public Singer geshou;

	public static class Category {

		/**
		 * These fields have package access, so only code in this package can read them.
		 */
		int category;
		long count;
		/** 分类名称 */
		String category_name;
		final SearchResult searchResult;

		public Category(SearchResult searchResult) {
			this.searchResult = searchResult;
		}
	}

	public static class Data {

		public String aid;
		public String sid;
		public int dataType;
		/** 分类名称 */
		public String categoryName;
		/**
		媒资名称 */
		public String name;
		/**
		 * The tv price info sits under JSON key "141007" inside PlatForm.
		 */
		public PlatForm payPlatform;
		public String posterSize;
		public String pushFlag;
		public String src;
		public String subName;
		/**
		 *  视频类型，见 VIDEO_TYPE_*
		 */
		public String videoType;
		public String thumbPath;
		public boolean is_local;
		public String vid;
		public long lid;
		public String url;
		/**
		 * Defaults to "letv" unless a value is assigned.
		 */
		public String orgin = "letv";
		public String path;
		/** 搜索结果中的撑起整个列表的效果图 */
		public String postS1 = "";
		public String poster20 = "";
		public String viewPic = "";
		/** 视频内容图 */
		public String videoPic = "";
		final SearchResult searchResult;

		public Data(SearchResult searchResult) {
			this.searchResult = searchResult;
		}

		public String getPostUrl() {
			// Returns null, not "", when url is null or empty.
			if (!TextUtils.isEmpty(this.url)) {
				return this.url;
			}

			return null;
		}

		public String getName() {
			// name wins over subName, and null is returned when both are empty.
			if (!TextUtils.isEmpty(this.name)) {
				return this.name;
			} else if (!TextUtils.isEmpty(this.subName)) {
				return this.subName;
			} else {
				return null;
			}
		}

		public String getPoster() {
			// Checks poster20, then postS1, then viewPic. Example: poster20 "" and postS1 "a.jpg"
			// give "a.jpg". videoPic and thumbPath are never consulted.
			if (!TextUtils.isEmpty(this.poster20)) {
				return this.poster20;
			} else if (!TextUtils.isEmpty(this.postS1)) {
				return this.postS1;
			} else if (!TextUtils.isEmpty(this.viewPic)) {
				return this.viewPic;
			} else {
				return null;
			}
		}

	}

	public static class PlatForm {
		/**
		 * Maps the JSON key "141007" to this field.
		 */
		@SerializedName("141007")
		public String tv;
		final SearchResult searchResult;

		public PlatForm(SearchResult searchResult) {
			this.searchResult = searchResult;
			// Starts as "" so toString never prints null when nothing is assigned.
			this.tv = "";
		}

		@Override
		public String toString() {
			return " tv=" + this.tv;
		}
	}

	/**
	 * 明星
	 */
	public static class Singer {
		public String title;
		public String pic1;
		public String tvUrl;
		public String url;
		public String shorDesc;
		final SearchResult searchResult;

		public Singer(SearchResult searchResult) {
			// Every text field starts as "", so reading one before assignment gives no null.
			this.searchResult = searchResult;
			this.pic1 = "";
			this.title = "";
			this.tvUrl = "";
			this.url = "";
			this.shorDesc = "";
		}
	}
}
