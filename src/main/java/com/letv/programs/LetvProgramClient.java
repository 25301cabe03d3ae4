/*
 * Contract for fetching, asynchronously, one channel's day schedule or every channel's current
 * programs, with results handed to callbacks.
 */
package com.letv.programs;

import java.util.Date;

public interface LetvProgramClient {
    void requestLetvProgramList (Integer channelId, Date date, boolean preemptive, OnResponseLetvProgramList cb);
    void requestLetvBatchCurrentPrograms (OnResponseLetvBatchCurrentPrograms cb);
}
