/*
 * Extends AppBaseInfo with the detail fields of one app, such as download URL, version, size,
 * screenshots, device categories, like count and related apps. It also declares small nested
 * holder types for icons, screenshots and device categories. Apart from toString it has no logic,
 * so every field is filled from outside. Icon is the shared element type of the icon, background
 * and picture lists.
 */
package com.nortator.tvos.appstore.ranklistsdk.appmodule.basemodule.model;

import java.util.List;

public class AppDetailsModel extends AppBaseInfo {
	
	public ScreenShot screenUrl;
	public long updateTime;
	public String appKey;
	public String updateBy;
	public List<String> updateLog;
	public int superScriptId;
	public String superScriptIcon;
	public String superScriptName;
	public int downCount;
	public int zanCount;
	public String isBuy;
	public boolean enabled;

	public int tagId;
	public String devName;
	public String terCategory;
	public String createBy;
	public long byteSize;

	public String backPic;// 背景图
	public List<Icon> backPics;// 背景图
	public String downUrl;//下载链接
	public String description;//描述信息
	public int versionCode;//版本号
	public String size;
	public List<String> authList;
	public List<ScreenPic> screenshot;
	public List<DeviceCategory> deviceCategory;
	public String pinyinName;//拼音名称
	public String createTime;
	public List<String> terCategorys;
	public boolean zaned;
	public String englishName;//英文名称
	public String versionName;
	/**
	 * A nested list of further apps of this same model type.
	 */
	public List<AppDetailsModel> xgyy;
	
	/**
	 * The type list of an icon is what AppBaseInfo hands to PicChooseUtil and prints as the chosen
	 * size in its debug output.
	 */
	public static class Icon {
		public List<Integer> type;
		public String url;

		@Override
		public String toString() {
			return "Icon [type=" + type + ", url=" + url + "]";
		}

	}
	
	public static class ScreenShot {
		public List<String> large;
		public List<String> tiny;
	}
	
	/**
	 * ScreenPic and DeviceCategory are inner, non-static classes, so each instance needs an
	 * enclosing AppDetailsModel to be created.
	 */
	public class ScreenPic {
		public List<Icon> atomic;
		public String recommend;
		public int seq;
	}

	public class DeviceCategory {
		public String appSuiteId;
		public int firstDevice;
		public List<Icon> icon;

		public String key;
		public String name;

		public DeviceCategory() {
			super();
		}

		@Override
		public String toString() {
			return "DeviceCategory [appSuiteId=" + appSuiteId + ", key=" + key + ", name=" + name + ", icon=" + icon + ", firstDevice=" + firstDevice + "]";
		}

	}

	
}
