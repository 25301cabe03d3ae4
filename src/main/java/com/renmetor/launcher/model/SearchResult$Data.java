package com.renmetor.launcher.model;

import android.text.TextUtils;

/**
 * Unlike the ProgramInfo getters, these return null rather than an empty string when nothing is
 * set.
 */
public class SearchResult$Data {

	public String aid;
	public String sid;
	public int dataType;
	/** 分类名称 */
	public String categoryName;
	/**
	媒资名称 */
	public String name;
	public SearchResult$PlatForm payPlatform;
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
	public String orgin = "letv";
	public String path;
	/** 搜索结果中的撑起整个列表的效果图 */
	public String postS1 = "";
	public String poster20 = "";
	public String viewPic = "";
	/** 视频内容图 */
	public String videoPic = "";
	final SearchResult searchResult;

	public SearchResult$Data(SearchResult searchResult) {
		this.searchResult = searchResult;
	}

	/**
	 * Returns null when url is null or empty.
	 */
	public String getPostUrl() {
		if (!TextUtils.isEmpty(this.url)) {
			return this.url;
		}

		return null;
	}

	/**
	 * Prefers name, falls back to subName, otherwise returns null.
	 */
	public String getName() {
		if (!TextUtils.isEmpty(this.name)) {
			return this.name;
		} else if (!TextUtils.isEmpty(this.subName)) {
			return this.subName;
		} else {
			return null;
		}
	}

	/**
	 * Tries poster20, then postS1, then viewPic. Empty strings count as missing, so the empty
	 * defaults fall through to null.
	 */
	public String getPoster() {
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
