/*
 * One stream variant of a channel with its per-device URLs. toData turns it into a StreamData only
 * when it has a tv URL and its rate is not "350".
 */
package com.altetro.live.channels.json;

import com.altetro.jlibs.utils.TextUtils;
import com.altetro.live.channels.stream.StreamData;

public class StreamEntry implements Cloneable {
  public class PlatForm {
    public String pc;
    public String tv;
    public String phone;

    @Override
    protected Object clone() throws CloneNotSupportedException {
      return super.clone();
    }
  }

  /**
   * These "" defaults remain when the JSON omits a key, since Gson runs the implicit no-argument
   * constructor.
   */
  public String rate = "";
  public String rate_type = "";
  public String rate_name = "";
  public String clientProducts = "";
  public String stream_name = "";
  public String shield = "";

  public PlatForm platform;

  @Override
  public String toString() {
    return String.format("[%s]", this.getClass().getSimpleName())
        + "{rateName: " + rate_name + ", rateType: " + rate_type
        + ", tv: " + platform.tv + "}";
  }

  /**
   * The copy shares the same platform object with the original.
   */
  @Override
  protected Object clone() throws CloneNotSupportedException {
    return super.clone();
  }

  public StreamData toData() {
    StreamData data;
    // Returns null when rate is "350" or platform.tv is empty; rate_name and clientProducts are
    // not copied into StreamData.
    if (!"350".equals(rate) && !TextUtils.isEmpty(platform.tv)) {
      data = new StreamData();
      data.rate = rate;
      data.rate_type = rate_type;
      data.stream_name = stream_name;
      data.shield = shield;
      data.tv = platform.tv;
      data.phone = platform.phone;
      data.pc = platform.pc;
    } else {
      data = null;
    }

    return data;
  }
}
