/*
 * Callback that receives program-list entries, each grouping programs under one tvId.
 */
package com.altetro.live.channels;

import com.altetro.live.channels.json.CaboxProgramListDataEntry;

import java.util.List;

public interface OnResponseCaboxProgramList {
    void onResponseCaboxProgramList(List<CaboxProgramListDataEntry> data);
}
