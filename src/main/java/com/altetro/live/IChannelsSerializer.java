/*
 * Declares no methods, so it serves only as a type for implementers to carry.
 */
package com.altetro.live;

public interface IChannelsSerializer {
}
