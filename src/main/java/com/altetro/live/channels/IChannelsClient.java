/*
 * Declares the requests a channel client accepts: the channel list, current programs for alias
 * names or in one batch, and a day's program list by alias names or by channel number. Every
 * method returns void and hands its result to the callback passed last. Event names the kinds of
 * finished operations that IChannelsListener.onEnd reports.
 */
package com.altetro.live.channels;

import com.letv.interactprogram.v1.OnResponseCurrentPrograms;
import com.letv.interactprogram.v1.OnResponseProgramList;

import java.util.Date;
import java.util.List;

public interface IChannelsClient {
    enum Event {
        LOAD_CHANNELS,
        REQUEST_CHANNELS,
        REQUEST_LETV_CURRENT_PROGRAMS,
        REQUEST_CABOX_CHANNEL_IDS,
        REQUEST_CABOX_CURRENT_PROGRAMS,
        REQUEST_CABOX_PROGRAM_LIST,
        REQUEST_LETV_PROGRAM_LIST};
    void requestProgramList(List<String> aliasNameList, Date target_day, OnResponseProgramList onResponseProgramList);
    void requestCurrentPrograms(List<String> aliasNameList, Long requestTime, boolean isFilterEnded, OnResponseCurrentPrograms onResponseCurrentPrograms);
    void requestLetvBatchCurrentPrograms(OnResponseLetvBatchCurrentPrograms onResponseLetvBatchCurrentPrograms);
    void requestLetvProgramList(Integer channel, Date target_day, boolean is_debug, OnResponseLetvProgramList listener);
    void requestChannels(OnResponseChannels onResponseChannels);
    
}
