/*
 * Gson target for one element of the channel-list response's data array, holding channel entries;
 * the list starts empty, so a missing key yields an empty list.
 */
package com.altetro.live.channels.json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CaboxChannelListDataEntry {

    private List<CaboxChannelListEntry> list = new ArrayList<CaboxChannelListEntry>();
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * 
     * @return
     *     The list
     */
    public List<CaboxChannelListEntry> getList() {
        return list;
    }

}
