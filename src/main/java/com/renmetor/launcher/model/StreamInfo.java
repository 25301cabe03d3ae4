package com.renmetor.launcher.model;

import android.text.TextUtils;

/**
 * Stream fields with the platform values tv, pc and phone flattened in. Every field starts empty.
 */
public class StreamInfo implements Comparable<Object> {
	public String id = "";
	public String rate = "";
	public String rate_type = "";
	/** 该清晰度的英文名 */
	public String stream_name = "";
	public String shield = "";
	public String tv = "";
	public String pc = "";
	public String phone = "";
	public String channelEname = "";
	public String channel_id = "";
	/** 该清晰度的中文名 */
	public String rate_name = "";

	@Override
	public int compareTo(Object another) {
		if (another instanceof StreamInfo) {
			StreamInfo streamInfoTemp = (StreamInfo) another;
			// 如果码率都存在，则按码率判断清晰度排序
			if (!TextUtils.isEmpty(rate)
					&& !TextUtils.isEmpty(streamInfoTemp.rate)) {

				try {
					int thisRate = Integer.parseInt(rate);
					int otherRate = Integer.parseInt(streamInfoTemp.rate);

					// Equal rates give 0. Example: this "1300" against other "800" gives 1,
					// so an ascending sort puts 800 first. Empty or non-numeric rates, or a
					// non-StreamInfo argument, give 0.
					return (thisRate > otherRate) ? 1 : ((thisRate < otherRate) ? -1 : 0);
				} catch (Exception e) {
				}

			}

		}
		return 0;
	}

}
