/*
 * Holds one channel read from a custom channel list, which is a title plus stream URLs. toData
 * turns it into a CustomChannel with one stream per URL, and each URL goes in that stream's tv
 * field. A null URL list gives a channel with no streams.
 */
package com.altetro.live.custom;

import com.altetro.live.data.CustomChannel;
import com.altetro.live.data.StreamData;

import java.util.List;

public class CustomChannelListEntry {
    public String title;
    public List<String> streamList;

    @Override
    public String toString() {
        return "title: " + title
                + streamsToString();
    }

    private String streamsToString() {
        StringBuilder sb = new StringBuilder("streams: ");
        if (streamList != null) {
            for (String stream : streamList) {
                sb.append("\r\n" + stream);
            }
        }
        return sb.toString();
    }

    public CustomChannel toData() {
        CustomChannel cc = new CustomChannel(title);
        StreamData stream;
        if (streamList != null) {
            for (String url : streamList) {
                stream = new StreamData();
                stream.tv = url;
                // Every stream built here gets the same fixed rate_type. Its rate and rate_name
                // stay at the StreamData defaults, so CustomChannel.findStream, which ignores
                // rates, still works.
                stream.rate_type = "1111";
                cc.add(stream);
            }
        }
        return cc;
    }
}
