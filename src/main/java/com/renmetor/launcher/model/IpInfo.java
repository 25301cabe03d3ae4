/*
 * Plain string holder for an IP lookup result: location parts, isp, range start and end, ret and
 * type.
 */
package com.renmetor.launcher.model;

public class IpInfo {
	 public String city;
	  public String country;
	  public String desc;
	  public String district;
	  public String end;
	  public String isp;
	  public String province;
	  public String ret;
	  public String start;
	  public String type;
}
