/*
 * Serializable record that ties a program's ename and title to a channel ename, with begin and end
 * times in milliseconds. The getters and toString format those times through
 * ChannelUtil.timeMsToString.
 */
package com.altetro.live.data;

import com.altetro.live.Util.ChannelUtil;

import java.io.Serializable;

public class OrderProgramData implements Serializable {
    public String programEname;
    public String programTitle;
    public String channelEname;
    public long programBeginTimeMs;
    public long programEndTimeMs;

    public String getProgramBeginTime(){
        return ChannelUtil.timeMsToString(programBeginTimeMs);
    }

    public String getProgramEndTime(){
        return  ChannelUtil.timeMsToString(programEndTimeMs);
    }

    @Override
    public String toString() {
        return channelEname +
                "-" +
                getProgramBeginTime() +
                "-" +
                getProgramEndTime() +
                ", " +
                programTitle;
    }
}
