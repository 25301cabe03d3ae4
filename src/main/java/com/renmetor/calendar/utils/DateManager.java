/*
 * Singleton holding the labels for choosing a date in ChooseDateFragment: the solar and lunar
 * names, the years 1901 to 2049 with 年 appended, and month and day names from resources. The
 * constructor loads nothing, so reload must run before any getter. reload clears both lists first,
 * so calling it again does not duplicate entries. Getters return an empty string for out-of-range
 * indexes, and getDay bounds its index by the year and month selected in ChooseDateFragment's
 * static indexes.
 */
package com.renmetor.calendar.utils;

import android.content.Context;
import android.content.res.Resources;

import com.renmetor.calendar.ChooseDateFragment;
import com.renmetor.calendar.R;

import java.util.ArrayList;
import java.util.List;

public class DateManager {
	private static DateManager mInstance = null;

	public static DateManager getInstance() {
		if (mInstance == null) {
			mInstance = new DateManager();
		}
		return mInstance;
	}

	private DateManager() {
	}

	private String[] mSolarLunars;
	private String[] mSolarMonths;
	private String[] mSolarDays;
	private String[] mLunarMonths;
	private String[] mLunarDays;
	private List<String> mSolarLunarList = new ArrayList<String>();
	private List<String> mYearList = new ArrayList<String>();

	public void reload(Context context) {
		mSolarLunarList.clear();
		mYearList.clear();
		Resources res = context.getResources();
		mSolarLunars = new String[] { res.getString(R.string.frag_choose_date_solar), res.getString(R.string.frag_choose_date_lunar) };
		mSolarMonths = res.getStringArray(R.array.choosedate_solar_month);
		mSolarDays = res.getStringArray(R.array.choosedate_solar_day);
		mLunarMonths = res.getStringArray(R.array.choosedate_lunar_month);
		mLunarDays = res.getStringArray(R.array.choosedate_lunar_day);
		for (int i = 0; i < mSolarLunars.length; i++) {
			mSolarLunarList.add(mSolarLunars[i]);
		}
		
		// 1901 to 2049 gives 149 entries, indexes 0 to 148, which is exactly the bound getYear
		// checks.
		for (int i = 1901; i < 2050; i++) {
			mYearList.add(i + "年");
		}
	}

	/**
	 * There is no range check here: the index must be 0 or 1, or List.get throws
	 * IndexOutOfBoundsException.
	 */
	public String getSolarLunar(int index) {
		return mSolarLunarList.get(index);
	}
	
	public String getYear(int index) {
		if (index < 0 || index > 148) {
			return "";
		} else {
			return mYearList.get(index);
		}
	}

	public String getMonth(int index, boolean solar) {
		String result = "";
		if (index < 0 || index > 11) {
			return result;
		} else {
			if (solar) {
				result = mSolarMonths[index];
			} else {
				result = mLunarMonths[index];
			}
		}
		return result;
	}

	public String getDay(int index, boolean solar) {
		String result = "";
		if (solar) {
			// The bound is the day count for the year and month that ChooseDateFragment maps from
			// its static indexes. If that month has 28 days, index 28 returns an empty string even
			// when mSolarDays holds more names.
			int solarDays = ChineseCalendar.getSolarDaysOfMonthInYear(ChooseDateFragment.getYearByGap(ChooseDateFragment.mSolarYearIndex), ChooseDateFragment.getMonthByGap(ChooseDateFragment.mSolarMonthIndex));
			if (index < 0 || index > (solarDays - 1)) {
				return result;
			} else {
				result = mSolarDays[index];
			}
		} else {
			// The same check uses the lunar indexes and getLunarDaysOfMonth, so in a 29-day lunar
			// month the last valid index is 28.
			int lunarDays = ChineseCalendar.getLunarDaysOfMonth(ChooseDateFragment.getYearByGap(ChooseDateFragment.mLunarYearIndex), ChooseDateFragment.getMonthByGap(ChooseDateFragment.mLunarMonthIndex));
			if (index < 0 || index > (lunarDays - 1)) {
				return result;
			} else {
				result = mLunarDays[index];
			}
		}

		return result;
	}

}
