/*
 * Top-level Gson target for the channel-list response, holding an errorCode and the data array;
 * errorCode is boxed, so a missing code reads as null and CaboxChannelListResp checks for that.
 */
package com.altetro.live.channels.json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CaboxChannelListJson {

    private Integer errorCode;
    private List<CaboxChannelListDataEntry> data = new ArrayList<CaboxChannelListDataEntry>();

    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * 
     * @return
     *     The errorCode
     */
    public Integer getErrorCode() {
        return errorCode;
    }

    public List<CaboxChannelListDataEntry> getData() {
        return data;
    }

}
