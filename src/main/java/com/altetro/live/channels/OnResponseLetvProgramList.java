/*
 * Callback that receives a program-list response as a list of LetvProgramListEntry objects.
 */
package com.altetro.live.channels;

import com.altetro.live.channels.json.LetvProgramListEntry;

import java.util.List;

public interface OnResponseLetvProgramList {
    void onResponseLetvProgramList(List<LetvProgramListEntry> programListEntryList);
}
