package com.letv.programs;

import java.util.List;

public interface OnResponseLetvBatchCurrentPrograms {
    /**
     * On failure e is set and items is null; on success e is null and items may be null.
     */
    public void onResponseLetvCurrentPrograms(Exception e, List<LetvCurrentProgramsItem> items);
}
