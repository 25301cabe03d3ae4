package com.altetro.live.channels.webapi;

/**
 * Info: WebApi工厂
 */
public class WebApiConfigFactory {

    public static WebApiConfig createConfig(Type type) {
        // Builds a new instance on each call; a null type throws NullPointerException from
        // type.equals.
        return type.equals(Type.Test) ? new TestConfig() : type.equals(Type.Letv) ? new LetvConfig() : type.equals(Type.Vmoters) ?
                new VmotersConfig() : null;
    }

    public enum Type {
        Test, Letv, Vmoters
    }
}
