/*
 * Single callback receiving a ChannelsConst.Event and an untyped tag object.
 */
package com.altetro.live;

public interface IChannelsListener {
    void onEnd(ChannelsConst.Event event, Object tag);
}
