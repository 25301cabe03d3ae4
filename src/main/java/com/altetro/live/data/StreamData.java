/*
 * One playable stream of a channel. It holds a rate string with its display name and type, URLs
 * for several kinds of client, and ids. tv is the URL that hasTV checks and that custom channels
 * fill. Streams sort by numeric rate through rateKey.
 */
package com.altetro.live.data;

import com.altetro.jlibs.utils.TextUtils;

import java.io.Serializable;

public class StreamData implements Serializable,Comparable<StreamData> {
    public String rate = "";
    public String rate_type = "";
    public String rate_name = "";
    public String stream_name = "";
    public String shield = "";
    public String tv = "";
    public String pc = "";
    public String phone = "";
    public Integer channelId;
    public String id = "";
    public String ename = "";

    @Override
    public String toString() {
        return "{" +
                "[流]" +
                String.format("RATE{%4s, %s, %10s}",rate, rate_name, rate_type) +
                ", tv: " + tv +
                "}";
    }

	/**
	 * Orders by numeric rate. Equal rates give 0. An empty or unparseable rate sorts before any
	 * number, and two such rates compare as equal.
	 */
	@Override
	public int compareTo(StreamData another) {
		int res = 0;
		// A null argument fails this test and compares as 0.
		if(another instanceof StreamData) {
			long a = rateKey(rate), b = rateKey(another.rate);
			res = a < b ? -1 : (a == b ? 0 : 1);
		}
		return res;
	}

	/**
	 * Parses with Integer.parseInt and widens the result to long, so Long.MIN_VALUE can mark a
	 * missing or unparseable rate below every real one. Examples: "800" gives 800, while "" and
	 * "abc" both give Long.MIN_VALUE.
	 */
	private static long rateKey(String r) {
		if (TextUtils.isEmpty(r)) return Long.MIN_VALUE;
		try {
			return Integer.parseInt(r);
		} catch (Exception e) {
			return Long.MIN_VALUE;
		}
	}

    public boolean hasTV() {
        return !TextUtils.isEmpty(tv);

    }
}
