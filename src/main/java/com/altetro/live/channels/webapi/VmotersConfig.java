/*
 * Supplies the Vmoters channel list and whole-day playbill addresses, on a host separate from the
 * other configs.
 */
package com.altetro.live.channels.webapi;

public class VmotersConfig extends WebApiConfig {

    public String channelListUrl() {
        return "http://api.hdtv.partnerco.example/iptv/api/live/playlist/channellist";
    }

    public String letvProgramListUrl() {
        return "http://api.live.partnerco.example/v1/playbill/wholeday/1014/";
    }


    /**
     * Returns null, as programListUrl does, so callers must handle null.
     */
    public String currentProgramUrl() {
        return null;
    }

    public String programListUrl() {
        return null;
    }
}
