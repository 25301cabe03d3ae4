/*
 * Holds the previous, current and next program for one channel id, plus any per-channel error
 * message, as one row of the current-programs response.
 */
package com.altetro.live.channels.json;

/**
 * json model of:
 * {"channelId", "pre", "cur", "next", "errMsg"}
 */
public class LetvCurrentProgramsItem {
  private static final String TAG = LetvCurrentProgramsItem.class
      .getSimpleName();

  public Integer channelId;
  public LetvCurrentProgram pre;
  public LetvCurrentProgram cur;
  public LetvCurrentProgram next;
  public String errMsg;

  @Override
  public String toString() {
    return "{\r\n\tid: " + channelId + "\r\n\tpre: " + pre
        + "\r\n\tcur: " + cur + "\r\n\tnext: " + next
        + "\r\n\terr: " + errMsg + "\r\n}";
  }
}
