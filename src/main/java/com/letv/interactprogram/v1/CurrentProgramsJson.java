/*
 * Gson target for the current-programs response: the inherited errno and errmsg plus the per-alias
 * entry list, while toString reports only the status fields.
 */
package com.letv.interactprogram.v1;

import java.util.List;

public class CurrentProgramsJson extends InteractProgramJson {
    private final static String TAG = CurrentProgramsJson.class.getSimpleName();
    public List<CurrentProgramsDataEntry> data;

    @Override public String toString() {
        return "no: " + errno + ", msg: " + errmsg ;
    }
}
