package com.renmetor.launcher.model;

import java.util.List;

/**
 * Hot search payload. Every field starts null.
 */
public class HotSearchList {
	public String jsonpparam;
	public String platform;
	public String recommend;
	public List<HotSearchList$HotSearchInfo> data_list;
}
