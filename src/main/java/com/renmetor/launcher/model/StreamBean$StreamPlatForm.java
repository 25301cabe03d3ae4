package com.renmetor.launcher.model;

/**
 * Per-platform values, all empty by default. The owner is fixed at construction.
 */
public class StreamBean$StreamPlatForm {
	public String tv = "";
	public String pc = "";
	public String phone = "";
	final StreamBean streamBean;

	public StreamBean$StreamPlatForm(StreamBean streamBean) {
		this.streamBean = streamBean;
	}
}
