/*
 * Groups a channel record with its stream entries from one channel-list row. clone copies the
 * channel and each stream entry into a new list, so the copy's list can change without touching
 * the original's.
 */
package com.altetro.live.channels.json;

import java.util.ArrayList;
import java.util.List;

public class ChannelListItem implements Cloneable {
  private static final String TAG = ChannelListItem.class.getSimpleName();
  public ChannelEntry channel;
  public List<StreamEntry> stream;
  public String streamUrl = "";

  @Override
  public String toString() {
    StringBuilder str = new StringBuilder("{\r\n");
    for (StreamEntry s : stream) {
      str.append("\t\t" + s + "\r\n");
    }
    str.append("\t}\r\n");
    return String.format("[%s]", this.getClass().getSimpleName())
        + "{\r\n\tchannel: " + channel + "\r\n\t, stream: " + str + "}";
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    ChannelListItem item = new ChannelListItem();

    item.channel = (ChannelEntry) channel.clone();

    item.stream = new ArrayList<StreamEntry>();
    for (StreamEntry i : stream) {
      // StreamEntry.clone is shallow, so each copied entry still shares its platform object with
      // the original.
      item.stream.add((StreamEntry) i.clone());
    }

    item.streamUrl = new String(streamUrl);

    return item;
  }
}
