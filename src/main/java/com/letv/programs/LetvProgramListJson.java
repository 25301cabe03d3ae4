/*
 * Gson target for one day's schedule, mapping the JSON rows array onto program; getProgramList
 * reports an empty list as null.
 */
package com.letv.programs;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LetvProgramListJson {
    @SerializedName("rows")
    public List<LetvProgramListEntry> program;

    public List<LetvProgramListEntry> getProgramList () {
        return (program!= null && program.size() > 0)? program : null;
    }
}
