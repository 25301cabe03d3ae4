/*
 * Supplies the weather service host name used by the web API.
 */
package com.renmetor.weather.webapi;

public interface ApiConfig {
    String weatherHost();
}
