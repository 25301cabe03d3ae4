/*
 * One on-air program of a channel, filled by Gson from response JSON and printed as a fixed-width
 * row.
 */
package com.letv.interactprogram.v1;

public class CurrentProgramEntry {

    public Long beginTime;

    private String channelId;

    public Long duration;

    public String programName;

    public String toString() {
        return String.format("%10s: %12d, %12d, %s", channelId, beginTime, duration, programName);
    }
}
