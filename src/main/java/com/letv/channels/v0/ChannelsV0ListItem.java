/*
 * Pairs one channel with its stream entries as decoded from the channel list; clone builds a copy
 * whose channel and stream list are new objects.
 */
package com.letv.channels.v0;

import java.util.ArrayList;
import java.util.List;

public class ChannelsV0ListItem implements Cloneable {
    private static final String TAG = ChannelsV0ListItem.class.getSimpleName();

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
        return String.format("[%s]", getClass().getSimpleName())
                + "{\r\n\tchannel: " + channel
                + "\r\n\t, stream: " + str
                + "}";
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Channel, stream and streamUrl must all be non-null here. Each StreamEntry is cloned, but
        // its platform object is still shared with the original.
        ChannelsV0ListItem item = new ChannelsV0ListItem();
        item.channel = (ChannelEntry) channel.clone();
        item.stream = new ArrayList<>();
        for (StreamEntry i : stream) {
            item.stream.add((StreamEntry) i.clone());
        }
        item.streamUrl = new String(streamUrl);
        return item;
    }
}
