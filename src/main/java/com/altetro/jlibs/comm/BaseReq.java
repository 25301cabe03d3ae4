/*
 * Base request whose parameters come from genForm. genQuery and genEncodedQuery pass them to
 * HttpUtil to form a query string. In this base class the form is empty, so both return "".
 */
package com.altetro.jlibs.comm;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class BaseReq {

	/**
	 * getHeaders returns this list itself, so callers add headers to it directly.
	 */
	List<NameValuePair> headers = new ArrayList<NameValuePair>();
	
	/**
	 * A fresh empty list on each call, meaning no parameters.
	 */
	public List<NameValuePair> genForm() {
		return new ArrayList<NameValuePair>();
	}
	
	public List<NameValuePair> getHeaders() {
		return headers;
	}
	
	public String genQuery() {
		List<NameValuePair> nvPairs = genForm();
		return HttpUtil.genQuery(nvPairs);
	}

	public String genEncodedQuery() throws UnsupportedEncodingException {
		List<NameValuePair> nvPairs = genForm();
		return HttpUtil.genEncodedQuery(nvPairs);
	}
}
