/*
 * Builds the query parameters for a search request: the keyword, page size and device MAC vary per
 * call, and everything else is constant.
 */
package com.altetro.video.search;

import com.altetro.jlibs.comm.BaseReq;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SearchReq extends BaseReq {

	int pageSize;
	String keyword;
	private final String mac;

	public SearchReq(String keyword, int pageSize, String mac) {
		super();
		this.pageSize = pageSize;
		this.keyword = keyword;
		this.mac = mac;
	}

	@Override
	public List<NameValuePair> genForm() {
		// The search parameters are appended after whatever BaseReq contributes.
		List<NameValuePair> nvPairs = super.genForm();

		nvPairs.add(new BasicNameValuePair("dt", "1,2,3"));
		nvPairs.add(new BasicNameValuePair("pn", "1"));
		// pageSize is sent as a decimal string, so 20 becomes "20"; no range check is applied.
		nvPairs.add(new BasicNameValuePair("ps", Integer.toString(pageSize)));
		nvPairs.add(new BasicNameValuePair("or", "3"));
		nvPairs.add(new BasicNameValuePair("wd", keyword));
		nvPairs.add(new BasicNameValuePair("ph", "420007"));
		nvPairs.add(new BasicNameValuePair("from", "tv_03"));
		nvPairs.add(new BasicNameValuePair("ver", "custom"));
		nvPairs.add(new BasicNameValuePair("mix", "1"));
		nvPairs.add(new BasicNameValuePair("hl", "0"));
		// The same mac value is sent under both userFlag and lc.
		nvPairs.add(new BasicNameValuePair("userFlag", mac));
		nvPairs.add(new BasicNameValuePair("lc", mac));
		// session, uid and ua are always sent, but with empty values.
		nvPairs.add(new BasicNameValuePair("session", ""));
		nvPairs.add(new BasicNameValuePair("uid", ""));
		nvPairs.add(new BasicNameValuePair("os", "android"));
		nvPairs.add(new BasicNameValuePair("ua", ""));

		return nvPairs;
	}

}
