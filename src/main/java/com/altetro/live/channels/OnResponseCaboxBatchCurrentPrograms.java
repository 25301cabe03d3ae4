/*
 * Callback that receives the current-program entries for a batch of channels.
 */
package com.altetro.live.channels;

import com.altetro.live.channels.json.CaboxCurrentProgramDataEntry;

import java.util.List;

public interface OnResponseCaboxBatchCurrentPrograms {
    void onResponseCaboxBatchCurrentPrograms(List<CaboxCurrentProgramDataEntry> data);
}
