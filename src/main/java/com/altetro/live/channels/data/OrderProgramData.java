/*
 * Serializable record of one booked program: the channel and program names, the title, and the
 * begin and end times in milliseconds. The time getters and toString format those times through
 * ChannelUtil.
 */
package com.altetro.live.channels.data;

import com.altetro.live.channels.Util.ChannelUtil;

import java.io.Serializable;

public class OrderProgramData implements Serializable {
	public String channelEname;
	public String programEname;
	public String programTitle;
	public long   programBeginTimeMs;
	public long   programEndTimeMs;

	public String getProgramBeginTime() {
		return ChannelUtil.timeMsToString(programBeginTimeMs);
	}

	public String getProgramEndTime() {
		return ChannelUtil.timeMsToString(programEndTimeMs);
	}

	@Override
	public String toString() {
		return channelEname + "-" + getProgramBeginTime() + "-" + getProgramEndTime() + ", " + programTitle;
	}
}
