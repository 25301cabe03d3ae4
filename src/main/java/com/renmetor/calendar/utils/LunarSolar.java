package com.renmetor.calendar.utils;

/**
 * 公历与农历互相换算。
 * <p>
 * The table covers lunar years 1900 to 2050, that is solar dates from 1900-01-31 (lunar 1900, first
 * month, first day) to 2051-02-10 (the last day of lunar 2050). It was computed from the new moons
 * and the solar terms: a month starts on the day of the new moon in China's time (Beijing local
 * mean time before 1929, UTC+8 from 1929), the eleventh month holds the winter solstice, and in a
 * year of thirteen months the first month without a major solar term is the leap month, named
 * after the month before it.
 */
public class LunarSolar {

	/** First lunar year in the table. */
	static final int MIN_YEAR = 1900;
	/** Last lunar year in the table. */
	static final int MAX_YEAR = 2050;

	/** Day number (days from 1970-01-01) of 1900-01-31, the first day of lunar 1900. */
	private static final int FIRST_NEW_YEAR = toDayNumber(1900, 1, 31);

	/**
	 * One entry a lunar year, 1900 first. Bits 0-3 hold the leap month (0 when the year has none).
	 * Bit 4 + i tells the length of the i-th month of the year counted in order, the leap month
	 * included right after the month it follows: 1 is a 30-day month, 0 a 29-day month.
	 */
	private static final int[] LUNAR_YEAR_INFO = {
		0x16d28, 0x07520, 0x0ea50, 0x164a5, 0x064b0, 0x0a9b0, 0x155a4, 0x056a0, 0x0b590, 0x17522, // 1900-1909
		0x07520, 0x1b256, 0x0b250, 0x0a4b0, 0x14ab5, 0x02ad0, 0x056b0, 0x0b692, 0x0da90, 0x1d927, // 1910-1919
		0x0e920, 0x0d250, 0x1a4d5, 0x0a560, 0x02b60, 0x15b54, 0x06d40, 0x0ea90, 0x1e922, 0x0e920, // 1920-1929
		0x0d266, 0x052b0, 0x0a570, 0x12b65, 0x0b5a0, 0x06d40, 0x0ec93, 0x07490, 0x16937, 0x0a930, // 1930-1939
		0x052b0, 0x0a5b6, 0x0aad0, 0x056a0, 0x1b554, 0x0ba40, 0x0b490, 0x1a932, 0x0a950, 0x152d7, // 1940-1949
		0x05360, 0x0aad0, 0x15aa5, 0x05b20, 0x0da50, 0x1d4a3, 0x0d4a0, 0x0a958, 0x0a970, 0x05560, // 1950-1959
		0x0ab56, 0x0ad50, 0x06d20, 0x0ea54, 0x0ea50, 0x064a0, 0x0c973, 0x0a9b0, 0x155a7, 0x056a0, // 1960-1969
		0x0b690, 0x17525, 0x0b520, 0x0b250, 0x164b4, 0x0a4b0, 0x14ab8, 0x02ad0, 0x056d0, 0x0b696, // 1970-1979
		0x0da90, 0x0d920, 0x1d254, 0x0d250, 0x1a4da, 0x0a560, 0x02b60, 0x05b56, 0x06d50, 0x0ea90, // 1980-1989
		0x1e925, 0x0e920, 0x0d260, 0x0a563, 0x0a570, 0x14d68, 0x035a0, 0x06d50, 0x16c95, 0x07490, // 1990-1999
		0x06930, 0x152b4, 0x052b0, 0x0a5b0, 0x155a2, 0x056a0, 0x1b557, 0x0ba40, 0x0b490, 0x1a935, // 2000-2009
		0x0a950, 0x052d0, 0x0aad4, 0x0ab50, 0x15aa9, 0x05d20, 0x0da50, 0x1d4a6, 0x0d4a0, 0x0c950, // 2010-2019
		0x152e4, 0x05560, 0x0ab50, 0x15b22, 0x06d20, 0x0ea56, 0x07250, 0x064b0, 0x0c975, 0x0cab0, // 2020-2029
		0x055a0, 0x0ad63, 0x0b690, 0x1752b, 0x0b520, 0x0b250, 0x1a4b6, 0x0a4b0, 0x04ab0, 0x055b5, // 2030-2039
		0x05ad0, 0x0b6a0, 0x1b522, 0x0d920, 0x1d257, 0x0d250, 0x0a550, 0x14ad5, 0x04b60, 0x05b50, // 2040-2049
		0x0daa3 // 2050
	};

	/** Day number of the first day of each lunar year, filled from the table once. */
	private static final int[] NEW_YEAR_DAYS = new int[MAX_YEAR - MIN_YEAR + 2];

	static {
		int day = FIRST_NEW_YEAR;
		for (int year = MIN_YEAR; year <= MAX_YEAR + 1; year++) {
			NEW_YEAR_DAYS[year - MIN_YEAR] = day;
			if (year <= MAX_YEAR) {
				day += yearDays(year);
			}
		}
	}

	/**
	 * 公历转农历。
	 *
	 * @param solar 1900-01-31 to 2051-02-10; a month or day outside its range counts on into the
	 *            next or previous months (2014-13-01 is 2015-01-01)
	 * @return the lunar date, isleap set when the day falls in a leap month
	 * @throws IllegalArgumentException for a date outside the table
	 */
	public static Lunar SolarToLunar(Solar solar) {
		int dayNumber = toDayNumber(solar.solarYear, solar.solarMonth, solar.solarDay);
		if (dayNumber < FIRST_NEW_YEAR || dayNumber >= NEW_YEAR_DAYS[MAX_YEAR - MIN_YEAR + 1]) {
			throw new IllegalArgumentException("solar date out of range: " + solar.solarYear + "-"
					+ solar.solarMonth + "-" + solar.solarDay);
		}
		int year = MIN_YEAR + (int) ((dayNumber - FIRST_NEW_YEAR) / 365.2422);
		// the estimate can be one year off either way near the new year
		while (year > MIN_YEAR && NEW_YEAR_DAYS[year - MIN_YEAR] > dayNumber) {
			year--;
		}
		while (year < MAX_YEAR && NEW_YEAR_DAYS[year + 1 - MIN_YEAR] <= dayNumber) {
			year++;
		}

		int offset = dayNumber - NEW_YEAR_DAYS[year - MIN_YEAR];
		int leap = leapMonth(year);
		int count = monthCount(year);
		int i = 0;
		int length = monthLength(year, 0);
		while (offset >= length && i < count - 1) {
			offset -= length;
			i++;
			length = monthLength(year, i);
		}

		Lunar lunar = new Lunar();
		lunar.lunarYear = year;
		// the leap month and the months after it sit one place further on in the year
		if (leap != 0 && i >= leap) {
			lunar.lunarMonth = i;
			lunar.isleap = i == leap;
		} else {
			lunar.lunarMonth = i + 1;
			lunar.isleap = false;
		}
		lunar.lunarDay = offset + 1;
		return lunar;
	}

	/**
	 * 农历转公历。
	 *
	 * @param lunar lunar year 1900 to 2050, month 1 to 12; isleap asks for the leap month and is
	 *            ignored when the year has no leap month of that number. A day past the end of the
	 *            month counts on into the next month (day 30 of a 29-day month is the first day
	 *            of the next one).
	 * @throws IllegalArgumentException for a year or month outside the table, or a day below 1
	 */
	public static Solar LunarToSolar(Lunar lunar) {
		int year = lunar.lunarYear;
		int month = lunar.lunarMonth;
		if (year < MIN_YEAR || year > MAX_YEAR || month < 1 || month > 12 || lunar.lunarDay < 1) {
			throw new IllegalArgumentException("lunar date out of range: " + year + "-" + month
					+ "-" + lunar.lunarDay);
		}
		int index = monthIndex(year, month, lunar.isleap);
		int dayNumber = NEW_YEAR_DAYS[year - MIN_YEAR];
		for (int i = 0; i < index; i++) {
			dayNumber += monthLength(year, i);
		}
		dayNumber += lunar.lunarDay - 1;
		if (dayNumber >= NEW_YEAR_DAYS[MAX_YEAR - MIN_YEAR + 1]) {
			throw new IllegalArgumentException("lunar date out of range: " + year + "-" + month
					+ "-" + lunar.lunarDay);
		}

		int[] ymd = fromDayNumber(dayNumber);
		Solar solar = new Solar();
		solar.solarYear = ymd[0];
		solar.solarMonth = ymd[1];
		solar.solarDay = ymd[2];
		return solar;
	}

	/**
	 * The leap month of a lunar year, 0 when it has none or the year is outside the table.
	 */
	static int leapMonth(int lunarYear) {
		if (lunarYear < MIN_YEAR || lunarYear > MAX_YEAR) {
			return 0;
		}
		return LUNAR_YEAR_INFO[lunarYear - MIN_YEAR] & 0xf;
	}

	/**
	 * Days (29 or 30) of a lunar month; 0 when the year is outside the table, the month is not 1
	 * to 12, or a leap month is asked for that the year does not have.
	 */
	static int monthDays(int lunarYear, int month, boolean leap) {
		if (lunarYear < MIN_YEAR || lunarYear > MAX_YEAR || month < 1 || month > 12) {
			return 0;
		}
		if (leap && leapMonth(lunarYear) != month) {
			return 0;
		}
		return monthLength(lunarYear, monthIndex(lunarYear, month, leap));
	}

	/**
	 * Day number of the first day of a lunar year; the year must be in the table.
	 */
	static int newYearDay(int lunarYear) {
		return NEW_YEAR_DAYS[lunarYear - MIN_YEAR];
	}

	/**
	 * Days since 1970-01-01 of a proleptic Gregorian date. Month and day may lie outside their
	 * ranges: month 0 is December of the year before, month 13 January of the year after, and day
	 * 0 the last day of the month before.
	 */
	static int toDayNumber(int year, int month, int day) {
		year += floorDiv(month - 1, 12);
		month = month - 1 - floorDiv(month - 1, 12) * 12 + 1;
		int y = month <= 2 ? year - 1 : year;
		int era = floorDiv(y, 400);
		int yearOfEra = y - era * 400;
		int dayOfYear = (153 * (month > 2 ? month - 3 : month + 9) + 2) / 5;
		int dayOfEra = yearOfEra * 365 + yearOfEra / 4 - yearOfEra / 100 + dayOfYear;
		return era * 146097 + dayOfEra - 719468 + day - 1;
	}

	/**
	 * The date {year, month (1-12), day} of a day number from {@link #toDayNumber}.
	 */
	static int[] fromDayNumber(int dayNumber) {
		int z = dayNumber + 719468;
		int era = floorDiv(z, 146097);
		int dayOfEra = z - era * 146097;
		int yearOfEra = (dayOfEra - dayOfEra / 1460 + dayOfEra / 36524 - dayOfEra / 146096) / 365;
		int dayOfYear = dayOfEra - (365 * yearOfEra + yearOfEra / 4 - yearOfEra / 100);
		int mp = (5 * dayOfYear + 2) / 153;
		int day = dayOfYear - (153 * mp + 2) / 5 + 1;
		int month = mp < 10 ? mp + 3 : mp - 9;
		int year = yearOfEra + era * 400 + (month <= 2 ? 1 : 0);
		return new int[] { year, month, day };
	}

	private static int floorDiv(int a, int b) {
		int q = a / b;
		if ((a % b != 0) && ((a < 0) != (b < 0))) {
			q--;
		}
		return q;
	}

	private static int monthCount(int lunarYear) {
		return leapMonth(lunarYear) == 0 ? 12 : 13;
	}

	/** Length of the i-th month (0-based, leap month counted) of a year in the table. */
	private static int monthLength(int lunarYear, int i) {
		return (LUNAR_YEAR_INFO[lunarYear - MIN_YEAR] & (1 << (4 + i))) != 0 ? 30 : 29;
	}

	/** Place (0-based) of a month in its year; a missing leap month gives the ordinary month. */
	private static int monthIndex(int lunarYear, int month, boolean leap) {
		int leapMonth = leapMonth(lunarYear);
		if (leapMonth == 0 || month < leapMonth || (month == leapMonth && !leap)) {
			return month - 1;
		}
		return month;
	}

	private static int yearDays(int lunarYear) {
		int days = 0;
		for (int i = 0; i < monthCount(lunarYear); i++) {
			days += monthLength(lunarYear, i);
		}
		return days;
	}
}
