/*
 * Lets callers get the hdtv host name without knowing which implementation supplies it.
 */
package com.renmetor.launcher.webapi;

public interface ApiConfig {
	String hdtvHost();
}
