/*
 * Flat stream record with empty-string defaults, ordered ascending by its numeric rate.
 */
package com.renmetor.launcher.model;

import android.text.TextUtils;

public class ChannelStreamMode  implements Comparable<Object>{
	public String id = "";
	public String rate = "";
	public String rate_type = "";
	public String stream_name = "";
	public String shield = "";
	public String tv = "";
	public String pc = "";
	public String phone = "";
	public String channelEname = "";
	public String channel_id = "";
    public String rate_name = "";

	public ChannelStreamMode() {
	}

	@Override
	public int compareTo(Object another) {
		// Non-ChannelStreamMode arguments or an empty rate on either side compare as equal, so a
		// stable sort such as Collections.sort keeps them in their original order.
		if (another instanceof ChannelStreamMode) {
			ChannelStreamMode otherMode = (ChannelStreamMode) another;
			if (!TextUtils.isEmpty(rate) && !TextUtils.isEmpty(otherMode.rate)) {
				// For example, rates "720" and "1080" give a negative result, while "720" against
				// "hd" throws NumberFormatException and returns 0.
				try {
					// ascending by numeric rate
					return Integer.compare(Integer.parseInt(rate), Integer.parseInt(otherMode.rate));
				} catch (Exception e) {
					return 0;
				}
			}
		}
		return 0;
	}
}
