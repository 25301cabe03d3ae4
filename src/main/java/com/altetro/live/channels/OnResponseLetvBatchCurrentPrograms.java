/*
 * Callback that receives the batch current-programs response as a list of LetvCurrentProgramsItem
 * entries.
 */
package com.altetro.live.channels;

import com.altetro.live.channels.json.LetvCurrentProgramsItem;

import java.util.List;

public interface OnResponseLetvBatchCurrentPrograms {
    void onResponseLetvCurrentPrograms(List<LetvCurrentProgramsItem> programsItemList);
}
