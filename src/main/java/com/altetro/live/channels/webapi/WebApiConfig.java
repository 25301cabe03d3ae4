/*
 * Base of every endpoint set: channelListUrl and letvProgramListUrl return null unless overridden,
 * letvCurrentPrograms gives one shared address, and the two program URLs are abstract.
 */
package com.altetro.live.channels.webapi;

/**
 * Info: WebAPI配置
 */
public abstract class WebApiConfig {

    public String channelListUrl() {
        return null;
    }

    public String letvProgramListUrl() {
        return null;
    }

    public String letvCurrentPrograms() {
        return "http://api.live.tvvendor.example/v1/playbill/all";
    }

    public abstract String currentProgramUrl();

    public abstract String programListUrl();
}
