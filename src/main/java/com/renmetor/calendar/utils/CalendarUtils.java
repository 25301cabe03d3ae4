/*
 * Static date helpers for the calendar screens, with months 1-based (1 to 12) throughout and date
 * strings as zero-padded yyyy-MM-dd. One three-month season grouping decides both whether two
 * months share a background and which landscape drawable changeBackGroundWithMonth sets. showDate
 * fills the solar, lunar and weekday TextViews by combining getWeek, formatDate and a new
 * LunarCalendar. Methods built on Calendar.getInstance use the default time zone and keep the
 * current time of day.
 */
package com.renmetor.calendar.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.renmetor.calendar.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CalendarUtils {
	
	/**
	 * 从 yyyy-MM-dd 格式的日期中取年(0)、月(1)或日(2)
	 */
	public static int getYMD (String date, int ymd) {
		// Fixed character positions are read, so the input must be zero-padded: for 2014-08-22
		// with ymd 1 the result is 8, while 2014-8-22 yields "8-" and throws
		// NumberFormatException. Any ymd other than 0, 1 or 2 throws IllegalArgumentException.
		int timeYMD = 0;
		switch (ymd) {
			case 0:
				timeYMD = Integer.parseInt(date.substring(0, 4));
				break;
			case 1:
				timeYMD = Integer.parseInt(date.substring(5, 7));
				break;
			case 2:
				timeYMD = Integer.parseInt(date.substring(8, 10));
				break;
			default:
				throw new IllegalArgumentException();
		}
		return timeYMD;
	}
	
	/**
	 * 获取系统当前年份
	 * @return int 系统当前年份
	 */
	public static int getSystemYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}
	
	/**
	 * 获取系统当前月份
	 * @return int 系统当前月份
	 */
	public static int getSystemMonth() {
		// Calendar.MONTH is 0-based, so August (7) becomes 8 to match the 1-based months used
		// everywhere else here.
		return Calendar.getInstance().get(Calendar.MONTH) + 1;
	}
	
	/**
	 * 获取系统当前日期
	 * @return int 系统当前日期
	 */
	public static int getSystemDay() {
		return Calendar.getInstance().get(Calendar.DATE);
	}
	
	// 1 冬, 2 春, 3 夏, 4 秋；无效月份原样返回
	private static int getSeasonFromMonth(int month) {
		// An invalid month is returned unchanged, and because it lies outside 1 to 12 it can never
		// equal a season code from 1 to 4.
		int season = month;
		switch (month) {
			case 1: case 2:  case 12:
				season = 1;
				break;
			case 3: case 4: case 5:
				season = 2;
				break;
			case 6: case 7: case 8:
				season = 3;
				break;
			case 9: case 10: case 11:
				season = 4;
				break;
		}
		return season;
	}
	
	/**
	 * 判断两个月份背景是否相同
	 * @param lMonth 上一个月
	 * @param rMonth 下一个月
	 * @return boolean 背景相同返回true，否则返回false
	 */
	public static boolean isTheSameBackGround(int lMonth, int rMonth) {
		// Uses the same groups as changeBackGroundWithMonth, so 12 and 2 (both winter) give true,
		// while 5 and 6 give false.
		return getSeasonFromMonth(lMonth) == getSeasonFromMonth(rMonth);
	}
	
	/**
	 * 获取当前月份的下一个月
	 * @param month：当前月份
	 * @return 下一个月
	 */
	public static int getNextMonth(int month) {
		return month == 12 ? 1 : (month + 1);
	}
	
	/**
	 * 获取当前月份的上一个月
	 * @param month：当前月份
	 * @return 上一个月
	 */
	public static int getPrevMonth(int month) {
		return month == 1 ? 12 : (month - 1);
	}
	
	/**
	 * 获取当前日期的前一天或后一天
	 * @param strDate：当前日期
	 * @param toLeftOrRight：偏移量
	 * @return 前一天或后一天
	 */
	public static String getPrevOrNextDay(String strDate, int toLeftOrRight) {
		try {
			Calendar cal = Calendar.getInstance();
			// Calendar.add rolls over months and years: 2014-12-31 with 1 gives 2015-01-01, and
			// 2014-03-01 with -1 gives 2014-02-28. The lenient default parser turns 2014-13-01
			// into 2015-01-01. Unparseable text returns null.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date date = sdf.parse(strDate);
			cal.setTime(date);
			cal.add(Calendar.DATE, toLeftOrRight);
			date = cal.getTime();
			return sdf.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 获取某月的天数
	 * @param isLeapYear 是否为闰年
	 * @param month 需要获取天数的月份
	 * @return 当前月份的实际天数
	 */
	public static int getDaysOfMonth(boolean isLeapYear, int month) {
		// Any month outside 1 to 12 yields 0.
		int daysOfMonth = 0;
		switch (month) {
			case 1: case 3: case 5: case 7: case 8: case 10: case 12:
				daysOfMonth = 31;
				break;
			case 4: case 6: case 9: case 11:
				daysOfMonth = 30;
				break;
			case 2:
				daysOfMonth = isLeapYear ? 29 : 28;
				break;
		}
		return daysOfMonth;
	}
	
	/**
	 * 判断是否闰年
	 * @param year 年
	 * @return 闰年返回true，否则返回false
	 */
	public static boolean isLeapYear(int year) {
		// 2000 gives true (divisible by 400). 1900 gives false (divisible by 100 but not 400).
		// 2024 gives true (divisible by 4, not by 100).
		return (((year % 100 == 0) && (year % 400 == 0))
				|| ((year % 100 != 0) && (year % 4 == 0)));
	}
	
	/**
	 * 获取某一年某一月的第一天是星期几
	 * @param year 年
	 * @param month 月
	 * @return 星期几（0为星期日）
	 */
	public static int getWeekdayOfMonth(int year, int month) {
		Calendar cal = Calendar.getInstance();
		// Only the date fields change, and the kept time of day does not affect the weekday.
		// DAY_OF_WEEK is 1 for Sunday, so the result runs from 0 to 6.
		cal.set(year, month - 1, 1);
		return cal.get(Calendar.DAY_OF_WEEK) - 1;
	}
	
	/**
	 * 根据月份所在季节切换背景
	 * @param context
	 * @param month
	 * @param background
	 */
	public static void changeBackGroundWithMonth(Context context, int month, 
			Bitmap bitmap, View background, Animation anim, boolean isAnim) {
		// For a month outside 1 to 12 no case matches and the caller's bitmap is used as passed.
		// Reassigning the parameter never changes the caller's variable.
		switch (month) {
			case 1:
			case 2:
			case 12:
				bitmap = Utils.readBitMap(context, R.drawable.winter_landscape);
				break;
			case 3:
			case 4:
			case 5:
				bitmap = Utils.readBitMap(context, R.drawable.spring_landscape);
				break;
			case 6:
			case 7:
			case 8:
				bitmap = Utils.readBitMap(context, R.drawable.summer_landscape);
				break;
			case 9:
			case 10:
			case 11:
				bitmap = Utils.readBitMap(context, R.drawable.autumn_landscape);
				break;
		}
		background.setBackgroundDrawable(new BitmapDrawable(bitmap));
		if (isAnim) {
			background.startAnimation(anim);
		}
	}
	
	/**
	 * 设置首页时间显示
	 * @param context
	 * @param solarTV
	 * @param lunarTV
	 * @param weekTV
	 * @param year
	 * @param month
	 * @param day
	 */
	public static void showDate(Context context, TextView solarTV,
			TextView lunarTV, TextView weekTV, int year, int month, int day) {
		LunarCalendar lunarCalendar = new LunarCalendar(context);
		String weekDate = getWeek(context, year, month, day);
		weekTV.setText(weekDate);
		
		String lunarDay = lunarCalendar.getLunarDate(year, month, day, true);
		int lunarYear = lunarCalendar.getLunarYear();
		String animalYear = LunarCalendar.animalsYear(lunarYear);

		StringBuilder lunarCalendarData = new StringBuilder();
		lunarCalendarData.append(LunarCalendar.cyclical(lunarYear))
				.append("年").append("【").append(animalYear).append("年")
				.append("】").append(lunarCalendar.getChineseMonth())
				.append(lunarDay.replace("正", "一"));
		
		StringBuffer scheduleDateStr = new StringBuffer();
		// solarTV shows only the year and month, so 2014 and 8 become 2014.08. The day affects
		// only the weekday and lunar text.
		scheduleDateStr.append(formatDate(year)).append(".")
				.append(CalendarUtils.formatDate(month));
		solarTV.setText(scheduleDateStr.toString());
		lunarTV.setText(String.valueOf(lunarCalendarData));
	}
	
	/**
	 * 格式化日期 例（2014.8.22 -> 2014.08.22）
	 * @param dateNum
	 * @return
	 */
	public static String formatDate(int dateNum) {
		// Pads only one-character values: 8 becomes 08 and 22 stays 22. -5 already has two
		// characters and stays -5.
		return ("" + dateNum).length() == 1 ? "0" + dateNum : "" + dateNum;
	}
	
	/**
	 * 格式化日期 例（2014.08.11 -> 2014-08-11）
	 * @param date
	 * @return
	 */
	public static String switchDate(String date) {   
		// Null or empty input gives null. Otherwise each '.' becomes '-' and every other character
		// is copied, so 2014.08.11 becomes 2014-08-11.
		if (TextUtils.isEmpty(date)) {
			return null;
		} else {
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < date.length(); i++) {
				if (("" + date.charAt(i)).equals(".")) {
					builder.append("-");
				} else {
					builder.append(date.charAt(i));
				}
			}
			return builder.toString();
		}
	}
	
	/**
	 * 获取日期是周几
	 * @param context
	 * @param year
	 * @param month
	 * @param day
	 * @return
	 */
	public static String getWeek(Context context, int year, int month, int day) {
		Calendar calendar = Calendar.getInstance();
		// Out-of-range days roll over leniently, so 2014, 2, 30 lands on March 2.
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month - 1);
		calendar.set(Calendar.DAY_OF_MONTH, day);
		
		String[] weeks = getWeekDayArr(context);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so the index is 0 to 6 and R.array.week needs
		// seven entries beginning with Sunday.
		int week_index = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		if (week_index < 0) {
			week_index = 0;
		}
		return weeks[week_index];
	}
	
	/**
	 * 获取一周的String数组
	 * @param context
	 * @return
	 */
	public static String[] getWeekDayArr(Context context) {
		return context.getResources().getStringArray(R.array.week);
	}

}
