/*
 * Top-level Gson target for the current-program response. errorCode is primitive, so a missing
 * code reads as 0, which CaboxCurrentProgramResp treats as success.
 */
package com.altetro.live.channels.json;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * Response Json
 *
 */
public class CaboxCurrentProgramJson {

    @Expose
    private int errorCode;
    @Expose
    private List<CaboxCurrentProgramDataEntry> data = new ArrayList<CaboxCurrentProgramDataEntry>();

    public int getErrorCode() {
        return errorCode;
    }

    /**
     *
     * @return
     *     The data
     */
    public List<CaboxCurrentProgramDataEntry> getData() {
        return data;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
