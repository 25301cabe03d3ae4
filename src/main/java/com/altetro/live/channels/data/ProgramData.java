/*
 * One program slot on a channel, with begin and end times in milliseconds. Equality and ordering
 * both use only the begin time. So when ChannelData merges lists, two programs starting at the
 * same moment count as one, and sorting orders by start.
 */
package com.altetro.live.channels.data;

import com.altetro.live.channels.Util.ChannelUtil;

import java.io.Serializable;

public class ProgramData implements Serializable, Comparable<ProgramData> {
	public String ename;// 电视频道
	public String title;
	private String viewPic = "";
	private long beginTimeMs;
	private long endTimeMs;
	public long getDuration() {
		return getEndTimeMs() - getBeginTimeMs();
	}

	public String getBeginTime() {
		return ChannelUtil.timeMsToString(getBeginTimeMs());
	}

	public String getEndTime() {
		return ChannelUtil.timeMsToString(getEndTimeMs());
	}
	@Override
	public String toString() {
		return "{" + getProgress(System.currentTimeMillis()) + "% " + getBeginTime() + "-" + getEndTime() + ", " + title
				+ "}";
	}
	/**
	 * 节目进度
	 * 
	 * @param now
	 * @return
	 */
	public int getProgress(long now) {
		// Percentage of the slot elapsed at now. Example: with begin 0, end 3,600,000 and now
		// 900,000, progress is 25. Times outside the slot give values below 0 or above 100. The
		// division is done in floating point, so a zero duration does not throw.
		int progress = (int) ((float) (now - getBeginTimeMs()) * 100 / getDuration());
		return progress;
	}

	public String getViewPic() {
		return "" + viewPic;
	}

	public void setViewPic(String viewPic) {
		this.viewPic = viewPic;
	}
	@Override
	public int compareTo(ProgramData another) {
		return (int) (getBeginTimeMs() - another.getBeginTimeMs());
	}

	@Override
	public boolean equals(Object o){
		boolean res=false;
		if((o instanceof ProgramData) && (((ProgramData)o).getBeginTimeMs()==this.getBeginTimeMs())){
			res=true;
		}
		return res;
	}
	
	public long getBeginTimeMs() {
		return beginTimeMs;
	}

	public void setBeginTimeMs(long beginTimeMs) {
		this.beginTimeMs = beginTimeMs;
	}

	public long getEndTimeMs() {
		return endTimeMs;
	}

	public void setEndTimeMs(long endTimeMs) {
		this.endTimeMs = endTimeMs;
	}
}
