package com.renmetor.launcher.model;

import android.text.TextUtils;

public class StreamBean implements Comparable<Object> {
	public String rate = "";
	public String rate_type = "";
	/** 该清晰度的英文名 */
	public String stream_name = "";
	public String shield = "";
	public StreamBean$StreamPlatForm platform;

	@Override
	public int compareTo(Object another) {
		if (another instanceof StreamBean) {
			StreamBean streamBeanTemp = (StreamBean) another;
			// 如果码率都存在，则按码率判断清晰度排序
			if (!TextUtils.isEmpty(rate)
					&& !TextUtils.isEmpty(streamBeanTemp.rate)) {

				try {
					int rateI = Integer.parseInt(rate);
					int rateIndexI = Integer.parseInt(streamBeanTemp.rate);

					// Equal rates also give 1. Example: this "1300" against other "800" gives 1,
					// so an ascending sort puts 800 first. Empty or non-numeric rates, or an
					// argument of another type, give 0.
					return (rateIndexI <= rateI) ? 1 : -1;
				} catch (Exception e) {
				}
			}
		}
		return 0;
	}

}
