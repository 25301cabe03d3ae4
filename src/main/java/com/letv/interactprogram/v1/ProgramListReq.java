/*
 * Request parameters for the batch program-list call: the base alias and source parameters plus an
 * optional date, with the endpoint URL kept in a static field.
 */
package com.letv.interactprogram.v1;

import com.altetro.jlibs.utils.DateUtil;

import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ProgramListReq extends InteractProgramReq {
    protected Date date;

    /**
     * Public and mutable; the client reads it when it builds the session.
     */
    public static String apiUrl = "http://interact.tvcloud.example/api/v1/InteractProgram/tvBatchProgramList";
    @Override
    public List<NameValuePair> genForm() {
        List<NameValuePair> nvPairs = super.genForm();
        // A null date omits the parameter; otherwise DateUtil.getCaboxDate supplies its text.
        if (date != null) {
            nvPairs.add(new BasicNameValuePair("date", DateUtil.getCaboxDate(date)));
        }
        return nvPairs;
    }

    public ProgramListReq(List<String> aliasNames, Date date) {
        super(aliasNames);
        this.date = date;
    }

    @Override public String toString() {
        return super.toString();
    }
}
