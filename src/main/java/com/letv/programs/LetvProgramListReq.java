/*
 * Request parameters for the day-schedule call; a date field is added only when a date was given.
 */
package com.letv.programs;

import com.altetro.jlibs.comm.BaseReq;
import com.altetro.jlibs.utils.DateUtil;

import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LetvProgramListReq extends BaseReq{
    public static String apiUrl = "http://api.live.letv.com/v1/playbill/wholeday/1014/";

    public Date date;

    @Override
    public List<NameValuePair> genForm(){
        List<NameValuePair> nvPairs = super.genForm();
        if(date!=null)
            nvPairs.add(new BasicNameValuePair("date", DateUtil.getLetvDate(date)));

        return nvPairs;
    }

    @Override
    public String toString(){
        // Falls back to the current date for display only; genForm leaves out the date when none
        // is set.
        return String.format("date: %s", DateUtil.getLetvDate(date!=null?date:new Date()));
    }

    public LetvProgramListReq(Date date) {
        // this.date is still null at this point, so any non-null argument is stored, and null
        // leaves the field null.
        if(date!=null&&!date.equals(this.date))
            this.date = date;
    }
}
