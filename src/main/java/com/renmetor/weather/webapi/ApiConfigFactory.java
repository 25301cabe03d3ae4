/*
 * Holds one shared ApiConfig, created lazily on the first getInstance call.
 */
package com.renmetor.weather.webapi;

public class ApiConfigFactory {

    static ApiConfig config;

    public enum Type {
        Vmoters, Release
    }

    private static ApiConfig createConfig(Type t) {
        if (t.equals(Type.Vmoters)) {
            return new VmotersApi();
        } else if (t.equals(Type.Release)) {
            return new ReleaseApi();
        } else {
            return null;
        }

    }

    public static ApiConfig getInstance() {
        if (config == null) {
            // getInstance always builds the Release configuration; later calls return the same
            // object.
            config = createConfig(Type.Release);
        }
        return config;
    }

}
