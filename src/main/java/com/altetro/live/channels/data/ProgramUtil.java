/*
 * Finds the current and next program in a list sorted by begin time, using the system clock. Each
 * method looks at the middle entry first. It scans forward when now is after that entry's start
 * and backward when now is before it, so it searches from the middle toward one end only. A null
 * or empty list gives -1 or null.
 */
package com.altetro.live.channels.data;

import com.altetro.jlibs.utils.DataUtil;

import java.util.Calendar;
import java.util.List;

public class ProgramUtil {
	/**
	 * Example: with hour-long programs starting at 0h, 1h and 2h and now at 1.5h, the middle is
	 * index 1. Now is after its start and before its end, so 1 is returned. The backward scan
	 * returns the last entry starting before now without checking its end, so a gap between
	 * programs yields the earlier one.
	 */
	public static int getCurrentProgramIndex(List<ProgramData> list) {
		int index=-1;
		if (list != null && list.size() != 0) {
			long now = Calendar.getInstance().getTimeInMillis();
			int index2 = list.size() / 2;
			ProgramData data = list.get(index2);
			if (now > data.getBeginTimeMs()) {
				for (int i = index2; i < list.size(); i++) {
					ProgramData data2 = list.get(i);
					if (data2.getEndTimeMs() > now) {
						index=i;
						break;
					}
				}
			} else if (now < data.getBeginTimeMs()) {
				for (int i = index2; i >= 0; i--) {
					ProgramData data2 = list.get(i);
					if (data2.getBeginTimeMs() < now) {
						index=i;
						break;
					}
				}
			} else {
				index=index2;
			}
		}
		return index;
	}
	/**
	 * 介绍节目对象{@link ProgramData}
	 * 
	 * @param list
	 * @return
	 */
	public static ProgramData getCurrentProgram(List<ProgramData> list) {
		// Same middle-out search as getCurrentProgramIndex, but returns the entry itself or null.
		ProgramData data2 = null;
		if (list != null && list.size() != 0) {
			long now = Calendar.getInstance().getTimeInMillis();
			int index = list.size() / 2;
			ProgramData data = list.get(index);
			if (now > data.getBeginTimeMs()) {
				for (int i = index; i < list.size(); i++) {
					ProgramData program = list.get(i);
					if (program.getEndTimeMs() > now) {
						data2 = list.get(i);
						break;
					} else if (program.getBeginTimeMs() > now) {
						data2 = list.get(i - 1);
						break;
					}
				}
			} else if (now < data.getBeginTimeMs()) {
				for (int i = index; i >= 0; i--) {
					ProgramData data3 = list.get(i);
					if (data3.getBeginTimeMs() < now) {
						data2 = data3;
						break;
					}
				}
			} else {
				data2 = data;
			}
		}
		return data2;
	}

	/**
	 * 介绍节目对象{@link ProgramData}
	 * 
	 * @param list
	 * @return
	 */
	public static ProgramData getNextProgram(List<ProgramData> list) {
		ProgramData data2 = null;
		if (list != null && list.size() != 0) {
			long now = Calendar.getInstance().getTimeInMillis();
			int index = list.size() / 2;
			ProgramData data = list.get(index);
			if (now > data.getBeginTimeMs()) {
				for (int i = index; i < list.size(); i++) {
					ProgramData program = list.get(i);
					// Takes the entry after the first one that has not yet ended. Example: with
					// programs at 0h, 1h and 2h and now at 1.5h, the program at 2h is returned.
					if (program.getEndTimeMs() > now && DataUtil.isValidIndex(list, i + 1)) {
						data2 = list.get(i + 1);
						break;
					} else if (program.getBeginTimeMs() > now) {
						data2 = list.get(i);
						break;
					}
				}
			} else if (now < data.getBeginTimeMs()) {
				s: for (int i = index; i >= 0; i--) {
					ProgramData data3 = list.get(i);
					if (data3.getBeginTimeMs() < now) {
						data2 = list.get(i + 1);
						break s;
					}
				}
			} else {
				// When now equals the middle entry's start exactly, that entry is current, so the
				// next is the one after it, or null at the end of the list.
				if (DataUtil.isValidIndex(list, index + 1)) {
					data2 = list.get(index + 1);
				}
			}
		}
		return data2;
	}
}
