package com.renmetor.launcher.model;

import android.text.TextUtils;

public class StreamBean implements Comparable<Object> {
	public String rate = "";
	public String rate_type = "";
	/** 该清晰度的英文名 */
	public String stream_name = "";
	public String shield = "";
	public StreamPlatForm platform;

	@Override
	public int compareTo(Object another) {
		if (another instanceof StreamBean) {
			StreamBean streamBeanTemp = (StreamBean) another;
			// 按码率判断清晰度排序
			int thisRate = parseRate(rate);
			int otherRate = parseRate(streamBeanTemp.rate);

			// Equal rates give 0. Example: this "1300" against other "800" gives 1,
			// so an ascending sort puts 800 first. Empty or non-numeric rates sort
			// before numeric ones; an argument of another type gives 0.
			return (thisRate < otherRate) ? -1 : ((thisRate == otherRate) ? 0 : 1);
		}
		return 0;
	}

	private static int parseRate(String r) {
		if (TextUtils.isEmpty(r)) {
			return Integer.MIN_VALUE;
		}
		try {
			return Integer.parseInt(r);
		} catch (Exception e) {
			return Integer.MIN_VALUE;
		}
	}

	/**
	 * Per-platform values, all empty by default. The owner is fixed at construction.
	 */
	public static class StreamPlatForm {
		public String tv = "";
		public String pc = "";
		public String phone = "";
		final StreamBean streamBean;

		public StreamPlatForm(StreamBean streamBean) {
			this.streamBean = streamBean;
		}
	}
}
