/*
 * Callback for the program-list call: (error, null) on failure, (null, list) on success, and
 * (null, null) for an empty or unsuccessful reply.
 */
package com.letv.interactprogram.v1;

import java.util.List;

public interface OnResponseInteractProgramList {
    public void onResponseInteractProgramList(Exception err, List<ProgramListDataEntry> data);
}
