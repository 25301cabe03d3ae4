/*
 * Pairs an API base URL with an optional request and builds the full URL by appending the
 * request's query string. The constructor always sets method to "GET".
 */
package com.altetro.jlibs.comm;

import java.io.UnsupportedEncodingException;

public class BaseSession {
	public String api, method;
	public BaseReq request;
	
	public BaseSession(String api, BaseReq request) {
		this.api = api;
		this.method = "GET";
		this.request = request;
	}
	
	public String queryURL() {
		return request != null ? (api + request.genQuery()) : api;
	}

	public String queryEncodedURL() {
		if (request != null) {
			try {
				return api + request.genEncodedQuery();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return api;
	}
	
	/**
	 * Does nothing here.
	 */
	public void sign() {
		
	}
}
