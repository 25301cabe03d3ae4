/*
 * Form request for app icons that sends the base request's name-value pairs plus one resolution
 * field, fixed when the request is constructed.
 */
package com.renmetor.launcher.webapi;

import com.altetro.jlibs.comm.BaseReq;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AppIconsReq extends BaseReq {

	@Override
	public List<NameValuePair> genForm() {
		// Starts from the base class's pairs so its common fields are kept, then appends
		// resolution after them.
		List<NameValuePair> nvPairs = super.genForm();
		nvPairs.add(new BasicNameValuePair("resolution", resolution));
		return nvPairs;
	}

	private final String resolution;

	public AppIconsReq(String resolution) {
		this.resolution = resolution;
	}
}
