/*
 * Gson target for the batch response: an error code plus one row per channel.
 */
package com.letv.programs;

import java.util.List;

public class LetvCurrentProgramsJson {
    private static final String TAG = LetvCurrentProgramsJson.class.getSimpleName();

    public String errCode;
    public List<LetvCurrentProgramsItem> rows;
}
