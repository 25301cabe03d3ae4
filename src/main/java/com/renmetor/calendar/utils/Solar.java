package com.renmetor.calendar.utils;

/**
 * 公历日期
 */
public class Solar {
	/** 公历年 */
	public int solarYear;
	/** 公历月 */
	public int solarMonth;
	/** 公历日 */
	public int solarDay;

}
