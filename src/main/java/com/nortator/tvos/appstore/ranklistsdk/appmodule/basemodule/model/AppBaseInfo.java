/*
 * Holds an app's suite id, name, package name and icon list, and picks one icon URL for a
 * requested size. With exactly one icon it takes that icon directly. With several it asks
 * PicChooseUtil for an index. With a null or empty list it returns null.
 */
package com.nortator.tvos.appstore.ranklistsdk.appmodule.basemodule.model;

import com.nortator.tvos.appstore.ranklistsdk.StoreConfig;
import com.nortator.tvos.appstore.ranklistsdk.appmodule.basemodule.util.PicChooseUtil;

import java.util.List;

public class AppBaseInfo {
	public long appSuiteId;
	public String name;
	public String packageName;
	public List<AppDetailsModel.Icon> icon;

	public String getRightableIconUrl(final int size) {
		String rightable_icon_url = null;
		if (null != icon && icon.size() > 0) {

			if (icon.size() == 1) {
				rightable_icon_url = icon.get(0).url;
				if (StoreConfig.debug) {
					System.out.println("size" + size + "在集合" + icon + "中取得的index"
							+ "====" + 0);
				}
			} else {

				// The index from PicChooseUtil is passed straight to get, so it must lie within
				// the icon list.
				int index = PicChooseUtil.getIndex(icon, size, true);

				rightable_icon_url = icon.get(index).url;

				if (StoreConfig.debug) {
					System.out.println("size" + size + "在集合" + icon + "中取得的index"
							+ "====" + index + "取得的size===" + icon.get(index).type);
				}
			}

		}
		return rightable_icon_url;
	}

	@Override
	public String toString() {
		return "AppBaseInfo [appSuiteId=" + appSuiteId + ", name=" + name
				+ ", packageName=" + packageName + ", icon=" + icon  + "]";
	}

	

}
