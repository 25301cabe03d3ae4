/*
 * Gson target for the program-list response: the inherited status fields plus the per-alias
 * program lists, while toString shows only errno and errmsg.
 */
package com.letv.interactprogram.v1;

import java.util.List;

public class ProgramListJson extends InteractProgramJson {
    private final static String TAG = ProgramListJson.class.getSimpleName();
    public List<ProgramListDataEntry> data;

    @Override public String toString() {
        return "no: " + errno + ", msg: " + errmsg ;
    }
}
