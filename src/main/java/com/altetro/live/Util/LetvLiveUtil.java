/*
 * Builds ProgramData from the two program types, copying the title, the millisecond begin and end
 * times and the preview picture. The list-entry variant copies the millisecond fields as they are,
 * so callers fill them first, as parseLetvProgramList does with updateTimeInMs.
 */
package com.altetro.live.Util;

import com.letv.programs.DateTimeUtil;
import com.letv.programs.LetvCurrentProgram;
import com.letv.programs.LetvProgramListEntry;
import com.altetro.live.data.ProgramData;

public class LetvLiveUtil {
    public static ProgramData toProgram(LetvCurrentProgram entry) {
        // Parse the text times only when the millisecond values are missing
        if (entry.beginTimeInMs == 0) {
            // The parsed value is written back to the entry, so a later call on the same entry
            // skips the parse.
            entry.beginTimeInMs = DateTimeUtil.parseTime(entry.playTime, "playTime");
        }
        if (entry.endTimeInMs == 0) {
            entry.endTimeInMs = DateTimeUtil.parseTime(entry.endTime, "endTime");
        }
        ProgramData programData = new ProgramData();
        programData.title = entry.title;
        programData.setBeginTimeMs(entry.beginTimeInMs);
        programData.setEndTimeMs(entry.endTimeInMs);
        programData.setViewPic(entry.viewPic);
        return programData;
    }

    public static ProgramData toProgram(LetvProgramListEntry entry) {
        ProgramData programData = new ProgramData();
        programData.title = entry.title;
        programData.setBeginTimeMs(entry.beginTimeMs);
        programData.setEndTimeMs(entry.endTimeMs);
        programData.setViewPic(entry.viewPic);
        return programData;
    }
}
