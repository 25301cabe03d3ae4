package com.renmetor.calendar.utils;

import android.content.Context;

import java.util.Calendar;

/**
 * 农历日期、干支纪年、生肖、节气与节日的显示文字。
 * <p>
 * getLunarDate remembers the lunar date it worked out, and getLunarYear and getChineseMonth read
 * that date, so they are called after it. Dates are taken from 1900-01-31 to 2051-02-10, the
 * range of {@link LunarSolar}.
 */
public class LunarCalendar {

	/** 天干 */
	private static final String[] HEAVENLY_STEMS = { "甲", "乙", "丙", "丁", "戊", "己", "庚", "辛",
			"壬", "癸" };
	/** 地支 */
	private static final String[] EARTHLY_BRANCHES = { "子", "丑", "寅", "卯", "辰", "巳", "午", "未",
			"申", "酉", "戌", "亥" };
	/** 生肖，与地支一一对应 */
	private static final String[] ANIMALS = { "鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴",
			"鸡", "狗", "猪" };
	/** 农历月名 */
	private static final String[] MONTH_NAMES = { "正", "二", "三", "四", "五", "六", "七", "八", "九",
			"十", "冬", "腊" };
	private static final String[] DAY_DIGITS = { "一", "二", "三", "四", "五", "六", "七", "八", "九",
			"十" };
	/** 二十四节气，按在公历年中的先后排列，与 ChineseCalendar 的节气序号一致 */
	private static final String[] SOLAR_TERMS = { "小寒", "大寒", "立春", "雨水", "惊蛰", "春分", "清明",
			"谷雨", "立夏", "小满", "芒种", "夏至", "小暑", "大暑", "立秋", "处暑", "白露", "秋分", "寒露", "霜降",
			"立冬", "小雪", "大雪", "冬至" };
	/** 清明在节气表中的序号；清明也是节日 */
	private static final int QINGMING = 6;

	/** 公历节日：月 * 100 + 日，名称 */
	private static final int[] SOLAR_HOLIDAY_DATES = { 101, 214, 308, 312, 501, 504, 601, 701, 801,
			910, 1001, 1225 };
	private static final String[] SOLAR_HOLIDAY_NAMES = { "元旦", "情人节", "妇女节", "植树节", "劳动节",
			"青年节", "儿童节", "建党节", "建军节", "教师节", "国庆节", "圣诞节" };
	/** 农历节日（不含闰月）：月 * 100 + 日，名称；除夕另算 */
	private static final int[] LUNAR_HOLIDAY_DATES = { 101, 115, 505, 707, 815, 909, 1208 };
	private static final String[] LUNAR_HOLIDAY_NAMES = { "春节", "元宵节", "端午节", "七夕", "中秋节",
			"重阳节", "腊八节" };
	private static final String NEW_YEARS_EVE = "除夕";

	/** 最近一次 getLunarDate 得到的农历日期；月为0表示还没有 */
	private int mLunarYear;
	private int mLunarMonth;
	private int mLunarDay;
	private boolean mLeap;

	/**
	 * @param context the caller's context; the names are fixed Chinese text, so nothing is read
	 *            from it
	 */
	public LunarCalendar(Context context) {
	}

	/**
	 * 获取公历日期对应的农历文字
	 * @param year 公历年
	 * @param month 公历月（1-12）；0 为上一年12月，13 为下一年1月
	 * @param day 公历日；超出本月的日数顺延到相邻月份
	 * @param isday true 时只返回农历日（如“初一”、“廿三”）；false 时返回日历格子里的文字：农历节日、
	 *            公历节日、节气，初一显示月名（如“正月”、“闰六月”），其余为农历日
	 * @return 农历文字；日期超出 1900-01-31 到 2051-02-10 时为空字符串
	 */
	public String getLunarDate(int year, int month, int day, boolean isday) {
		int dayNumber = LunarSolar.toDayNumber(year, month, day);
		int[] ymd = LunarSolar.fromDayNumber(dayNumber);
		Lunar lunar = toLunar(ymd);
		if (lunar == null) {
			// outside the table: no lunar date, and the year reads as the solar one
			mLunarYear = ymd[0];
			mLunarMonth = 0;
			mLunarDay = 0;
			mLeap = false;
			return "";
		}
		mLunarYear = lunar.lunarYear;
		mLunarMonth = lunar.lunarMonth;
		mLunarDay = lunar.lunarDay;
		mLeap = lunar.isleap;

		if (isday) {
			return getDayName(lunar.lunarDay);
		}
		String holiday = getLunarHoliday(lunar, dayNumber);
		if (holiday == null) {
			holiday = getSolarHoliday(ymd[1], ymd[2]);
		}
		if (holiday != null) {
			return holiday;
		}
		int term = ChineseCalendar.getSolarTermIndex(ymd[0], ymd[1], ymd[2]);
		if (term >= 0) {
			return SOLAR_TERMS[term];
		}
		if (lunar.lunarDay == 1) {
			return getChineseMonth();
		}
		return getDayName(lunar.lunarDay);
	}

	/**
	 * 最近一次 getLunarDate 所得的农历年
	 */
	public int getLunarYear() {
		return mLunarYear;
	}

	/**
	 * 最近一次 getLunarDate 所得的农历月名，如“正月”、“冬月”、“闰六月”；还没有农历日期时为空字符串
	 */
	public String getChineseMonth() {
		if (mLunarMonth < 1 || mLunarMonth > 12) {
			return "";
		}
		return (mLeap ? "闰" : "") + MONTH_NAMES[mLunarMonth - 1] + "月";
	}

	/**
	 * 农历年的生肖，如 2025 为“蛇”
	 */
	public static String animalsYear(int lunarYear) {
		return ANIMALS[mod(lunarYear - 4, 12)];
	}

	/**
	 * 农历年的干支，如 1984 为“甲子”，2025 为“乙巳”
	 */
	public static String cyclical(int lunarYear) {
		int index = mod(lunarYear - 4, 60);
		return HEAVENLY_STEMS[index % 10] + EARTHLY_BRANCHES[index % 12];
	}

	/**
	 * 判断公历日期是否为节气
	 */
	public boolean isSolarterms(Calendar cal) {
		return ChineseCalendar.getSolarTermIndex(cal.get(Calendar.YEAR),
				cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH)) >= 0;
	}

	/**
	 * 判断公历日期是否为节日：公历节日、农历节日（含除夕）或清明
	 * @param month 公历月（1-12）；0 为上一年12月，13 为下一年1月
	 */
	public boolean isHoliday(int year, int month, int day) {
		int dayNumber = LunarSolar.toDayNumber(year, month, day);
		int[] ymd = LunarSolar.fromDayNumber(dayNumber);
		if (getSolarHoliday(ymd[1], ymd[2]) != null) {
			return true;
		}
		if (ChineseCalendar.getSolarTermIndex(ymd[0], ymd[1], ymd[2]) == QINGMING) {
			return true;
		}
		Lunar lunar = toLunar(ymd);
		return lunar != null && getLunarHoliday(lunar, dayNumber) != null;
	}

	/**
	 * 判断文字是否为节日名（getLunarDate 给出的节日文字，或“清明”）
	 */
	public static boolean containsHoliday(String text) {
		if (text == null) {
			return false;
		}
		if (text.equals(NEW_YEARS_EVE) || text.equals(SOLAR_TERMS[QINGMING])) {
			return true;
		}
		for (String name : SOLAR_HOLIDAY_NAMES) {
			if (text.equals(name)) {
				return true;
			}
		}
		for (String name : LUNAR_HOLIDAY_NAMES) {
			if (text.equals(name)) {
				return true;
			}
		}
		return false;
	}

	private static Lunar toLunar(int[] ymd) {
		Solar solar = new Solar();
		solar.solarYear = ymd[0];
		solar.solarMonth = ymd[1];
		solar.solarDay = ymd[2];
		try {
			return LunarSolar.SolarToLunar(solar);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/** 农历日名：初一至初十、十一至十九、二十、廿一至廿九、三十 */
	private static String getDayName(int lunarDay) {
		if (lunarDay <= 10) {
			return "初" + DAY_DIGITS[lunarDay - 1];
		} else if (lunarDay < 20) {
			return "十" + DAY_DIGITS[lunarDay - 11];
		} else if (lunarDay == 20) {
			return "二十";
		} else if (lunarDay < 30) {
			return "廿" + DAY_DIGITS[lunarDay - 21];
		}
		return "三十";
	}

	private static String getSolarHoliday(int month, int day) {
		int date = month * 100 + day;
		for (int i = 0; i < SOLAR_HOLIDAY_DATES.length; i++) {
			if (SOLAR_HOLIDAY_DATES[i] == date) {
				return SOLAR_HOLIDAY_NAMES[i];
			}
		}
		return null;
	}

	/**
	 * @param dayNumber the solar day of the lunar date, as LunarSolar counts days
	 */
	private static String getLunarHoliday(Lunar lunar, int dayNumber) {
		// 除夕 is the last day of the year, the eve of the next lunar new year
		if (dayNumber + 1 == LunarSolar.newYearDay(lunar.lunarYear + 1)) {
			return NEW_YEARS_EVE;
		}
		if (lunar.isleap) {
			return null;
		}
		int date = lunar.lunarMonth * 100 + lunar.lunarDay;
		for (int i = 0; i < LUNAR_HOLIDAY_DATES.length; i++) {
			if (LUNAR_HOLIDAY_DATES[i] == date) {
				return LUNAR_HOLIDAY_NAMES[i];
			}
		}
		return null;
	}

	private static int mod(int a, int b) {
		int r = a % b;
		return r < 0 ? r + b : r;
	}
}
