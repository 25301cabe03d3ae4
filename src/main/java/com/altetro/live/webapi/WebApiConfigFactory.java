/*
 * Maps each Type value to a new instance of its matching configuration subclass, one per call.
 */
package com.altetro.live.webapi;

public class WebApiConfigFactory {
	
	public enum Type {
		Test,
		Letv,
		Vmoters
	}
	
	public static WebApiConfig createConfig(Type type) {
		return type.equals(Type.Test) ? new TestConfig() :
			(type.equals(Type.Letv) ? new LetvConfig() :
				(type.equals(Type.Vmoters) ? new VmotersConfig() : null
				)
			);
	}

}
