/*
 * Request form for the current programs of several channels: it adds one tvId pair per id to
 * BaseReq's pairs, plus a fixed source value.
 */
package com.altetro.live.channels.json;

import com.altetro.jlibs.comm.BaseReq;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CaboxCurrentProgramReq extends BaseReq {
    private List<Integer> tvId;

    @Override
    public List<NameValuePair> genForm() {
        List<NameValuePair> nvPairs = super.genForm();
        // Ids [5, 9] give tvId=5 and tvId=9; a null list or a null element throws
        // NullPointerException.
        for(Integer i : tvId) {
            nvPairs.add(new BasicNameValuePair("tvId", i.toString()));
        }
        nvPairs.add(new BasicNameValuePair("source", Integer.toString(2)));
        return nvPairs;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    public CaboxCurrentProgramReq(List<Integer> tvId) {
        this.tvId = tvId;
    }
}
