/*
 * Supplies a fixed host name for the release hdtv API.
 */
package com.renmetor.launcher.webapi;

public class ReleaseApi implements ApiConfig {
	@Override
	public String hdtvHost() {
		return "api.hdtv.release.example";
	}
}
