/*
 * Gson target for a program-list response, mapping its rows array onto program.
 */
package com.altetro.live.channels.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * json fields represents Letv programs.
 */
public class LetvProgramListJson {

  @SerializedName("rows")
  public List<LetvProgramListEntry> program;


  /**
   * An empty list is reported as null, so callers need only a null check.
   */
  public List<LetvProgramListEntry> getProgramList() {
    if (program != null && program.size() > 0) {
      return program;
    } else {
      return null;
    }
  }
}
