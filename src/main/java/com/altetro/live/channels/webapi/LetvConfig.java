/*
 * Supplies the Letv endpoint set: channel list, whole-day playbill, and the current-program and
 * batch program-list addresses, filling both abstract methods and the two null defaults of
 * WebApiConfig.
 */
package com.altetro.live.channels.webapi;

public class LetvConfig extends WebApiConfig {

    public String channelListUrl() {
        return "http://api.hdtv.tvvendor.example/iptv/api/live/playlist/channellist";
    }

    public String letvProgramListUrl() {
        return "http://api.live.tvvendor.example/v1/playbill/wholeday/1014/";
    }

    public String currentProgramUrl() {
        return "http://interact.scloud.tvvendor.example/api/v1/InteractProgram/currentProgram";
    }

    public String programListUrl() {
        return "http://interact.scloud.tvvendor.example/api/v1/InteractProgram/tvBatchProgramList";
    }
}
