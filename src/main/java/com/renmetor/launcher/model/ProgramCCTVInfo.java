/*
 * Holds one program's name and start time, and turns the start time into epoch milliseconds once a
 * date is supplied. The caller passes in the date format and calendar, and they are reused for
 * each call.
 */
package com.renmetor.launcher.model;

import android.text.TextUtils;

import com.renmetor.launcher.util.LetvLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ProgramCCTVInfo {
	/** 节目名，同programList的title字段。 */
	public String name = "";
	/**
	 * 节目开始时间，与日期拼接后得到完整的时间。
	 */
	public String play_time = "";
	/**
	 * 转换为毫秒时间戳之后的值
	 */
	public long playTimeMillis = 0L;

	public String getPlayTime() {
		// Returns "" for both null and empty play_time, so callers never get null.
		return !TextUtils.isEmpty(this.play_time) ? this.play_time : "";
	}

	@Override
	public String toString() {
		return "name" + this.name + "<>play_time" + this.play_time;
	}

	public void updatePlayTime(SimpleDateFormat format, Calendar calendar, String date) {
		// play_time is overwritten with the joined text: date "d" and time "t" become "d t". After
		// this call getPlayTime returns the joined form.
		this.play_time = (date + " " + this.play_time);
		try {
			// On any failure playTimeMillis keeps its earlier value, which is 0 for a new object.
			calendar.setTime(format.parse(this.play_time));
			this.playTimeMillis = calendar.getTimeInMillis();
		} catch (ParseException e) {
			LetvLog.e("ProgramInfo", "Invalid PlayTime String: " + this.play_time);
		} catch (Exception e) {
			LetvLog.e("ProgramInfo", "Error while setting PlayTime", e);
		}
	}
}
