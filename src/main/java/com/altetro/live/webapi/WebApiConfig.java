/*
 * Abstract, memberless base that the factory's three configuration classes extend.
 */
package com.altetro.live.webapi;

public abstract class WebApiConfig {
	
	protected WebApiConfig() {
	}

}
