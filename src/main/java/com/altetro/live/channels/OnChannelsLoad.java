/*
 * Single callback, onLoad, whose only argument is the isMemory flag.
 */
package com.altetro.live.channels;

public interface OnChannelsLoad {
    void onLoad(boolean isMemory);
}
