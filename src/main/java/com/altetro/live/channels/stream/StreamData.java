package com.altetro.live.channels.stream;

import com.altetro.jlibs.utils.TextUtils;

import java.io.Serializable;

/**
 * Info: 数据流信息
 */
public class StreamData implements Serializable, Comparable<StreamData> {

    // 比特率
    public String rate = "";
    public String rate_type = "";
    public String rate_name = "";
    public String stream_name = "";
    public String shield = "";
    public String tv = "";
    public String pc = "";
    public String phone = "";
    // ID
    public String id = "";
    // 频道英文名
    public String ename = "";
    /**
     * Unlike the String fields, which start as "", this stays null until it is set.
     */
    public Integer channelId;

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append("{[流]");
        builder.append(String.format("RATE{%4s, %s, %10s}", rate, rate_name, rate_type));

        builder.append(", tv: ").append(tv);

        builder.append("}");

        return builder.toString();
    }

    @Override
    public int compareTo(StreamData another) {
        // A null argument, an empty rate on either side or a non-numeric rate makes the two
        // compare equal (0).
        if ((another instanceof StreamData) && !TextUtils.isEmpty(this.rate) && !TextUtils.isEmpty(another.rate)) {
            try {
                int rate = Integer.parseInt(this.rate);
                int rate1 = Integer.parseInt(another.rate);
                // Equal rates give 1, never 0; e.g. "800" against "800" returns 1.
                return rate >= rate1 ? 1 : -1;
            } catch (Exception ignored) {
            }
        }
        return 0;
    }

    public boolean hasTV() {
        return !TextUtils.isEmpty(tv);
    }

}
