/*
 * Single callback receiving the finished Event and an untyped parameter.
 */
package com.altetro.live.channels;

public interface IChannelsListener {
    void onEnd(IChannelsClient.Event event, Object param);
}
