/*
 * Request form for one channel's program list: it adds tvId, a date formatted by
 * DateUtil.getCaboxDate when one is set, and a fixed source value.
 */
package com.altetro.live.channels.json;

import com.altetro.jlibs.comm.BaseReq;
import com.altetro.jlibs.utils.DateUtil;

import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CaboxProgramListReq extends BaseReq {
    private int tvId;
    private Date date;

    /**
     * The id is unboxed into an int here, so a null id throws NullPointerException.
     */
    public CaboxProgramListReq(Integer id, Date date) {
        this.tvId = id;
        this.date = date;
    }

    @Override
    public List<NameValuePair> genForm() {
        List<NameValuePair> nvPairs = super.genForm();
        nvPairs.add(new BasicNameValuePair("tvId", Integer.toString(tvId)));

        // A null date leaves out the date pair entirely.
        if (date != null) {
            nvPairs.add(new BasicNameValuePair("date", DateUtil.getCaboxDate(date)));
        }
        nvPairs.add(new BasicNameValuePair("source", Integer.toString(2)));
        return nvPairs;
    }

    @Override
    public String toString() {
        return super.toString();
    }

}
