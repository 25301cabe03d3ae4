/*
 * Callback for the current-programs call, receiving either an error or the per-alias data list.
 */
package com.letv.interactprogram.v1;

import java.util.List;

public interface OnResponseCurrentPrograms {
    public void onResponseCurrentPrograms(Exception err, List<CurrentProgramsDataEntry> data);
}
