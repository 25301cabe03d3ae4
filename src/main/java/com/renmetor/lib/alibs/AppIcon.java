/*
 * Plain data record for an app icon: id, package name, name, and a list of IconInfo files, all
 * printed by toString.
 */
package com.renmetor.lib.alibs;

import java.util.ArrayList;

public class AppIcon {

	public int id;

	public String packageName;

	public String name;

	public ArrayList<IconInfo> file;

	@Override
	public String toString() {
		return "AppIcon [id=" + id + ", packageName=" + packageName + ", name=" + name + ", file=" + file + "]";
	}

}
