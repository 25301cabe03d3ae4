/*
 * Declares no methods, so it can be used only as a type.
 */
package com.altetro.live.channels;

public interface IChannelsSerializer {
}
