/*
 * Stand-in for the CDE service's com.letv.pp.listener.OnServiceConnectionListener, not the
 * vendor's code.
 */
package com.letv.pp.listener;

/** Told when the CDE streaming service becomes connected or goes away. */
public interface OnServiceConnectionListener {
    void onServiceConnected();

    void onServiceDisconnected();
}
