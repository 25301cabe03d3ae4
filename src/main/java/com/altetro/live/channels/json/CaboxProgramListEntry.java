/*
 * Gson target for one scheduled program, with begin time and duration in integer seconds. Entries
 * sort by begin time and convert to a ProgramData with millisecond bounds.
 */
package com.altetro.live.channels.json;

import com.google.gson.annotations.Expose;
import com.altetro.live.channels.data.ProgramData;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CaboxProgramListEntry implements Comparable<CaboxProgramListEntry> {

    @Expose
    private int beginTime;
    @Expose
    private int duration;
    @Expose
    private String programName;
    @Expose
    private int tvId;

    public String toString() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The 1000L widens the value before multiplying, so seconds above about 2,147,483 do not
        // overflow int.
        String time = sdf.format(new Date(beginTime * 1000L));
        String str = String.format("[%s]{tvId = %s, begin = %s(%d), name = %s}", getClass().getSimpleName(), tvId, time, beginTime, programName);
        return str;
    }

    @Override
    public int compareTo(CaboxProgramListEntry rhs) {
        // Subtracting begin seconds gives ascending order; for example, 100 against 160 returns
        // -60.
        long delta = beginTime  - rhs.beginTime;
        return (int)delta;
    }

    public ProgramData toData() {
        ProgramData data = new ProgramData();
        data.title = programName;
        data.setBeginTimeMs(beginTime * 1000L);
        // duration * 1000L is also computed in long; 1800 s adds 1,800,000 ms to the begin.
        data.setEndTimeMs(data.getBeginTimeMs() + duration * 1000L);
        return data;
    }
}
