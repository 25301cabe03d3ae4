package com.renmetor.launcher.model;

import java.util.List;

/**
 * VIDEO_TYPE_* are strings, matching Data.videoType. DATATYPE_* are ints. pn, ps, total and status
 * default to 0, and the remaining fields default to null.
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
	public List<SearchResult$Category> category_count_list;
	/** 查询到的节目数据 */
	public List<SearchResult$Data> data_list;
	/** 查询到的明星数据 */
	public SearchResult$Singer geshou;
}
