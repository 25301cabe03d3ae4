package com.nortator.tvos.appstore.ranklistsdk.appmodule.ranklist.model;

import java.io.Serializable;

/**
 * 商店更新信息. Serializable, as it goes to UpdateDialogFragment in the arguments bundle.
 */
public class UpdateInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 版本名称 */
	public String versionName;
	/** 下载链接 */
	public String downUrl;

	@Override
	public String toString() {
		return "UpdateInfo [versionName=" + versionName + ", downUrl=" + downUrl + "]";
	}
}
