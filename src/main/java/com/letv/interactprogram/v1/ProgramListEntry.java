/*
 * One scheduled program with start time, duration and name, printed as a braced fixed-width row.
 */
package com.letv.interactprogram.v1;

public class ProgramListEntry {
    public Integer  beginTime;
    public Integer  duration;
    public String   programName;

    public String toString() {
        return String.format("{%12d, %12d, %s}", beginTime, duration, programName);
    }
}
