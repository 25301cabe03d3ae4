/*
 * Event kinds that ChannelsManager.notifyEventEnd passes to each listener's onEnd to say which
 * channel or program request finished.
 */
package com.altetro.live;

public class ChannelsConst {
    public enum Event {
        LOAD_CHANNELS,
        REQUEST_CHANNELS,
        REQUEST_LETV_CURRENT_PROGRAMS,
        REQUEST_CABOX_CHANNEL_IDS,
        REQUEST_CABOX_CURRENT_PROGRAMS,
        REQUEST_CABOX_PROGRAM_LIST,
        REQUEST_LETV_PROGRAM_LIST,
    }
}
