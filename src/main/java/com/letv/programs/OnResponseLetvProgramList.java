package com.letv.programs;

import java.util.List;

public interface OnResponseLetvProgramList {
    /**
     * On success e is null; entries is null when no programs came back.
     */
    public void onResponseLetvProgramList(Exception e, List<LetvProgramListEntry> entries);
}
