/*
 * Gson target for the current-programs response; LetvCurrentProgramsResp treats any non-null
 * errCode as failure.
 */
package com.altetro.live.channels.json;

import java.util.List;

/**
 * json model of:
 * {"errCode": ..., rows: [...] }
 */
public class LetvCurrentProgramsJson {
  private static final String TAG = LetvCurrentProgramsJson.class.getSimpleName();

  public String errCode;

  public List<LetvCurrentProgramsItem> rows;
}
