/*
 * Plain data record for one icon file: id, update time, resolution string and URL, printed by
 * toString.
 */
package com.renmetor.lib.alibs;

public class IconInfo {

	public int id;

	public long updateTime;

	public String resolution;

	public String url;

	@Override
	public String toString() {
		return "IconInfo [id=" + id + ", updateTime=" + updateTime + ", resolution=" + resolution + ", url=" + url + "]";
	}

}
