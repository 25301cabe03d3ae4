/*
 * Parses a program-list response with Gson and returns its list of entries, or null when the rows
 * array is missing or empty.
 */
package com.altetro.live.channels.json;

import com.google.gson.Gson;
import com.altetro.jlibs.comm.BaseResp;
import com.altetro.jlibs.log.JLog;

import java.util.List;

import org.json.JSONException;

/**
 * Response for a request of LetvProgramListReq.
 */
public class LetvProgramListResp extends BaseResp {
  private static final String TAG = LetvProgramListResp.class.getSimpleName();

  public Object fromJson(String json) throws JSONException {
    Gson gson = new Gson();

    LetvProgramListJson channelList = gson.fromJson(json,
        LetvProgramListJson.class);

    List<LetvProgramListEntry> list = channelList.getProgramList();
    // getProgramList already turns an empty list into null, so this logs in both cases and the
    // value returned below is then null.
    if (list == null || list.isEmpty()) {
      JLog.d(TAG, "ProgramList is empty.");
    }
    return channelList.getProgramList();
  }

}
