/*
 * Release configuration that returns a fixed weather host name string.
 */
package com.renmetor.weather.webapi;

public class ReleaseApi implements ApiConfig {

    @Override
    public String weatherHost() {
        return "api.weather.example";
    }

}
