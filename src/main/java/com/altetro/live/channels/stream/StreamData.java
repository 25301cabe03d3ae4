/*
 * Holds one stream's rate and per-device fields as serializable public strings that default to "",
 * orders streams by rate read as an integer, and prints a short summary of the rate fields and tv.
 */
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
     * The only field with no default, so it stays null until set.
     */
    public Integer channelId;

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append("{[流]");
        // %4s and %10s pad rate and rate_type to at least 4 and 10 characters but never cut longer
        // values.
        builder.append(String.format("RATE{%4s, %s, %10s}", rate, rate_name, rate_type));

        builder.append(", tv: ").append(tv);

        builder.append("}");

        return builder.toString();
    }

    @Override
    public int compareTo(StreamData another) {
        // A null argument compares equal (0). An empty or non-numeric rate sorts before any
        // number, and two such rates, like two equal rates, compare equal.
        if (another instanceof StreamData) {
            long rate = rateKey(this.rate);
            long rate1 = rateKey(another.rate);
            // Comparing directly rather than subtracting matters, since subtracting with
            // Long.MIN_VALUE on one side would overflow.
            return rate < rate1 ? -1 : (rate == rate1 ? 0 : 1);
        }
        return 0;
    }

    /**
     * Widens the parsed int to long; "800" gives 800, while "1.5" or "3000000000" fails to parse
     * and maps to Long.MIN_VALUE.
     */
    private static long rateKey(String rate) {
        if (TextUtils.isEmpty(rate)) {
            return Long.MIN_VALUE;
        }
        try {
            return Integer.parseInt(rate);
        } catch (Exception ignored) {
            return Long.MIN_VALUE;
        }
    }

    /**
     * tv starts as "", so this is false until tv is set.
     */
    public boolean hasTV() {
        return !TextUtils.isEmpty(tv);
    }

}
