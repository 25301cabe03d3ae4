/*
 * Holds program rows for a schedule. Each ProgramInfo accepts start time and title under two field
 * names each and prefers one of them. updatePlayTimeMillis or updatePlayTimeMillisCCTV must run
 * before toData or the millis fields stay 0. The caller's date format and calendar are reused
 * across calls, so the parsed strings must match that format's pattern.
 */
package com.renmetor.launcher.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.renmetor.launcher.util.LetvLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class ProgramList {
	/**
	 * The JSON key "rows" fills this field.
	 */
	@SerializedName("rows")
	public List<ProgramInfo> program;

	public List<ProgramInfo> getProgramList() {
		// An empty list is reported as null too, so callers only need the null check.
		if ((this.program == null) || (this.program.size() <= 0)) {
			return null;
		}
		return this.program;
	}

	public static class ProgramInfo {
		/** 水印信息 */
		public WaterMark waterMark;
		/** 节目时长，单位为秒 */
		public String duration = "";
		/** 节目结束时间 */
		public String endTime = "";
		/** key: 该程序的 id */
		public String id = "";
		/** 节目开始时间 */
		public String playTime = "";
		/** 节目名字 */
		public String name = "";
		public String play_time = "";
		public String preview = "";
		public String program_object_id = "";
		public String section_id = "";
		public String type = "";
		/**
		 * These three stay 0 until an update method parses the string fields.
		 */
		public long playTimeMillis;
		public long durationMillis;
		public long endtimeMillis ;
		/** 节目类型 */
		public String programType = "";
		/** 节目名字 */
		public String title = "";
		/** 节目预览图的地址 */
		public String viewPic = "";
		/**
		 * Set once by the constructor to the owning ProgramList.
		 */
		final ProgramList programList;

		public ProgramInfo(ProgramList programList) {
			this.programList = programList;
		}

		/**
		 * Copies title, start text and begin and end millis. durationMillis is not copied;
		 * ProgramData computes its duration from end minus begin.
		 */
		public ProgramData toData() {
			ProgramData data = new ProgramData();
			data.time = getPlayTime();
			data.title = getTitle();
			data.beginTimeMs = this.playTimeMillis;
			data.endTimeMs = this.endtimeMillis;

			return data;
		}

		public String getTitle() {
			// name wins over title. Example: name "" and title "News" give "News"; both empty give
			// "".
			if (!TextUtils.isEmpty(this.name)) {
				return this.name;
			} else if (!TextUtils.isEmpty(this.title)) {
				return this.title;
			} else {
				return "";
			}
		}

		public String getPlayTime() {
			// playTime wins over play_time; both empty give "".
			if (!TextUtils.isEmpty(this.playTime)) {
				return this.playTime;
			} else if (!TextUtils.isEmpty(this.play_time)) {
				return this.play_time;
			} else {
				return "";
			}
		}

		public String getViewPic() {
			if (!TextUtils.isEmpty(this.viewPic)) {
				return this.viewPic;
			} else {
				return "";
			}
		}

		/**
		 * Returns the same value as getViewPic.
		 */
		public String getOccupiedPic() {
			if (!TextUtils.isEmpty(this.viewPic)) {
				return this.viewPic;
			} else {
				return "";
			}
		}

		public void updatePlayTimeMillis(java.text.SimpleDateFormat format, Calendar calendar) {
			// The three try blocks run one after another and each one fails on its own. A bad
			// start string still lets endTime and duration be parsed, and a field that fails keeps
			// its earlier value.
			String playTimeStr = getPlayTime();
			try {
				calendar.setTime(format.parse(playTimeStr));
				this.playTimeMillis = calendar.getTimeInMillis();
			} catch (ParseException e) {
				LetvLog.e("ProgramInfo", "Invalid PlayTime String: " + playTimeStr);
			} catch (Exception e) {
				LetvLog.e("ProgramInfo", "Error while setting PlayTime", e);
			}
			try {
				// endTime must match the same format as the start time.
				calendar.setTime(format.parse(endTime));
				this.endtimeMillis = calendar.getTimeInMillis();
			} catch (ParseException e) {
				// Invalid endtime String
				LetvLog.e("ProgramInfo", "Invalid endtime String: " + endTime);
			} catch (Exception e) {
				LetvLog.e("ProgramInfo", "Error while setting endtime", e);
			}
			try {
				// Seconds to milliseconds. Example: "90" gives 90000. An empty or non-numeric
				// duration is logged and durationMillis is left unchanged.
				this.durationMillis = (Long.parseLong(this.duration) * 1000L);
			} catch (NumberFormatException e) {
				LetvLog.e("ProgramInfo", "Invalid duration String: " + duration);
			}

		}

		/**
		 * Schedule variant: copies name into title and parses the date joined with play_time.
		 * endtimeMillis and durationMillis are not touched.
		 */
		public void updatePlayTimeMillisCCTV(java.text.SimpleDateFormat format, Calendar calendar,
				String date) {
			this.title = name;
			// The joined text goes into a local, so play_time keeps only the time part and a
			// repeat call parses the same text.
			String tmp = date + " " + this.play_time;
			try {
				calendar.setTime(format.parse(tmp));
				this.playTimeMillis = calendar.getTimeInMillis();
			} catch (ParseException e) {
				LetvLog.e("ProgramInfo", "Invalid PlayTime String: " + tmp);
			} catch (Exception e) {
			
					LetvLog.e("ProgramInfo", "Error while setting PlayTime", e);
			
			}
		}

		@Override
		public String toString() {
			// Prints the parsed start as beginTimeMs next to the raw strings, which helps compare
			// them.
			return "name" + this.name + "<>title" + this.title + "<>playTime" + this.playTime + "<>beginTimeMs"
					+ this.playTimeMillis + "<>duration" + this.duration + "<>durationMillis" + this.durationMillis
					+ "<>preview" + this.preview + "<>viewPic" + this.viewPic;
		}

		/**
		 * Display and hidden durations, tv and percentage are all kept as unparsed strings.
		 */
		public static class Live {
			/** 显示时长 */
			public String displayDuration = "";
			/** 隐藏时长 */
			public String hiddenDuration = "";
			public String tv = "";
			public String percentage = "";
			final ProgramInfo programInfo;

			public Live(ProgramInfo programInfo) {
				this.programInfo = programInfo;
			}
		}

		/** 水印信息 */
		public static class WaterMark {
			/**
			 * The live and playback settings share the Live type.
			 */
			public Live live;
			public Live playback;
			final ProgramInfo programInfo;

			public WaterMark(ProgramInfo programInfo) {
				this.programInfo = programInfo;
			}

		}
	}
}
