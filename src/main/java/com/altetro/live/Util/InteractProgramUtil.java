/*
 * Converts interactive program entries into ProgramData by multiplying begin time and
 * begin-plus-duration by 1000 to get millisecond times, and collects the programs listed for one
 * TV channel.
 */
package com.altetro.live.Util;

import com.letv.interactprogram.v1.CurrentProgramEntry;
import com.letv.interactprogram.v1.ProgramListDataEntry;
import com.letv.interactprogram.v1.ProgramListEntry;
import com.altetro.live.data.ProgramData;
import com.altetro.live.data.TVChannelData;

import java.util.ArrayList;
import java.util.List;

public class InteractProgramUtil {
    /**
     * For beginTime 100 and duration 60, the begin time is 100000 and the end time is 160000; the
     * 1000L makes the product a long.
     */
    public static ProgramData toProgram(CurrentProgramEntry entry) {
        ProgramData programData = new ProgramData();
        programData.title = entry.programName;
        programData.setBeginTimeMs(entry.beginTime * 1000L);
        programData.setEndTimeMs((entry.beginTime + entry.duration) * 1000L);
        return programData;
    }

    public static ProgramData toProgram(ProgramListEntry entry) {
        ProgramData programData = new ProgramData();
        programData.title = entry.programName;
        programData.setBeginTimeMs(entry.beginTime * 1000L);
        programData.setEndTimeMs((entry.beginTime + entry.duration) * 1000L);
        return programData;
    }

    /**
     * Gathers programs from every data entry whose aliasName equals the channel's title, so
     * several matching entries are joined in order; a null aliasName throws NullPointerException.
     */
    public static List<ProgramData> parseProgramList(List<ProgramListDataEntry> dataEntries,TVChannelData channel) {
        List<ProgramData> programDataList = new ArrayList<>();
        for (ProgramListDataEntry dataEntry : dataEntries) {
            if (dataEntry.aliasName.equals(channel.title)) {
                for (ProgramListEntry programEntry : dataEntry.programList) {
                    programDataList.add(toProgram(programEntry));
                }
            }
        }
        return programDataList;
    }
}
