/*
 * Callback invoked with the list of program entries from a response.
 */
package com.letv.interactprogram.v1;

import java.util.List;

public interface OnResponseProgramList {

    public void onResponseProgramList(List<ProgramListDataEntry> entry);

}
