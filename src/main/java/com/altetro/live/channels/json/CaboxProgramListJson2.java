/*
 * Top-level Gson target for the program-list response; errorCode is boxed, so a missing code is
 * null, and data is null when absent.
 */
package com.altetro.live.channels.json;

import java.util.List;

public class CaboxProgramListJson2 {

    private Integer errorCode;
    private List<CaboxProgramListDataEntry> data;

    /**
     * 
     * @return
     *     The errorCode
     */
    public Integer getErrorCode() {
        return errorCode;
    }

    /**
     * 
     * @return
     *     The data
     */
    public List<CaboxProgramListDataEntry> getData() {
        return data;
    }

}
