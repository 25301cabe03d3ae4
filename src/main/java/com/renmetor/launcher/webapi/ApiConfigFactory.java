/*
 * Lazily builds one ApiConfig and caches it in a static field; getInstance only ever requests the
 * Release type, so it always yields a ReleaseApi.
 */
package com.renmetor.launcher.webapi;

public class ApiConfigFactory {

	static ApiConfig config;

	public static enum Type {
		Vmoters, Release
	}

	private static ApiConfig createConfig(Type type) {
		return type.equals(Type.Vmoters) ? new VmotersApi() : type
				.equals(Type.Release) ? new ReleaseApi() : null;
	}

	public static ApiConfig getInstance() {
		if (config == null) {
			config = createConfig(Type.Release);
		}
		return config;
	}

}
