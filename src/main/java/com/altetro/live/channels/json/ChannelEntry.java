/*
 * Holds one channel record from a channel-list response and turns it into a typed channel object.
 * The response parser calls parseBeginTime right after parsing, which rewrites beginTime in place
 * and fills beginTimeMillis. toData, toString and isCaBox all branch on the same sourceId code.
 * Every field is public and is written directly by the parser or by callers.
 */
package com.altetro.live.channels.json;

import com.altetro.jlibs.utils.DateUtil;
import com.altetro.live.channels.data.CaboxChannelData;
import com.altetro.live.channels.data.ChannelData;
import com.altetro.live.channels.data.CustomChannel;
import com.altetro.live.channels.data.LetvChannelData;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ChannelEntry implements Serializable, Cloneable {
  private static final long serialVersionUID = -7622835197591599128L;
  /**
   * 频道ID
   */
  public Integer channelId;
  /**
   * 频道名称
   */
  public String channelName;
  public String epg_url;
  public int isRecommend;
  /**
   * 数字键
   */
  public String numericKeys;
  /**
   * 频道类型
   */
  public String type;
  public Integer tvId;
  public String historyId;
  public String favoriteId;
  public String romOnline;
  public String memory;
  /**
   * 频道英文名称
   */
  public String channel_ename;
  public String is4K;
  public String is3D;
  /**
   * 频道来源ID，2是CAbox
   */
  public String sourceId;
  /**
   * 频道分类
   */
  public String channelClass;
  /**
   * 开始时间
   */
  public String beginTime;
  /**
   * Millisecond form of beginTime; stays 0 unless parseBeginTime manages to parse beginTime.
   */
  public long beginTimeMillis;
  /**
   * 视频流
   */
  public String streamUrl;
  public String ch;
  public String cid;
  public String id;
  public String watermarkUrl;
  public boolean isInHistory;

  public ChannelEntry() {
    super();
  }

  public ChannelEntry(String channelName, String numericKeys,
      String streamUrl, String channel_ename) {
    super();
    this.channelName = channelName;
    this.numericKeys = numericKeys;
    this.streamUrl = streamUrl;
    this.channel_ename = channel_ename;
  }

  public void parseBeginTime() {
    if (beginTime == null || beginTime.trim().equals("")) {
      return;
    }

    // Replacing the 'T' separator with a space changes the stored beginTime itself, so toString
    // later shows the rewritten text; the parse pattern comes from DateUtil.
    if (beginTime.contains("T")) {
      beginTime = beginTime.replace("T", " ");
    }

    SimpleDateFormat sdf = DateUtil.getCommonSimpleDateFormat();
    // A ParseException is swallowed, which leaves beginTimeMillis at its previous value, 0 for a
    // fresh entry.
    try {
      Date date = sdf.parse(beginTime);
      Calendar cal = DateUtil.getCommonCalendar();
      cal.setTime(date);
      beginTimeMillis = cal.getTimeInMillis();
    } catch (ParseException e) {
    }
  }

  @Override
  public String toString() {
    String id;
    // Entries with sourceId "2" report tvId as their id and all others report channelId; a null id
    // prints as "null".
    if (isCaBox()) {
      id = "" + tvId;
    } else {
      id = "" + channelId;
    }
    return "[" + this.getClass().getSimpleName() + "]{id: " + id
        + ", ename: " + channel_ename + ", name: " + channelName
        + ", sourceId: " + sourceId + ", beginTime: " + beginTime
        + ", streamUrl: " + streamUrl + "}";
  }

  public ChannelData toData() {
    ChannelData c = null;

    // Each sourceId code maps to one data class. Any other code, including null, leaves c null, so
    // callers must check the result.
    if ("2".equals(sourceId)) {// caBox
      c = new CaboxChannelData(channel_ename, channelName);
    } else if ("7".equals(sourceId) || "5".equals(sourceId)) { // letv
      c = new LetvChannelData(channelId, channel_ename, channelName,
          watermarkUrl);
    } else if ("1111".equals(sourceId)) {
      c = new CustomChannel(channelName, streamUrl);
    }

    return c;
  }

  public boolean isCaBox() {
    return sourceId != null && sourceId.equals("2");
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }
}
