/*
 * A single no-argument callback with which implementers are notified once a search completes.
 */
package com.renmetor.launcher.desktop;

public interface OnSearchFinish {
    public void onSearchFinish();
}
