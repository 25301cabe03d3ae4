/*
 * Single no-argument callback, onSaved, that returns nothing.
 */
package com.altetro.live;

public interface OnChannelsSave {
    void onSaved();
}
