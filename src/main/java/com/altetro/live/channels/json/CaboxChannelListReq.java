/*
 * Request form for the channel list: it starts from BaseReq's pairs and adds one aliasName pair
 * per alias, plus a fixed source value.
 */
package com.altetro.live.channels.json;

import com.altetro.jlibs.comm.BaseReq;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CaboxChannelListReq extends BaseReq {
    private List<String> aliasList;

    @Override
    public List<NameValuePair> genForm() {
        List<NameValuePair> nvPairs = super.genForm();
        // The key repeats for each alias, so ["a", "b"] adds aliasName=a and aliasName=b; a null
        // list throws NullPointerException.
        for (String name : aliasList) {
            nvPairs.add(new BasicNameValuePair("aliasName", name));
        }
        nvPairs.add(new BasicNameValuePair("source", Integer.toString(2)));
        return nvPairs;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    public CaboxChannelListReq(List<String> aliasList) {
        this.aliasList = aliasList;
    }
}
