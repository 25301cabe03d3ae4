/*
 * One user-defined channel, a title and its stream URLs, which toData turns into a CustomChannel
 * holding one StreamData per URL.
 */
package com.altetro.live.channels.json;

import com.altetro.live.channels.data.CustomChannel;
import com.altetro.live.channels.stream.StreamData;

import java.util.List;

public class CustomChannelListEntry {
  public String title;
  public List<String> streamList;

  @Override
  public String toString() {
    return "title: " + title + streamsToString();
  }

  private String streamsToString() {
    StringBuilder sb = new StringBuilder("streams: ");
    for (String stream : streamList) {
      sb.append("\r\n" + stream);
    }
    return sb.toString();
  }

  public CustomChannel toData() {
    CustomChannel cc = new CustomChannel(title);
    // A null streamList yields a channel with no streams; rate_type "1111" is the same code
    // ChannelEntry.toData checks for custom channels.
    if (streamList != null) {
      for (String url : streamList) {
        StreamData stream = new StreamData();
        stream.tv = url;
        stream.rate_type = "1111";
        cc.add(stream);
      }
    }
    return cc;
  }
}
