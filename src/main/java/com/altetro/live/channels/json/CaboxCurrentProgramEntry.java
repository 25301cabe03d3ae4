/*
 * Gson target for a channel's current program, with times sent as strings of epoch seconds.
 * toString formats the start for logs, and toData builds a ProgramData with millisecond bounds.
 */
package com.altetro.live.channels.json;

import com.google.gson.annotations.Expose;
import com.altetro.live.channels.data.ProgramData;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CaboxCurrentProgramEntry {

    @Expose
    private String beginTime;
    @Expose
    private String duration;
    @Expose
    private String programName;
    @Expose
    private String tvId;

    public String toString() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // beginTime holds seconds, so it is parsed and scaled by 1000; a missing or non-numeric
        // value throws.
        String time = sdf.format(new Date(Long.valueOf(beginTime) * 1000));
        String str = String.format("[%s]{tvId = %s, time = %s, name = %s}", getClass().getSimpleName(), tvId, time, programName);
        return str;
    }

    public ProgramData toData() {
        ProgramData data = new ProgramData();
        data.title = programName;
        long tt = Long.valueOf(beginTime) * 1000;
        data.setBeginTimeMs(tt);
        // For example, begin "1000" and duration "60" give 1,000,000 to 1,060,000 ms.
        data.setEndTimeMs(data.getBeginTimeMs() + Long.valueOf(duration) * 1000);

        return data;
    }
}
