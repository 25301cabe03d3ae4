/*
 * Supplies a fixed staging host name for the hdtv API.
 */
package com.renmetor.launcher.webapi;

public class VmotersApi implements ApiConfig {
	@Override
	public String hdtvHost() {
		return "api.hdtv.staging.example";
	}
}
