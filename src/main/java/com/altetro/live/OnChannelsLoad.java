/*
 * Single callback, onLoad, taking the is_app_first_run flag as a boolean.
 */
package com.altetro.live;

public interface OnChannelsLoad {
    void onLoad(boolean is_app_first_run);
}
