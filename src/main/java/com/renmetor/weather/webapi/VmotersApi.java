/*
 * Vmoters configuration; returns the same fixed host string as ReleaseApi.
 */
package com.renmetor.weather.webapi;

public class VmotersApi implements ApiConfig {

    @Override
    public String weatherHost() {
        return "api.weather.example";
    }

}
