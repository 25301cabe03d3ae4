/*
 * Supplies the test endpoint set: the channel list and whole-day playbill addresses match
 * LetvConfig, while currentProgramUrl and programListUrl point to a separate test host.
 */
package com.altetro.live.channels.webapi;

/**
 * Info: 测试服
 */
public class TestConfig extends WebApiConfig {

    public String channelListUrl() {
        return "http://api.hdtv.tvvendor.example/iptv/api/live/playlist/channellist";
    }

    public String letvProgramListUrl() {
        return "http://api.live.tvvendor.example/v1/playbill/wholeday/1014/";
    }

    public String currentProgramUrl() {
        return "http://test.tvapi.tvvendor.example/api/v1/InteractProgram/currentProgram";
    }

    public String programListUrl() {
        return "http://test.tvapi.tvvendor.example/api/v1/InteractProgram/tvBatchProgramList";
    }

}
