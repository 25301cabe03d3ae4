/*
 * Single callback, onSaved, taking no arguments and returning nothing.
 */
package com.altetro.live.channels;

public interface OnChannelsSave {
    void onSaved();
}
