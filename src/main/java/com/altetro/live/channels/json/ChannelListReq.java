/*
 * Builds the form for the all-channels request by adding the source id and a client id to whatever
 * the base request form holds.
 */
package com.altetro.live.channels.json;

import com.altetro.jlibs.comm.BaseReq;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Request for getting all channels.
 */
public class ChannelListReq extends BaseReq {
  public String sourceId;

  @Override
  public List<NameValuePair> genForm() {
    List<NameValuePair> nvPairs = super.genForm();
    nvPairs.add(new BasicNameValuePair("sourceId", sourceId));
    // The client id is a fixed value and does not depend on any field of the request.
    nvPairs.add(new BasicNameValuePair("clientId", "1014"));
    return nvPairs;
  }

  @Override
  public String toString() {
    return String.format("sourceId: %s", sourceId);
  }

  public ChannelListReq(String sourceId) {
    this.sourceId = sourceId;
  }
}
