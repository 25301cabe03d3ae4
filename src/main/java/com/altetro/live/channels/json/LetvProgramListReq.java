/*
 * Builds the form for a program-list query, adding the date in DateUtil's format when one is set.
 */
package com.altetro.live.channels.json;

import com.altetro.jlibs.comm.BaseReq;
import com.altetro.jlibs.utils.DateUtil;

import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * to query programs of a date.
 */
public class LetvProgramListReq extends BaseReq {
  public Date date;

  @Override
  public List<NameValuePair> genForm() {
    List<NameValuePair> nvPairs = super.genForm();
    // With no date the form carries only the base request's fields.
    if (date != null) {
      nvPairs.add(new BasicNameValuePair("date", DateUtil.getLetvDate(date)));
    }
    return nvPairs;
  }

  @Override
  public String toString() {
    // The current-date fallback affects this text only, not the form.
    return String.format("date: %s", DateUtil
        .getLetvDate(date != null ? date : new Date()));
  }
  
  public LetvProgramListReq(Date date) {
    // The field starts null, so any non-null argument is stored and a null one leaves it null.
    if (date != null && !date.equals(this.date)) {
      this.date = date;
    }
  }
}
