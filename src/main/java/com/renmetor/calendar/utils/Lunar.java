package com.renmetor.calendar.utils;

/**
 * 农历日期
 */
public class Lunar {
	/** 农历年 */
	public int lunarYear;
	/** 农历月 */
	public int lunarMonth;
	/** 农历日 */
	public int lunarDay;
	/** 是否闰月 */
	public boolean isleap;
}
