/*
 * One program slot from the current-programs response. toData converts its time strings to
 * milliseconds on first use and builds a ProgramData from them.
 */
package com.altetro.live.channels.json;

import com.altetro.live.channels.Util.ChannelUtil;
import com.altetro.live.channels.data.ProgramData;

/**
 * json model of:
 * pre, cur, next
 */
public class LetvCurrentProgram {
  /**
   * 字符串形式的播放时间
   */
  private String playTime;
  private String endTime;
  private String title;
  private String viewPic;

  /**
   * NOT from parsing.
   */
  private long beginTimeInMs;
  private long endTimeInMs;

  public ProgramData toData() {
    // Zero marks a time not yet computed, so each field is parsed once unless the parse yields 0,
    // in which case every later call parses again.
    if (beginTimeInMs == 0) {
      beginTimeInMs = ChannelUtil.parseTime(playTime, "playTime");
    }

    if (endTimeInMs == 0) {
      endTimeInMs = ChannelUtil.parseTime(endTime, "endTime");
    }

    ProgramData data = new ProgramData();
    data.title = title;
    data.setBeginTimeMs(beginTimeInMs);
    data.setEndTimeMs(endTimeInMs);
    data.setViewPic(viewPic);
    return data;
  }

  @Override
  public String toString() {
    // Building the ProgramData here also runs the time parsing in toData.
    return toData().toString();
  }
}
