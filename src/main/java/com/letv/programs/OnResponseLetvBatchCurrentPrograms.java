package com.letv.programs;

import java.util.List;

public interface OnResponseLetvBatchCurrentPrograms {
    /**
     * On failure e is set and obj is null; on success e is null and obj may be null.
     */
    public void onResponseLetvCurrentPrograms(Exception e, List<LetvCurrentProgramsItem> obj);
}
