/*
 * Describes the channel-list query: the endpoint in apiUrl and the form pairs for it.
 */
package com.letv.channels.v0;

import com.altetro.jlibs.comm.BaseReq;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ChannelsV0ListReq extends BaseReq {
    public static String apiUrl = "http://api.hdtv.letv.com/iptv/api/live/playlist/channellist";

    public String sourceId;

    @Override
    public List<NameValuePair> genForm() {
        // Adds sourceId and a fixed clientId after whatever the base form holds; sourceId may
        // carry several comma-separated values, as in "2,5,7" from the client.
        List<NameValuePair> nvPairs = super.genForm();
        nvPairs.add(new BasicNameValuePair("sourceId", sourceId));
        nvPairs.add(new BasicNameValuePair("clientId", "1014"));
        return nvPairs;
    }

    @Override
    public String toString() {
        return String.format("sourceId: %s", sourceId);
    }

    public ChannelsV0ListReq(String sourceId) {
        this.sourceId = sourceId;
    }
}
