package com.renmetor.calendar.model;

/**
 * 节假日，来自服务器的 getHoliday.json。markTime 为 yyyy-MM-dd 格式的公历日期。
 */
public class Holiday {
	private String mId;
	private String mName;
	private String mDescription;
	/** 1 today, 2 holiday, 3 rest: picks the mark drawn on the calendar day */
	private int mIcon;
	private String mMarkTime;

	public void setId(String id) {
		mId = id;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public void setDescription(String description) {
		mDescription = description;
	}

	public int getIcon() {
		return mIcon;
	}

	public void setIcon(int icon) {
		mIcon = icon;
	}

	public void setMarkTime(String markTime) {
		mMarkTime = markTime;
	}

	/**
	 * Year of markTime, e.g. 2014 for "2014-10-01"; 0 when markTime is not of that form.
	 */
	public int getYear() {
		return getPart(0, 4);
	}

	/**
	 * Month (1-12) of markTime; 0 when markTime is not of the form yyyy-MM-dd.
	 */
	public int getMonth() {
		return getPart(5, 7);
	}

	/**
	 * Day of month of markTime; 0 when markTime is not of the form yyyy-MM-dd.
	 */
	public int getDay() {
		return getPart(8, 10);
	}

	private int getPart(int start, int end) {
		if (mMarkTime == null || mMarkTime.length() < 10) {
			return 0;
		}
		try {
			return Integer.parseInt(mMarkTime.substring(start, end));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
