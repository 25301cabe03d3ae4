/*
 * Gson target grouping one channel's tvId with its program list; the list has no initializer, so
 * it is null when the JSON omits it.
 */
package com.altetro.live.channels.json;

import java.util.List;

public class CaboxProgramListDataEntry {

    private Integer tvId;

    private List<CaboxProgramListEntry> caboxProgramList;

    /**
     * 
     * @return
     *     The programList
     */
    public List<CaboxProgramListEntry> getProgramList() {
        return caboxProgramList;
    }

    /**
     * 
     * @return
     *     The tvId
     */
    public Integer getTvId() {
        return tvId;
    }

}
