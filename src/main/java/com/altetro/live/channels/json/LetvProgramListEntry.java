/*
 * One program from a date's program list. After Gson fills the string fields, updateTimeInMs must
 * run to derive the millisecond fields, because toData copies beginTimeMs and endTimeMs as they
 * stand and gives 0 for both otherwise. getPlayTime accepts the start time under either of two
 * field names.
 */
package com.altetro.live.channels.json;

import com.altetro.jlibs.log.JLog;
import com.altetro.live.channels.Util.ChannelUtil;
import com.altetro.live.channels.data.ProgramData;

public class LetvProgramListEntry {
  private static final String TAG = LetvProgramListEntry.class.getSimpleName();
  public class WaterMark {
    public Live playback;
    public Live live;
  }

  public class Live {
    public String percentage;
    public String tv;
    public String hiddenDuration;
    public String displayDuration;
  }

  public WaterMark waterMark;

  public long beginTimeMs;
  public long endTimeMs;
  public long durationMs;


  /**
   * Gson uses this no-argument constructor when one exists, so string fields absent from the JSON
   * stay "" rather than null.
   */
  public LetvProgramListEntry() {
    id = "";
    section_id = "";
    playTime = "";
    endTime = "";
    duration = "";
    title = "";
    programType = "";

    name = "";
    play_time = "";
    program_object_id = "";
    type = "";
    preview = "";
    viewPic = "";
  }

  public ProgramData toData() {
    // durationMs and the watermark data are not carried into the ProgramData.
    ProgramData data = new ProgramData();
    data.title = title;
    data.setBeginTimeMs(beginTimeMs);
    data.setEndTimeMs(endTimeMs);
    data.setViewPic(viewPic);
    return data;
  }

  private boolean isEmpty(String str) {
    return str == null || str.isEmpty();
  }

  /**
   * Prefers playTime, then play_time, else "". For example, playTime "" with play_time set returns
   * play_time.
   */
  public String getPlayTime() {
    if (!isEmpty(playTime))
      return playTime;

    if (!isEmpty(play_time))
      return play_time;

    return "";
  }

  /**
   * Converts play time, end time and duration to milliseconds.
   */
  public void updateTimeInMs() {
    beginTimeMs = ChannelUtil.parseTime(getPlayTime(), "beginTime");
    endTimeMs = ChannelUtil.parseTime(endTime, "endTime");
    try {
      // duration is read as whole seconds, so "90" gives 90000. A non-numeric or empty value is
      // logged and leaves durationMs unchanged, 0 on a fresh entry.
      durationMs = 1000 * Long.parseLong(duration);
    } catch (NumberFormatException e) {
      JLog.d(TAG, "Invalid duration String: " + duration);
    }
  }

  @Override
  public String toString() {
    return "name" + name + ", title: " + title + ", playTime: " + playTime
        + ", beginTimeMs: " + beginTimeMs + ", duration: " + duration
        + ", durationMs: " + durationMs + ", preview: " + preview
        + ", viewPic: " + viewPic;
  }

  public String id;
  public String section_id;
  public String playTime;
  public String play_time;
  public String endTime;
  public String duration;
  public String title;
  public String programType;
  public String type;
  public String viewPic;

  public String name;
  public String program_object_id;
  public String preview;


}
