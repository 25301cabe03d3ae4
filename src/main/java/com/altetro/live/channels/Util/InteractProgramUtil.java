/*
 * Converts interactive-program entries into ProgramData, turning begin times and durations given
 * in seconds into start and end times in milliseconds. It also filters a program list covering
 * several channels down to the entries for one channel, matched by title.
 */
package com.altetro.live.channels.Util;

import com.letv.interactprogram.v1.CurrentProgramEntry;
import com.letv.interactprogram.v1.ProgramListDataEntry;
import com.letv.interactprogram.v1.ProgramListEntry;
import com.altetro.live.channels.data.ProgramData;
import com.altetro.live.channels.data.TVChannelData;

import java.util.ArrayList;
import java.util.List;

public class InteractProgramUtil {
    static public ProgramData toProgram(final CurrentProgramEntry src) {
        ProgramData program = new ProgramData();
        program.title = src.programName;
        // End is begin plus duration, scaled from seconds to milliseconds; for example, beginTime
        // 1000 and duration 1800 give 1,000,000 ms and 2,800,000 ms.
        program.setBeginTimeMs(src.beginTime*1000L);
        program.setEndTimeMs((src.beginTime + src.duration)*1000L);
        return program;
    }

    static public ProgramData toProgram(final ProgramListEntry entry) {
        ProgramData program = new ProgramData();
        program.title = entry.programName;
        program.setBeginTimeMs(entry.beginTime*1000L);
        program.setEndTimeMs((entry.beginTime + entry.duration)*1000L);
        return program;
    }

    static public List<ProgramData> parseProgramList(final List<ProgramListDataEntry> dataEntries, final TVChannelData pChannel)
    {
        List<ProgramData> outputList = new ArrayList<>();

        for (ProgramListDataEntry dataEntry : dataEntries) {
            // Only entries whose aliasName equals the channel's title are kept, and every match
            // adds all its programs in order; no match yields an empty list.
            if (dataEntry.aliasName.equals(pChannel.title)) {
                for (ProgramListEntry programListEntry : dataEntry.programList) {
                    ProgramData program = toProgram(programListEntry);
                    outputList.add(program);
                }
            }
        }

        return outputList;
    }

}
