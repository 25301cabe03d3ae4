/*
 * Stand-in for the TV platform API com.tvos.common.TvManager: a plain replacement, not the vendor's
 * code. It hands out the one PictureManager of this process; no TV hardware is driven.
 */
package com.tvos.common;

/** Entry point to the TV platform managers. */
public class TvManager {
    private static PictureManager sPictureManager;

    private TvManager() {
    }

    public static synchronized PictureManager getPictureManager() {
        if (sPictureManager == null) {
            sPictureManager = new PictureManager();
        }
        return sPictureManager;
    }
}
